/*
 * Opens the trackables database at schema version 2 and creates a Trackables table whose rows hold
 * text fields. getInstance caches one helper built from the first context it receives. New files
 * get the Owner column directly from onCreate. Version 1 files get Owner added by onUpgrade.
 */
package com.evrevia.contentprovider.trackables;

import android.content.Context;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

public class TrackablesHelper extends SQLiteOpenHelper {

  private static TrackablesHelper instance;

  public static TrackablesHelper getInstance(Context context) {
    if (instance == null) {
      instance = new TrackablesHelper(context);
    }
    return instance;
  }

  public TrackablesHelper(Context context) {
    super(context, "sqlite_internal_trackables.db3", null, 2);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Dropping first lets this method rebuild the table even when one is already present.
    db.execSQL("DROP TABLE IF EXISTS Trackables;");
    db.execSQL("CREATE TABLE Trackables (" +
        "_id \t\t      INTEGER PRIMARY KEY, " +
        "Code \t\t      TEXT NOT NULL, " +
        "CurrentGoal \t  TEXT NOT NULL, " +
        "IconURL\t      TEXT NOT NULL, " +
        "Name \t\t      TEXT NOT NULL, " +
        "TBType \t      TEXT NOT NULL, " +
        "TrackingCode \t  TEXT NOT NULL, " +
        "Owner            TEXT NOT NULL DEFAULT ''" +
        ");");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Version 1 tables lack Owner. The default '' lets the NOT NULL column be added to rows that
    // already exist.
    if (oldVersion <= 1) {
      db.execSQL("ALTER TABLE Trackables ADD COLUMN Owner TEXT NOT NULL DEFAULT '';");
    }
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

}
