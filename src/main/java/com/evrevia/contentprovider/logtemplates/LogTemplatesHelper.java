/*
 * Opens the log-templates SQLite database at schema version 1 and creates its single Templates
 * table on first open. getInstance keeps one helper in a static field, built from whichever
 * context is passed on the first call, so contexts passed later are ignored. The upgrade and
 * downgrade hooks are empty, so any version change leaves the schema as it is.
 */
package com.evrevia.contentprovider.logtemplates;

import android.content.Context;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

public class LogTemplatesHelper extends SQLiteOpenHelper {

  private static LogTemplatesHelper instance;

  public static LogTemplatesHelper getInstance(Context context) {
    if (instance == null) {
      instance = new LogTemplatesHelper(context);
    }
    return instance;
  }

  public LogTemplatesHelper(Context context) {
    super(context, "sqlite_internal_logtemplates.db3", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Dropping first means the table is rebuilt from scratch if one already exists in the file.
    db.execSQL("DROP TABLE IF EXISTS Templates;");
    db.execSQL("CREATE TABLE Templates (" +
        "_id \t\t        INTEGER PRIMARY KEY, " +
        "TemplateName       TEXT NOT NULL, " +
        "Type  \t\t        TEXT NOT NULL, " +
        "Comment \t        TEXT DEFAULT '', " +
        "LogStyle \t        INTEGER DEFAULT 0, " +
        "Favorite \t        INTEGER DEFAULT 0, " +
        "Dipped             TEXT NOT NULL DEFAULT '', " +
        "Dropped            TEXT NOT NULL DEFAULT ''" +
        ");");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

}
