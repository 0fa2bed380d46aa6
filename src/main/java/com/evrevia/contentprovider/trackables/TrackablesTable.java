/*
 * Stores and reads trackables through the app's content resolver at the trackables URI, not
 * through the database helper directly. insertFromJson maps one JSON object onto the table columns
 * and inserts one row. getAll reads every row back into Trackable objects, and deleteAll clears
 * the table.
 */
package com.evrevia.contentprovider.trackables;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrevia.MainApplication;
import com.evrevia.activity.TrackablesActivity.Trackable;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.util.json.JSONException;
import com.evrevia.util.json.JsonObject;

import java.util.Vector;

public class TrackablesTable {

  public static void deleteAll() {
    // Null selection arguments ask the provider to delete every row.
    MainApplication.getAppContentResolver().delete(GCDContentProvider.trackablesUri, null, null);
  }

  public static void insertFromJson(JsonObject tb) throws JSONException {
    ContentValues cv = new ContentValues();
    cv.put("Code", tb.getString("Code"));
    cv.put("CurrentGoal", tb.getString("CurrentGoal"));
    // The JSON key is IconUrl, but the column is IconURL.
    cv.put("IconURL", tb.getString("IconUrl"));
    cv.put("Name", tb.getString("Name"));
    cv.put("TBType", tb.getString("TBTypeNameSingular"));
    cv.put("TrackingCode", tb.getString("TrackingCode"));
    // Owner comes from the nested OriginalOwner object. Nothing is caught, so if any lookup
    // throws, the insert below is never reached and no row is written.
    cv.put("Owner", tb.getJsonObject("OriginalOwner").getString("UserName"));

    MainApplication.getAppContentResolver().insert(GCDContentProvider.trackablesUri, cv);
  }

  public static Vector<Trackable> getAll() {
    Vector<Trackable> ret = new Vector<Trackable>();
    // The projection order fixes the column indexes 0 to 6 read in the loop below.
    Cursor cur = MainApplication.getAppContentResolver().query(GCDContentProvider.trackablesUri, new String[]{"Code", "CurrentGoal", "IconURL", "Name", "TBType", "TrackingCode", "Owner"}, null, null, null);
    // moveToFirst is false on an empty result, which returns an empty Vector.
    if (cur.moveToFirst()) {
      do {
        Trackable tb = new Trackable();
        // The Code column fills guid, and TrackingCode fills code, so the field names differ from
        // the column names.
        tb.guid = cur.getString(0);
        tb.currentGoal = cur.getString(1);
        tb.iconUrl = cur.getString(2);
        tb.name = cur.getString(3);
        tb.type = cur.getString(4);
        tb.code = cur.getString(5);
        tb.owner = cur.getString(6);
        ret.add(tb);
      } while (cur.moveToNext());
    }
    cur.close();

    return ret;
  }

}
