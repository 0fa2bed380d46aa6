/*
 * Stores recorded track points in a local SQLite database reached through one lazily created
 * helper. Each TrackPoints row holds a segment number, a far flag and a latitude/longitude pair.
 * getNearSegments and getFarSegments read back the rows with one flag value. Consecutive rows that
 * share a segment number are grouped into one Tracker.Segment.
 */
package com.evrevia.contentprovider.track;

import android.content.Context;
import android.database.Cursor;

import com.evrevia.MainApplication;
import com.evrevia.vtm.layer.track.Tracker;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.oscim.core.GeoPoint;

/**
 * The recorded track: its points by segment, each segment near or far, and in LastTrackInfo
 * whether the last segment was "FAR" or "NEAR".
 */
public class TrackDatabase extends SQLiteOpenHelper {

	/**
	 * Created on the first getHelper call with the application context. getHelper is synchronized
	 * so that two threads can't each create one.
	 */
	private static TrackDatabase instance;

	public static synchronized TrackDatabase getHelper() {
		if (instance == null) {
			instance = new TrackDatabase(MainApplication.getAppContext());
		}
		return instance;
	}

	/**
	 * Version 1 of the database file. The static readers use only the instance from getHelper.
	 */
	public TrackDatabase(Context context) {
		super(context, "sqlite_internal_track.db3", null, 1);
	}

	/**
	 * Also empties the track: the tables are dropped and made anew.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS LastTrackInfo;");
		db.execSQL("DROP TABLE IF EXISTS TrackPoints;");
		db.execSQL("CREATE TABLE LastTrackInfo (info text not null);");
		db.execSQL("CREATE TABLE TrackPoints (segment integer not null, far integer not null, latitude real not null, longitude real not null);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static ArrayList<Tracker.Segment> getNearSegments() {
		return getSegments(false);
	}

	public static ArrayList<Tracker.Segment> getFarSegments() {
		return getSegments(true);
	}

	/**
	 * The segments of one kind in order of sequence, each with its points in the order stored.
	 */
	private static ArrayList<Tracker.Segment> getSegments(boolean far) {
		ArrayList<Tracker.Segment> segments = new ArrayList<>();
		// The flag is bound as the text "1" or "0". Within one segment, rowid order follows
		// insertion order.
		Cursor cursor = getHelper().getWritableDatabase().rawQuery(
				"SELECT segment, latitude, longitude FROM TrackPoints WHERE far = ? ORDER BY segment, rowid",
				new String[] { far ? "1" : "0" });
		try {
			Tracker.Segment segment = null;
			while (cursor.moveToNext()) {
				int sequence = cursor.getInt(0);
				// Rows arrive sorted by segment, so a new Segment starts only when the number
				// changes. Example: rows with segments 2, 2, 5 give two Segments holding 2 and 1
				// points.
				if (segment == null || segment.sequence != sequence) {
					segment = new Tracker.Segment(sequence);
					segments.add(segment);
				}
				segment.points.add(new GeoPoint(cursor.getDouble(1), cursor.getDouble(2)));
			}
		} finally {
			// Closed in finally, so the cursor is released even when reading a row throws.
			cursor.close();
		}
		return segments;
	}
}
