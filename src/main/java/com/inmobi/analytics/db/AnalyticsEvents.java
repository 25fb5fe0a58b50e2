package com.inmobi.analytics.db;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored analytics event: its type ("ss", "es", "lb", "le", "ai", "ci", "ei" or "ce") and the
 * fields its setters were given, kept as a JSON object. Fields never set are left out.
 */
public class AnalyticsEvents {
	private final JSONObject event = new JSONObject();

	public AnalyticsEvents(String type) {
		put("t", type);
	}

	private void put(String key, String value) {
		try {
			event.putOpt(key, value);
		} catch (JSONException e) {
			// putOpt only throws for a null key.
		}
	}

	/**
	 * The JSON text that is stored and uploaded.
	 */
	@Override
	public String toString() {
		return event.toString();
	}

	public void setEventLevelId(String levelId) {
		put("lid", levelId);
	}

	public void setEventLevelName(String levelName) {
		put("lnm", levelName);
	}

	public void setEventLevelStatus(String levelStatus) {
		put("lst", levelStatus);
	}

	public void setEventItemName(String itemName) {
		put("inm", itemName);
	}

	public void setEventItemType(String itemType) {
		put("ity", itemType);
	}

	public void setEventItemAmount(String itemAmount) {
		put("iam", itemAmount);
	}

	public void setEventDollarAmount(String dollarAmount) {
		put("dam", dollarAmount);
	}

	public void setEventCurrencyType(String currencyType) {
		put("cty", currencyType);
	}

	public void setEventConsumeName(String consumeName) {
		put("cnm", consumeName);
	}

	public void setEventConsumeType(String consumeType) {
		put("ctp", consumeType);
	}

	public void setEventConsumeAmount(String consumeAmount) {
		put("cam", consumeAmount);
	}

	public void setEventAcquireName(String acquireName) {
		put("anm", acquireName);
	}

	public void setEventAcquireType(String acquireType) {
		put("atp", acquireType);
	}

	public void setEventAcquireAmount(String acquireAmount) {
		put("aam", acquireAmount);
	}

	public void setEventCustomName(String customName) {
		put("enm", customName);
	}

	public void setEventAttributeMap(String attributeMap) {
		put("am", attributeMap);
	}

	public void setEventSessionId(String sessionId) {
		put("sid", sessionId);
	}

	public void setEventSessionTimeStamp(String sessionTimeStamp) {
		put("sts", sessionTimeStamp);
	}

	public void setEventTimeStamp(String timeStamp) {
		put("ts", timeStamp);
	}
}
