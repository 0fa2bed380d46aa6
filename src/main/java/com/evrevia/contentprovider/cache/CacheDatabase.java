/*
 * Opens cache SQLite files with one helper per database path and brings older files to the version
 * 5 layout. Opening runs onCreate or onUpgrade as needed, then onOpen, and the constructor then
 * calls SchemaUpgrader.repairTables. A change to the root folder preference closes and discards
 * every open helper, so the next getInstance opens a new one.
 */
package com.evrevia.contentprovider.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.util.JNIHelper;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.TraceLog;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Iterator;

public class CacheDatabase extends SQLiteOpenHelper {
	private static HashMap<String, CacheDatabase> instances = new HashMap<String, CacheDatabase>(); 
	
	private static SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
			// Any other preference key leaves all helpers open.
			if (key.equals(PrefKeys.rootFolderPref)) {
				// Close all instances
				for (Iterator<CacheDatabase> iterator = instances.values().iterator(); iterator.hasNext(); ) {
					iterator.next().close();
					iterator.remove();
				}
				instances = new HashMap<String, CacheDatabase>();
			}
		} 
	};
	static {
		// Registered once, when the class is first loaded.
		PreferenceMigrator.getPrefs().registerOnSharedPreferenceChangeListener(preferenceListener);
	}
	
	// This class should be treated as a singleton per database.
	public static CacheDatabase getInstance(Context context, String dbPath) {
		
		synchronized (CacheDatabase.class) {
			if (instances.get(dbPath) == null) {
				instances.put(dbPath, new CacheDatabase(context, dbPath));
			}
			return instances.get(dbPath);	
		}
	}
	
	private CacheDatabase(Context context, String dbPath) {
		super(context, CacheStore.databaseFile(dbPath).getAbsolutePath(), null, 5);
                
        // getWritableDatabase runs the create, upgrade and open callbacks first, so the repair
        // works on an already opened, versioned file.
        SchemaUpgrader.repairTables(getWritableDatabase());
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		JNIHelper.registerDatabase(db);
        
        try {
        	// CachesSmart from CacheSchema is removed on every open; a failure here is only
        	// logged.
        	db.execSQL("DROP INDEX IF EXISTS CachesSmart;");
        } catch (Exception e) {
        	TraceLog.logException(e);
        }

		Cursor c = null;
        try {
        	try {
				// If this query fails, EvreVia is missing, so the file has an older layout. It is
				// treated as version 1 and upgraded, which creates EvreVia, Filter and Sorting.
				c = db.rawQuery("SELECT COUNT(*) FROM EvreVia;", null);
				// table exists
	    	} catch (Exception e) {
	    		// table does not exist: default to version 1
	            db.execSQL("PRAGMA user_version = 1;");
	            onUpgrade(db, 1, 5);
	    	}
        } finally {
        	if (c != null)
        		c.close();
        }        
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Cursor c = null;
		try {
			// A file that already has Caches but no user version lands here; it is marked version
			// 1 and upgraded instead of running the schema list, which would drop every table and
			// its rows.
			c = db.rawQuery("SELECT COUNT(*) FROM CACHES;", null);
			c.close();
			c = null;
			// table exists: default to version 1
			db.execSQL("PRAGMA user_version = 1;");
			onUpgrade(db, 1, 5);
			return;
		} catch (Exception e) {
			// table does not exist
		} finally {
			if (c != null)
				c.close();
		}
		// A new file gets the full CacheSchema list in one transaction.
		db.beginTransaction();
		for (String s : CacheSchema.statements)
			db.execSQL(s);
		db.setTransactionSuccessful();
		db.endTransaction();
    }
		
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // EvreVia is recreated on every upgrade, Filter and Sorting only for old versions.
        // Example: from version 4 only Sorting is rebuilt and Filter keeps its saved text; from
        // version 1 both are dropped and recreated empty.
        db.execSQL("DROP TABLE IF EXISTS EvreVia;");
        db.execSQL("CREATE TABLE EvreVia (dummy text default '' not null);");
		
		if (oldVersion <= 3) {
            db.execSQL("DROP TABLE IF EXISTS Filter;");
            db.execSQL("CREATE TABLE Filter (lastfilter text default '' not null);");
		}	        
		
        if (oldVersion <= 4) {
            db.execSQL("DROP TABLE IF EXISTS Sorting;");
            db.execSQL("CREATE TABLE Sorting (lastsort text default '' not null);");
		}
    }
	
	/**
	 * Closes and forgets the helper for one path, so a later getInstance opens a fresh one.
	 */
	public static void closeInstance(String dbPath) {
		if (instances.get(dbPath) != null) {
			instances.get(dbPath).close();
			instances.remove(dbPath);
		}
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
