package com.inmobi.analytics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.inmobi.analytics.net.AnalyticsPayload;
import com.inmobi.analytics.util.AnalyticsUtils;

import java.util.ArrayList;

/**
 * Keeps the events that wait for upload in one table of the app's own SQLite database, each row
 * holding one event's JSON text under an increasing id.
 */
public class AnalyticsDatabaseManager {
	private static AnalyticsDatabaseManager instance;
	private final SQLiteDatabase db;

	private AnalyticsDatabaseManager(Context context) {
		db = context.openOrCreateDatabase("inmobi_analytics.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS events (id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT NOT NULL)");
	}

	public static synchronized AnalyticsDatabaseManager getInstance() {
		if (instance == null) {
			instance = new AnalyticsDatabaseManager(AnalyticsUtils.getContext());
		}
		return instance;
	}

	public synchronized void insertEvents(AnalyticsEvents ae) {
		ContentValues values = new ContentValues();
		values.put("event", ae.toString());
		db.insertOrThrow("events", null, values);
	}

	/**
	 * The oldest events, at most limit of them, as a JSON array with their row ids; null when
	 * nothing is stored.
	 */
	public synchronized AnalyticsPayload getEvents(int limit) {
		StringBuilder events = new StringBuilder("[");
		ArrayList<Long> ids = new ArrayList<Long>();
		Cursor cursor = db.query("events", new String[] {"id", "event"}, null, null, null, null, "id",
				Integer.toString(limit));
		try {
			while (cursor.moveToNext()) {
				events.append(ids.isEmpty() ? "" : ",").append(cursor.getString(1));
				ids.add(cursor.getLong(0));
			}
		} finally {
			cursor.close();
		}
		return ids.isEmpty() ? null : new AnalyticsPayload(events.append("]").toString(), ids);
	}

	public synchronized void deleteEvents(ArrayList<Long> ids) {
		for (Long id : ids) {
			db.delete("events", "id = ?", new String[] {Long.toString(id)});
		}
	}
}
