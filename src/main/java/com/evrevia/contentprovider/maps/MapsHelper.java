/*
 * Opens the map-source database at schema version 4, creating a Maps table seeded with nine tile
 * sources and an empty OSMMaps table. getInstance builds one helper on first use from the
 * application context and keeps it in a static field. An upgrade from any version below 4 reruns
 * onCreate, which drops and recreates both tables. Any stored changes to map rows are therefore
 * replaced by the seed rows, and OSMMaps is emptied.
 */
package com.evrevia.contentprovider.maps;

import android.content.Context;

import com.evrevia.MainApplication;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

public class MapsHelper extends SQLiteOpenHelper {

  private static MapsHelper instance;

  public static MapsHelper getInstance() {
    if (instance == null) {
      // The application context is used, so callers need not pass one and the cached helper holds
      // no activity.
      instance = new MapsHelper(MainApplication.getAppContext());
    }
    return instance;
  }

  public MapsHelper(Context context) {
    super(context, "maps.db3", null, 4);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // All drops, creates and seed inserts run in one transaction, so a partly built schema is not
    // committed.
    db.beginTransaction();

    db.execSQL("DROP TABLE IF EXISTS Maps;");
    // The seed INSERTs below give values by position, so their order must match these columns: id,
    // Name, primaryURL, maxZoom, secondaryURL, switchToSecondaryZoom, enabled, SortOrder.
    db.execSQL("CREATE TABLE Maps (_id INTEGER PRIMARY KEY, Name text not null, primaryURL text not null, maxZoom integer not null, secondaryURL text not null, switchToSecondaryZoom integer not null, enabled integer not null default 1, SortOrder INTEGER NOT NULL DEFAULT 0);");
    // Read positionally, this row has maxZoom 21, an empty secondaryURL, switchToSecondaryZoom
    // 999, enabled 1 and SortOrder 0. Only this row and the next are seeded as enabled.
    db.execSQL("INSERT INTO Maps VALUES (0, 'Google Street', 'http://mt{I=0,1,2,3}.google.com/vt/lyrs=m@271000000&hl=x-local&src=app&x={X}&y={Y}&z={Z}&scale=1.5625', 21, '', 999, 1, 0);");
    db.execSQL("INSERT INTO Maps VALUES (1, 'Google Sat', 'http://mt{I=0,1,2,3}.google.com/vt/lyrs=y@271000000&hl=x-local&src=app&x={X}&y={Y}&z={Z}&scale=1.5625', 19, '', 999, 1, 1);");
    // enabled is 0 here and in every row after this one. Both Bing rows share SortOrder 3.
    db.execSQL("INSERT INTO Maps VALUES (2, 'Bing Street', 'http://ecn.t{I=0,1,2,3}.tiles.virtualearth.net/tiles/r{Q}.png?g=392&&shading=hill', 19, '', 999, 0, 3);");
    db.execSQL("INSERT INTO Maps VALUES (3, 'Bing Sat', 'http://ecn.t{I=0,1,2,3}.tiles.virtualearth.net/tiles/h{Q}.png?g=392', 19, '', 999, 0, 3);");
    db.execSQL("INSERT INTO Maps VALUES (4, 'Nokia Sat', 'http://maptile.maps.svc.ovi.com/maptiler/maptile/newest/satellite.day/{Z}/{X}/{Y}/256/jpg', 19, '', 999, 0, 6);");
    db.execSQL("INSERT INTO Maps VALUES (5, 'OSM Mapnik', 'http://{I=a,b,c}.tile.openstreetmap.org/{Z}/{X}/{Y}.png', 19, '', 999, 0, 2);");
    db.execSQL("INSERT INTO Maps VALUES (6, 'OpenCycleMap', 'http://tile.opencyclemap.org/cycle/{Z}/{X}/{Y}.png', 19, '', 999, 0, 7);");
    db.execSQL("INSERT INTO Maps VALUES (7, 'ArcGIS Sat', 'http://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/{Z}/{Y}/{X}', 19, '', 999, 0, 8);");
    db.execSQL("INSERT INTO Maps VALUES (8, 'ArcGIS Topo', 'http://server.arcgisonline.com/arcgis/rest/services/World_Topo_Map/MapServer/tile/{Z}/{Y}/{X}', 19, '', 999, 0, 9);");
    db.execSQL("DROP TABLE IF EXISTS OSMMaps;");
    db.execSQL("CREATE TABLE OSMMaps (_id INTEGER PRIMARY KEY, Name text not null, enabled integer not null default 1);");

    // Success must be marked before endTransaction; otherwise ending the transaction rolls back
    // every statement above.
    db.setTransactionSuccessful();
    db.endTransaction();
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // A version 1, 2 or 3 file is rebuilt through onCreate; a version 4 file is left as it is.
    if (oldVersion < 4) {
      onCreate(db);
    }
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

}
