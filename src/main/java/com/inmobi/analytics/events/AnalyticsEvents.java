package com.inmobi.analytics.events;

import android.content.Context;
import android.util.Log;

import com.inmobi.analytics.db.AnalyticsEventsQueue;
import com.inmobi.analytics.db.AnalyticsFunctions;
import com.inmobi.analytics.db.AnalyticsFunctions.FunctionName;
import com.inmobi.analytics.net.AnalyticsNetworkManager;
import com.inmobi.analytics.util.AnalyticsUtils;
import com.inmobi.commons.internal.InternalSDKUtil;

import java.util.Map;

/**
 * Class which does basic Analytics tracking and game analytics.
 */
public class AnalyticsEvents {

    /**
     * Enum defining the section status for IMSection
     */
    public enum IMSectionStatus {
        COMPLETED, FAILED, CANCELED
    };
    /**
     * Defined item types for IAP
     */
    public enum IMItemType {
        CONSUMABLE, DURABLE, PERSONALIZATION
    };

    /**
     * The instance and the stored context are static, so all callers share them. Only the first
     * non-null context is kept; later contexts are ignored.
     */
    private static AnalyticsEvents instance = null;
    private AnalyticsEventsQueue eventsQueue;
    private static Context appContext = null;

    private AnalyticsEvents() {

    }
    
    /**
     * Bad arguments are logged at debug level and never thrown to the caller. The exception is
     * created and caught only so the logged stack trace shows which caller passed the bad value.
     */
    private void logIllegalArgument(String message) {
        try {
            // throw exception to get the method details that misused this
            // attribute
            throw new IllegalArgumentException(message);
        } catch (Exception exception) {
            Log.d("InMobiAnalyticsSDK_3.8.1", "IllegalArgumentException", exception);
        }
    }

    /*
     * Android Application calls this method to get the instance of
     * AnalyticsEvents class singleton. @appContext Android Application context.
     * This can be activity or any service context @return instance of
     * AnalyticsEvents class singleton.
     */
    public static synchronized AnalyticsEvents getInstance(Context appContext) {
        // The first non-null context is reduced to its application context before it is stored. If
        // no context has been stored yet, a null argument returns null, so callers must check the
        // result.
        if (AnalyticsEvents.appContext == null) {
            if (appContext == null) {
                return null;
            } else {
                AnalyticsEvents.appContext = appContext
                        .getApplicationContext();
                AnalyticsUtils.setContext(AnalyticsEvents.appContext);
                InternalSDKUtil.setContext(AnalyticsEvents.appContext);
            }
        }

        // If the User Agent is not set , then create
        if (AnalyticsUtils.WEBVIEW_USERAGENT == null) {
            // The user agent is read once, from the stored context, and reused on later calls.
            AnalyticsUtils.WEBVIEW_USERAGENT = InternalSDKUtil
                    .getUserAgent(AnalyticsEvents.appContext);
        }

        // The config refresh and the start handle reset run only when the singleton is first
        // created.
        if (instance == null) {
            instance = new AnalyticsEvents();
            AnalyticsUtils.updateConfigFromServer();
            AnalyticsUtils.setStartHandle(false);
        }
        // This runs on every call, so each call rebinds the queue and starts the network manager
        // again.
        instance.eventsQueue = AnalyticsEventsQueue.getInstance();
        AnalyticsNetworkManager.startInstance();
        return instance;
    }

    /**
     * This method indicates a SS(StartSession) to the Analytics layer. This
     * method should be called before any other analytics call, from main
     * activity.
     *
     * @param appId
     *            Application ID for which analytics is being collected
     */
    public void startSession(String appId, Map<String, String> extras) {
        // A whitespace-only app id counts as empty, and nothing is queued for it.
        if (appId == null || appId.trim().equals("")) {
            logIllegalArgument("appid cannot be null or empty");
            return;
        }
        // Failures while queueing or processing are logged and swallowed here.
        try {
            AnalyticsFunctions obj = new AnalyticsFunctions(
                    FunctionName.SS);
            obj.setAm(extras);
            obj.setAppid(appId);
            // Every tracking method adds its function to the queue first and then asks the queue
            // to process.
            eventsQueue.addElement(obj);
            eventsQueue.processFunctions();
        } catch (Exception e) {
            Log.d("InMobiAnalyticsSDK_3.8.1", "Init exception" , e);
        }
    }

