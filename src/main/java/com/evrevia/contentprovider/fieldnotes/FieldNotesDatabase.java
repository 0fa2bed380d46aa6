/*
 * Opens the private SQLite file that holds queued notes and their image rows, at schema version 7,
 * through the requery SQLite helper. A fresh install builds both tables directly. An older file is
 * brought forward by onUpgrade, whose steps run in ascending order and add up, and a newer file
 * opens unchanged.
 */
package com.evrevia.contentprovider.fieldnotes;

import android.content.Context;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

public class FieldNotesDatabase extends SQLiteOpenHelper {

  /**
   * One shared helper per process, created on the first getInstance call; the context passed first
   * is the one kept.
   */
  private static FieldNotesDatabase instance;

  public static FieldNotesDatabase getInstance(Context ctx) {
    if (instance == null) {
      instance = new FieldNotesDatabase(ctx);
    }
    return instance;
  }

  public FieldNotesDatabase(Context ctx) {
    // Version 7 selects the upgrade path, so raising it needs a matching step in onUpgrade.
    super(ctx, "sqlite_internal_fieldnotes.db3", null, 7);
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    // SQLite table names ignore case, so this drop also covers FieldNotes.
    database.execSQL("DROP TABLE IF EXISTS Fieldnotes;");
    database.execSQL("CREATE TABLE FieldNotes ("//
        + "_id \t\t        INTEGER PRIMARY KEY AUTOINCREMENT, "//
        + "Code \t\t        TEXT NOT NULL, "//
        + "Name \t\t        TEXT NOT NULL, "//
        + "Type  \t\t        TEXT NOT NULL, "//
        + "Date \t\t        TEXT NOT NULL, "//
        + "Comment \t        TEXT DEFAULT '', "//
        + "LogStyle \t        INTEGER DEFAULT 0, "//
        + "Submitted \t        INTEGER DEFAULT 0, "//
        + "Favorite \t        INTEGER DEFAULT 0, "//
        + "Dipped             TEXT NOT NULL DEFAULT '', "//
        + "Dropped            TEXT NOT NULL DEFAULT ''," //
        + "ImageCount\t        INTEGER DEFAULT 0);");
    database.execSQL("DROP TABLE IF EXISTS Images;");
    // FnId holds the FieldNotes _id of its note; no foreign key enforces that.
    database.execSQL("CREATE TABLE Images ("//
        + "_id \t\t        INTEGER PRIMARY KEY, "//
        + "FnId \t\t        INTEGER, "//
        + "FileCaption        TEXT NOT NULL DEFAULT '', "//
        + "FileDescription    TEXT NOT NULL DEFAULT '', "//
        + "CacheRef           TEXT NOT NULL DEFAULT '', "//
        + "FileName           TEXT NOT NULL);");
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    // The steps are not exclusive: a version 3 file runs the <=3, <=4, <=5 and <=6 steps in that
    // order.
    if (oldVersion <= 1) {
      database.execSQL("ALTER TABLE FieldNotes ADD COLUMN Dipped"
          + " TEXT NOT NULL DEFAULT '';");
      database.execSQL("ALTER TABLE FieldNotes ADD COLUMN Dropped"
          + " TEXT NOT NULL DEFAULT '';");
    }
    if (oldVersion <= 2) {
      database.execSQL("ALTER TABLE FieldNotes ADD COLUMN FileCaption"
          + " TEXT NOT NULL DEFAULT '';");
      database.execSQL("ALTER TABLE FieldNotes ADD COLUMN FileDescription"
          + " TEXT NOT NULL DEFAULT '';");
      database.execSQL("ALTER TABLE FieldNotes ADD COLUMN Base64ImageData"
          + " BLOB;");
    }
    if (oldVersion <= 3) {
      database.execSQL("DROP TABLE IF EXISTS Images;");
      database.execSQL("CREATE TABLE Images ("//
          + "_id \t\t        INTEGER PRIMARY KEY, "//
          + "FnId \t\t        INTEGER, "//
          + "FileCaption        TEXT NOT NULL DEFAULT '', "//
          + "FileDescription    TEXT NOT NULL DEFAULT '', "//
          + "CacheRef           TEXT NOT NULL DEFAULT '', "//
          + "FileName           TEXT NOT NULL);");
      database.execSQL("ALTER TABLE FieldNotes ADD COLUMN ImageCount"
          + " INTEGER DEFAULT 0;");
    }
    if (oldVersion <= 4) {
      // Rebuilt by rename and copy: the version 2 columns FileCaption, FileDescription and
      // Base64ImageData are left behind, and _id is not copied, so rows get fresh autoincrement
      // ids.
      database.execSQL("ALTER TABLE FieldNotes RENAME TO FieldNotes2;");
      database.execSQL("CREATE TABLE FieldNotes ("//
          + "_id \t\t        INTEGER PRIMARY KEY AUTOINCREMENT, "//
          + "Code \t\t        TEXT NOT NULL, "//
          + "Name \t\t        TEXT NOT NULL, "//
          + "Type  \t\t        TEXT NOT NULL, "//
          + "Date \t\t        TEXT NOT NULL, "//
          + "Comment \t        TEXT DEFAULT '', "//
          + "LogStyle \t        INTEGER DEFAULT 0, "//
          + "Submitted \t        INTEGER DEFAULT 0, "//
          + "Favorite \t        INTEGER DEFAULT 0, "//
          + "Dipped             TEXT NOT NULL DEFAULT '', "//
          + "Dropped            TEXT NOT NULL DEFAULT ''," //
          + "ImageCount\t        INTEGER DEFAULT 0);");
      database
          .execSQL("INSERT INTO FieldNotes (Code,Name,Type"
              + ",Date,Comment,LogStyle,"
              + "Submitted,Favorite,Dipped,"
              + "Dropped,ImageCount) SELECT Code,"
              + "Name,Type,Date,"
              + "Comment,LogStyle,Submitted,"
              + "Favorite,Dipped,Dropped,"
              + "ImageCount FROM FieldNotes2;");
    }
    if (oldVersion <= 5) {
      // Recreating Images drops every image row, including rows whose FnId pointed at ids
      // renumbered by the rebuild.
      database.execSQL("DROP TABLE IF EXISTS Images;");
      database.execSQL("CREATE TABLE Images ("//
          + "_id \t\t        INTEGER PRIMARY KEY, "//
          + "FnId \t\t        INTEGER, "//
          + "FileCaption        TEXT NOT NULL DEFAULT '', "//
          + "FileDescription    TEXT NOT NULL DEFAULT '', "//
          + "CacheRef           TEXT NOT NULL DEFAULT '', "//
          + "FileName           TEXT NOT NULL);");
    }
    if (oldVersion <= 6) {
      // Removes the copy source left by the version 4 step.
      database.execSQL("DROP TABLE IF EXISTS " + "FieldNotes2" + ";");
    }
  }

  @Override
  public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    // nothing to do here
  }
}
