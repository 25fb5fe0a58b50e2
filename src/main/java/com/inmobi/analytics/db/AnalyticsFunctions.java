/*
 * Holds the arguments of one deferred analytics call as a mutable bean, tagged with a FunctionName
 * that AnalyticsEventsQueue uses to choose which fields to read. Only the fields that the tag's
 * branch reads matter; the rest keep Java defaults (null, 0, 0.0), and the queue writes those
 * defaults as they are. The tag is fixed at construction and has no setter, while every other
 * field is set one at a time by the caller.
 */
package com.inmobi.analytics.db;

import com.inmobi.analytics.events.AnalyticsEvents;
import com.inmobi.analytics.events.AnalyticsEvents.IMItemType;
import com.inmobi.analytics.events.AnalyticsEvents.IMSectionStatus;

import java.util.Map;

public class AnalyticsFunctions {
	private String acquireName;
	private String consumeName;
	private String currencyType;
	private AnalyticsEvents.IMItemType itemType;
	private AnalyticsEvents.IMItemType consumeType;
	private AnalyticsEvents.IMItemType acquireType;
	private AnalyticsEvents.IMSectionStatus levelStatus;
	private String eventName;
	private String itemName;
	private String levelName;
	private String appId;
	private int acquireCount;
	/**
	 * Read for LB, LE, AI, CI and EI items; if unset it stays 0 and is saved as "0".
	 */
	private int levelId;
	private int itemCount;
	private int consumeCount;
	/**
	 * Read only for AI items, where it becomes the event's dollar amount.
	 */
	private double currencyAmount;
	/**
	 * Kept by reference; the queue converts it to JSON only when the item is dispatched, so
	 * changes to the map after queuing still appear in the saved event.
	 */
	private Map<String, String> attributeMap;
	private FunctionName fname;

	/**
	 * Each constant selects one branch in AnalyticsEventsQueue.dispatchFunction: SS start session,
	 * ES end session, LB level begin, LE level end, AI acquire item, CI consume item, EI exchange
	 * item, CE custom event.
	 */
	public enum FunctionName {
		SS, ES, LB, LE, AI, CI, EI, CE
	};

	/**
	 * A null fname is accepted here; such an item matches no dispatch branch and is dropped by the
	 * queue.
	 */
	public AnalyticsFunctions(FunctionName fname) {
		this.fname = fname;
	}

	public FunctionName getFname() {
		return fname;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public Map<String, String> getAm() {
		return attributeMap;
	}

	public void setAm(Map<String, String> am) {
		this.attributeMap = am;
	}
	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public AnalyticsEvents.IMSectionStatus getLevelStatus() {
		return levelStatus;
	}

	public void setLevelStatus(IMSectionStatus levelStatus) {
		this.levelStatus = levelStatus;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public double getCurrencyAmount() {
		return currencyAmount;
	}

	public void setCurrencyAmount(double currencyAmount) {
		this.currencyAmount = currencyAmount;
	}

	public String getConsumeName() {
		return consumeName;
	}

	public void setConsumeName(String consumeName) {
		this.consumeName = consumeName;
	}

	public int getConsumeCount() {
		return consumeCount;
	}

	public void setConsumeCount(int consumeCount) {
		this.consumeCount = consumeCount;
	}

	public String getAcquireName() {
		return acquireName;
	}

	public void setAcquireName(String acquireName) {
		this.acquireName = acquireName;
	}

	public int getAcquireCount() {
		return acquireCount;
	}

	public void setAcquireCount(int acquireCount) {
		this.acquireCount = acquireCount;
	}

	public int getLevelid() {
		return levelId;
	}

	public void setLevelid(int levelid) {
		this.levelId = levelid;
	}

	public AnalyticsEvents.IMItemType getItemType() {
		return itemType;
	}

	public void setItemType(IMItemType itemType) {
		this.itemType = itemType;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public AnalyticsEvents.IMItemType getConsumeType() {
		return consumeType;
	}

	public void setConsumeType(IMItemType consumeType) {
		this.consumeType = consumeType;
	}

	public AnalyticsEvents.IMItemType getAcquireType() {
		return acquireType;
	}

	public void setAcquireType(IMItemType acquireType) {
		this.acquireType = acquireType;
	}


	/**
	 * Read only for SS items, where it is stored through SessionInfo when a new session starts.
	 */
	public String getAppid() {
		return appId;
	}

	public void setAppid(String appId) {
		this.appId = appId;
	}

}