    /**
     * This method indicates a ES(EndSession) to the Analytics layer. This
     * method should be called when session ends.
     */
    public void endSession(Map<String, String> extras) {
        // No argument is checked here, and extras are passed on as given, including null.
        AnalyticsFunctions obj = new AnalyticsFunctions(
                FunctionName.ES);
        obj.setAm(extras);
        eventsQueue.addElement(obj);
        eventsQueue.processFunctions();
    }

    /**
     * This method indicates a CE(CustomEvent) to the Analytics layer.
     *
     * @param eventName
     *            custom event name to be set
     */
    public void trackCustomEvent(String eventName, Map<String, String> extras) {
        // A whitespace-only event name is rejected like a null name.
        if (eventName == null || eventName.trim().equals("")) {
            logIllegalArgument("arguments cannot be null or empty");
            return;
        }
        AnalyticsFunctions obj = new AnalyticsFunctions(
                FunctionName.CE);
        obj.setAm(extras);
        obj.setEventName(eventName);
        eventsQueue.addElement(obj);
        eventsQueue.processFunctions();
    }

    /**
     * This method indicates a LB(LevelBlock) to the Analytics layer.
     *
     * @param levelId
     *            eventId to be set
     * @param levelName
     *            levelName to be set
     */
    public void beginSection(int levelId, String levelName, Map<String, String> extras) {
        // Only a null name is an error. A blank name is accepted and sent as no name.
        if (levelName == null) {
            logIllegalArgument("arguments cannot be null");
            return;
        }
        AnalyticsFunctions obj = new AnalyticsFunctions(
                FunctionName.LB);
        obj.setAm(extras);
        obj.setLevelid(levelId);
        if (levelName.trim().equals("")) {
            obj.setLevelName(null);
        } else {
            obj.setLevelName(levelName);
        }
        eventsQueue.addElement(obj);
        eventsQueue.processFunctions();
    }

    /**
     * This method indicates a LE(LevelEnded) to the Analytics layer.
     *
     * @param levelId
     *            eventId to be set
     * @param levelName
     *            levelName to be set
     */

    public void endSection(int levelId, String levelName, Map<String, String> extras) {
        if (levelName == null) {
            logIllegalArgument("arguments cannot be null");
            return;
        }
        AnalyticsFunctions obj = new AnalyticsFunctions(
                FunctionName.LE);
        obj.setAm(extras);
        obj.setLevelid(levelId);
        if (levelName.trim().equals("")) {
            obj.setLevelName(null);
        } else {
            obj.setLevelName(levelName);
        }
        // The status is set to null explicitly, because this method takes no IMSectionStatus.
        obj.setLevelStatus(null);
        eventsQueue.addElement(obj);
        eventsQueue.processFunctions();
    }

