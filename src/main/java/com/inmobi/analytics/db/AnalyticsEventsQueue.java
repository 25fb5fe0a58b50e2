/*
 * Queues deferred analytics calls and replays them on a background thread, turning each into an
 * event record that is saved to the database. Callers add AnalyticsFunctions items to the shared
 * singleton, which is a Vector, and then call processFunctions; that starts one worker thread
 * unless one is already running. The worker takes items from the head in arrival order, and
 * dispatchFunction routes each by its FunctionName to a log method. Every log method except start
 * session first checks SessionInfo for a session id, so a start-session item must be processed
 * before the others or they are only logged and never saved; end session clears the id again.
 */
package com.inmobi.analytics.db;

import android.content.Context;
import android.util.Log;

import com.inmobi.analytics.db.AnalyticsFunctions.FunctionName;
import com.inmobi.analytics.events.AnalyticsEvents.IMItemType;
import com.inmobi.analytics.events.AnalyticsEvents.IMSectionStatus;
import com.inmobi.analytics.util.AnalyticsUtils;
import com.inmobi.analytics.util.SessionInfo;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class AnalyticsEventsQueue extends Vector<AnalyticsFunctions> {
	private static final long serialVersionUID = -1291938489149189478L;
	private static AnalyticsEventsQueue instance;
	/**
	 * Set when a worker thread is started and cleared by isEmpty once the queue is found empty;
	 * processFunctions reads it so a second worker is not started.
	 */
	private AtomicBoolean processing = new AtomicBoolean(false);

	private AnalyticsEventsQueue() {
	}

	/**
	 * Lazily creates the single queue; synchronized on the class so concurrent first calls share
	 * one instance.
	 */
	public static synchronized AnalyticsEventsQueue getInstance() {
		if (instance == null) {
			instance = new AnalyticsEventsQueue();
		}
		return instance;
	}

	/**
	 * Items whose fname is null or matches no branch are discarded without any log. Each branch
	 * gets the Context from AnalyticsUtils at dispatch time rather than from the queued item.
	 */
	private void dispatchFunction(AnalyticsFunctions f) {
		if (f.getFname() == FunctionName.SS) {
			logStartSession(AnalyticsUtils.getContext(), f.getAppid(), f.getAm());
		} else if (f.getFname() == FunctionName.ES) {
			logEndSession(AnalyticsUtils.getContext(), f.getAm());
		} else if (f.getFname() == FunctionName.LB) {
			logLevelBegin(AnalyticsUtils.getContext(), f.getLevelid(),
					f.getLevelName(), f.getAm());
		} else if (f.getFname() == FunctionName.LE) {
			logLevelEnd(AnalyticsUtils.getContext(), f.getLevelid(),
					f.getLevelName(), null, f.getAm());
		} else if (f.getFname() == FunctionName.AI) {
			logAcquireItem(AnalyticsUtils.getContext(), f.getItemName(),
					f.getItemType(), f.getItemCount(), f.getCurrencyAmount(),
					f.getCurrencyType(), f.getLevelid(), f.getAm());
		} else if (f.getFname() == FunctionName.CI) {
			logConsumeItem(AnalyticsUtils.getContext(), f.getItemName(),
					f.getItemType(), f.getItemCount(), f.getLevelid(), f.getAm());
		} else if (f.getFname() == FunctionName.EI) {
			logExchangeItem(AnalyticsUtils.getContext(), f.getConsumeName(),
					f.getConsumeType(), f.getConsumeCount(), f.getAcquireName(),
					f.getAcquireType(), f.getAcquireCount(), f.getLevelid(),
					f.getAm());
		} else if (f.getFname() == FunctionName.CE) {
			trackCustomEvent(AnalyticsUtils.getContext(), f.getEventName(),
					f.getAm());
		}
	}

	// INTERNAL METHODS
	private void logLevelEnd(Context context, int levelId, String levelName,
			IMSectionStatus levelStatus, Map<String, String> am) {
		// Without a current session id no event is written, and logIllegalState only logs, so the
		// caller never learns the call was lost.
		if (SessionInfo.getSessionId(context) != null) {
			AnalyticsEvents ae = new AnalyticsEvents("le");
			ae.setEventLevelId(Integer.toString(levelId));
			ae.setEventLevelName(levelName);
			if (am != null) {
				ae.setEventAttributeMap(AnalyticsUtils.convertToJSON(am));
			}
			ae.setEventLevelStatus("1");
			ae.setEventSessionId(SessionInfo.getSessionId(context));
			ae.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
			// The event timestamp is whole seconds since the epoch, truncated by integer division:
			// 12345678 ms becomes "12345".
			ae.setEventTimeStamp(Long.toString(System.currentTimeMillis() / 1000));
			saveEvent(ae);
		} else {
			logIllegalState("Please call startSession before calling levelEnd");
		}
	}

	private void logLevelBegin(Context context, int levelId, String levelName,
			Map<String, String> am) {

		if (SessionInfo.getSessionId(context) != null) {
			AnalyticsEvents ae = new AnalyticsEvents("lb");
			ae.setEventLevelId(Integer.toString(levelId));
			ae.setEventLevelName(levelName);
			if (am != null)
				ae.setEventAttributeMap(AnalyticsUtils.convertToJSON(am));
			ae.setEventSessionId(SessionInfo.getSessionId(context));
			ae.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
			ae.setEventTimeStamp(Long.toString(System.currentTimeMillis() / 1000));
			saveEvent(ae);
		} else {
			logIllegalState("Please call startSession before calling levelBegin");
		}
	}

	private void logAcquireItem(Context context, String itemName,
			IMItemType itemType, int itemAmount, double dollarAmount,
			String currencyType, int levelId, Map<String, String> am) {

		if (SessionInfo.getSessionId(context) != null) {
			AnalyticsEvents ae = new AnalyticsEvents("ai");
			ae.setEventItemName(itemName);
			// The dollar amount is stored as Double.toString text, so 0.99 becomes "0.99" and an
			// unset amount becomes "0.0".
			ae.setEventItemType(AnalyticsUtils.convertItemType(itemType));
			ae.setEventItemAmount(Integer.toString(itemAmount));
			ae.setEventDollarAmount(Double.toString(dollarAmount));
			ae.setEventCurrencyType(currencyType);
			ae.setEventLevelId(Integer.toString(levelId));
			if (am != null)
				ae.setEventAttributeMap(AnalyticsUtils.convertToJSON(am));
			ae.setEventSessionId(SessionInfo.getSessionId(context));
			ae.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
			ae.setEventTimeStamp(Long.toString(System.currentTimeMillis() / 1000));
			saveEvent(ae);

		} else {
			logIllegalState("Please call startSession before calling acquireItem");
		}
	}

	private void logConsumeItem(Context context, String itemName,
			IMItemType itemType, int itemAmount, int levelId,
			Map<String, String> am) {

		if (SessionInfo.getSessionId(context) != null) {
			AnalyticsEvents ae = new AnalyticsEvents("ci");
			ae.setEventLevelId(Integer.toString(levelId));
			ae.setEventItemName(itemName);
			ae.setEventItemType(AnalyticsUtils.convertItemType(itemType));
			ae.setEventItemAmount(Integer.toString(itemAmount));
			if (am != null) {
				ae.setEventAttributeMap(AnalyticsUtils.convertToJSON(am));
			}
			ae.setEventSessionId(SessionInfo.getSessionId(context));
			ae.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
			ae.setEventTimeStamp(Long.toString(System.currentTimeMillis() / 1000));
			saveEvent(ae);
		} else {
			logIllegalState("Please call startSession before calling consumeItem");
		}
	}

	private void logExchangeItem(Context context, String consumeItemName,
			IMItemType consumeItemtype, int consumeItemAmount,
			String acquireItemName, IMItemType acquireItemtype,
			int acquireItemAmount, int levelId, Map<String, String> am) {

		if (SessionInfo.getSessionId(context) != null) {
			AnalyticsEvents ae = new AnalyticsEvents("ei");
			ae.setEventConsumeName(consumeItemName);
			ae.setEventConsumeType(AnalyticsUtils
					.convertItemType(consumeItemtype));
			ae.setEventConsumeAmount(Integer.toString(consumeItemAmount));
			ae.setEventAcquireName(acquireItemName);
			ae.setEventAcquireType(AnalyticsUtils
					.convertItemType(acquireItemtype));
			ae.setEventAcquireAmount(Integer.toString(acquireItemAmount));
			ae.setEventLevelId(Integer.toString(levelId));
			if (am != null) {
				ae.setEventAttributeMap(AnalyticsUtils.convertToJSON(am));
			}
			ae.setEventSessionId(SessionInfo.getSessionId(context));
			ae.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
			ae.setEventTimeStamp(Long.toString(System.currentTimeMillis() / 1000));
			saveEvent(ae);
		} else {
			logIllegalState("Please call startSession before calling exchangeItem");
		}
	}

	private void logStartSession(Context context, String appId,
			Map<String, String> am) {

		// A start is ignored while a session is open, so a duplicate start keeps the first session
		// id and app id and logs nothing.
		if (SessionInfo.getSessionId(context) == null) {
			SessionInfo.storeAppId(context, appId);
			// The session id must be stored before the event is built, because the event reads it
			// back from SessionInfo.
			SessionInfo.storeSessionId(context);
			SessionInfo.storeFirstTime(context);
			AnalyticsEvents ae = new AnalyticsEvents("ss");
			if (am != null) {
				ae.setEventAttributeMap(AnalyticsUtils.convertToJSON(am));
			}
			ae.setEventSessionId(SessionInfo.getSessionId(context));
			ae.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
			// The session time is reused as the event time, so the start event and the session
			// share one timestamp.
			ae.setEventTimeStamp(SessionInfo.getSessionTime(context));
			saveEvent(ae);
		}
	}

	private void logEndSession(Context context, Map<String, String> am) {

		// Ending when no session is open does nothing and logs nothing.
		if (SessionInfo.getSessionId(context) != null) {
			AnalyticsEvents ae = new AnalyticsEvents("es");
			ae.setEventSessionId(SessionInfo.getSessionId(context));
			ae.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
			ae.setEventTimeStamp(Long.toString(System.currentTimeMillis() / 1000));
			// The id is copied into the event before it is removed. From here on, every call other
			// than start session fails the session check until a new start-session item is
			// processed.
			SessionInfo.removeSessionId(context);
			if (am != null) {
				ae.setEventAttributeMap(AnalyticsUtils.convertToJSON(am));
			}
			saveEvent(ae);
		}
	}

	/**
	 * Insert failures are caught and logged as warnings, so one failing event does not stop the
	 * worker loop from draining the rest of the queue.
	 */
	private void saveEvent(AnalyticsEvents ae) {
		try {
			AnalyticsDatabaseManager.getInstance().insertEvents(ae);
		} catch (Exception e) {
			Log.w("InMobiAnalyticsSDK_3.8.1", e);
		}
	}

	/**
	 * Throws and immediately catches so that the debug log carries a stack trace; nothing reaches
	 * the caller.
	 */
	private void logIllegalState(String msg) {
		try {
			throw new IllegalStateException(msg);
		} catch (Exception e) {
			Log.d("InMobiAnalyticsSDK_3.8.1", "IllegalStateException", e);
		}
	}

	private void trackCustomEvent(Context context, String name,
			Map<String, String> am) {

		if (SessionInfo.getSessionId(context) != null) {
			AnalyticsEvents ae = new AnalyticsEvents("ce");
			ae.setEventCustomName(name);
			if (am != null) {
				ae.setEventAttributeMap(AnalyticsUtils.convertToJSON(am));
			}
			ae.setEventSessionId(SessionInfo.getSessionId(context));
			ae.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
			ae.setEventTimeStamp(Long.toString(System.currentTimeMillis() / 1000));
			saveEvent(ae);
		} else {
			logIllegalState("Please call startSession before calling trackCustomEvent");
		}
	}

	/**
	 * Clearing processing here, inside the worker's loop test, is how the worker marks itself
	 * finished, so the next processFunctions call after the queue drains starts a fresh thread.
	 * Holding the queue's lock makes the empty check and the flag reset a single step relative to
	 * other synchronized Vector methods.
	 */
	@Override
	public synchronized boolean isEmpty() {
		boolean isEmpty = super.isEmpty();
		if (isEmpty) {
			processing.set(false);
		}
		return isEmpty;
	}

	/**
	 * Items added while a worker is running are picked up by that worker as long as it has not yet
	 * seen an empty queue, so callers can call this after every add.
	 */
	public synchronized void processFunctions() {
		if (!processing.get()) {
			processing.set(true);
			new Thread() {
				public void run() {
					while (!isEmpty()) {
						// remove(0) takes the oldest item; dispatch runs outside the queue's lock,
						// so slow database writes do not block callers adding items.
						AnalyticsFunctions f = AnalyticsEventsQueue.this
								.remove(0);
						dispatchFunction(f);
					}
				}
			}.start();
		}
	}
}