    /**
     * This method indicates a AI(AcquireItem) to the Analytics layer.
     *
     * @param itemName
     *            ItemName to be set
     * @param itemType
     *            ItemType to be set
     * @param itemCount
     *            ItemCount to be set
     * @param currencyType
     *            CurrencyType to be set
     * @param totalCost
     *            TotalCost to be set
     * @param levelId
     *            eventId to be set
     */
    public void acquireItem(String itemName, IMItemType itemType,
            int itemCount, double totalCost, String currencyType,
            int levelId, Map<String, String> extras) {
        // itemName must be non-blank. currencyType must be non-null but may be blank, and a blank
        // value is stored as null below.
        if (currencyType == null || itemName == null || itemType == null
                || itemName.trim().equals("")) {
            logIllegalArgument("arguments cannot be null or empty");
            return;
        }
        // Zero is allowed, and only negative values are rejected.
        if (itemCount < 0 || totalCost < 0) {
            logIllegalArgument("arguments cannot be negative");
            return;
        }
        AnalyticsFunctions obj = new AnalyticsFunctions(
                FunctionName.AI);
        obj.setAm(extras);
        obj.setItemName(itemName);
        obj.setItemType(itemType);
        obj.setItemCount(itemCount);
        obj.setCurrencyAmount(totalCost);
        if (currencyType.trim().equals("")) {
            obj.setCurrencyType(null);
        } else {
            obj.setCurrencyType(currencyType);
        }
        // levelId is not checked, so any int value is passed on.
        obj.setLevelid(levelId);
        eventsQueue.addElement(obj);
        eventsQueue.processFunctions();
    }

    /**
     * This method indicates a CI(ConsumeItem) to the Analytics layer.
     *
     * @param itemName
     *            ItemName to be set
     * @param itemType
     *            ItemType to be set
     * @param itemCount
     *            ItemCount to be set
     * @param levelId
     *            eventId to be set
     */
    public void consumeItem(String itemName, IMItemType itemType, int itemCount,
            int levelId, Map<String, String> extras) {
        // itemName must be non-blank and itemType non-null.
        if (itemName == null || itemType == null || itemName.trim().equals("")) {
            logIllegalArgument("arguments cannot be null or empty");
            return;
        }
        // A count of zero is allowed.
        if (itemCount < 0) {
            logIllegalArgument("arguments cannot be negative");
            return;
        }
        AnalyticsFunctions obj = new AnalyticsFunctions(
                FunctionName.CI);
        obj.setAm(extras);
        obj.setItemName(itemName);
        obj.setItemType(itemType);
        obj.setItemCount(itemCount);
        obj.setLevelid(levelId);
        eventsQueue.addElement(obj);
        eventsQueue.processFunctions();
    }

    /**
     * This method indicates a EI(ExchangeItem) to the Analytics layer.
     *
     * @param consumedItemName
     *            consumedItemName to be set
     * @param consumedItemType
     *            ItemType to be set
     * @param consumedItemCount
     *            consumedItemCount to be set
     * @param acquiredItemName
     *            acquiredItemName to be set
     * @param acquiredItemType
     *            acquiredItemType to be set
     * @param acquiredItemCount
     *            acquiredItemCount to be set
     * @param levelId
     *            eventId to be set
     */
    public void exchangeItem(String consumedItemName,
            IMItemType consumedItemType, int consumedItemCount,
            String acquiredItemName, IMItemType acquiredItemType,
            int acquiredItemCount, int levelId, Map<String, String> extras) {

        // Both names must be non-blank and both types non-null.
        if (consumedItemName == null || consumedItemType == null
                || acquiredItemType == null || acquiredItemName == null
                || consumedItemName.trim().equals("")
                || acquiredItemName.trim().equals("")) {
            logIllegalArgument("arguments cannot be null or empty");
            return;
        }
        // Zero counts are allowed, and only negative counts are rejected.
        if (consumedItemCount < 0 || acquiredItemCount < 0) {
            logIllegalArgument("arguments cannot be negative");
            return;
        }
        AnalyticsFunctions obj = new AnalyticsFunctions(
                FunctionName.EI);
        obj.setAm(extras);
        obj.setConsumeName(consumedItemName);
        obj.setConsumeType(consumedItemType);
        obj.setConsumeCount(consumedItemCount);
        obj.setAcquireName(acquiredItemName);
        obj.setAcquireType(acquiredItemType);
        obj.setAcquireCount(acquiredItemCount);
        obj.setLevelid(levelId);
        eventsQueue.addElement(obj);
        eventsQueue.processFunctions();
    }
}
