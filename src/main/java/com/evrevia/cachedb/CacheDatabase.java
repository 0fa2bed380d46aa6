/*
 * Manages cache databases kept as .db3 files in the app's databases directory. A static map from
 * database name to file is built when the class loads and is rebuilt whenever that directory's
 * path changes. Static helpers create, count, seed and copy between these databases. Instances
 * exist only through openCache and fromFile, which open a read-write handle, add the GcNote column
 * where it is missing and register the handle with JNIHelper. The internal live database is never
 * put in the map and is created the first time it is opened.
 */
package com.evrevia.cachedb;

import android.database.Cursor;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.contentprovider.cache.CacheSchema;
import com.evrevia.util.JNIHelper;
import com.evrevia.util.StorageDirs;
import com.evrevia.util.TraceLog;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

public class CacheDatabase
{
	/**
	 * Read from the app's string resources when the class is initialized, so the application
	 * context must already be available at that point.
	 */
	public static final String newDatabaseName = MainApplication.getAppContext().getString(R.string.new_database);

	public String cacheName;
	private SQLiteDatabase database;
	/**
	 * Absolute path of the databases directory at the last load; getDatabaseFiles compares against
	 * it to decide whether the cached map is stale.
	 */
	private static String cacheDirPath;

	// The internal live database always sorts first
	private static SortedMap<String, File> databaseFiles = new TreeMap<String, File>(new Comparator<Object>() {
		@Override
		public int compare(Object o1, Object o2) {
			return compareKeys((String)o1, (String)o2);
		}
		// Equal keys give 0 and "sqlite_internal_live" always comes first. Other keys are ordered
		// ignoring case, with ties broken case-sensitively; for example, keys b, B, a and
		// sqlite_internal_live sort as sqlite_internal_live, a, B, b.
		public int compareKeys(String a, String b) {
			if (a.equals(b)) {
				return 0;
			} else {
				if (a.equals("sqlite_internal_live")) {
					return -1;
				} else if (b.equals("sqlite_internal_live")) {
					return 1;
				} else if (a.compareToIgnoreCase(b) == 0) {
					return a.compareTo(b);
				} else {
					return a.compareToIgnoreCase(b);
				}
			}
		}
	});

	static {
		// Fills the map once, the first time the class is used.
		loadDatabaseFiles();
	}

	public static SortedMap<String, File> loadDatabaseFiles()
	{
		// Cleared first so that files deleted since the previous load drop out of the map.
		databaseFiles.clear();
		cacheDirPath = getCacheDir().getAbsolutePath();
		File[] files = getCacheDir().listFiles();
		// listFiles returns null when the directory is missing or unreadable, which leaves the map
		// empty. The ".db3" check ignores case and the last four characters are always cut, so
		// "Trip.db3" and "Trip.DB3" both become key "Trip". Names starting with "sqlite_internal_"
		// are skipped.
		if (files != null)
			for (File f: files)
				if (f.getName().toLowerCase(Locale.US).endsWith(".db3") && (!f.getName().startsWith("sqlite_internal_")))
					databaseFiles.put(f.getName().substring(0, f.getName().length() - 4), f);

		return databaseFiles;
	}

	private static SortedMap<String, File> getDatabaseFiles()
	{
		// Reuses the map while the directory path is unchanged; a changed path triggers a full
		// rescan.
		if (cacheDirPath.equals(getCacheDir().getAbsolutePath()))
			return databaseFiles;
		else
			return loadDatabaseFiles();
	}

	public static void createDatabase(String cacheName, boolean overwrite)
	{
		// The file name is the cache name plus ".db3", which is the same mapping loadDatabaseFiles
		// reverses.
		File file = new File(getCacheDir(), cacheName + ".db3");
		if (file.exists())
			if (overwrite)
			{
				// The provider-side instance for this name is closed before deletion so that no
				// open connection keeps using the removed file. Without overwrite, an existing
				// file is left untouched and the schema is not rerun.
				com.evrevia.contentprovider.cache.CacheDatabase.closeInstance(cacheName);
				file.delete();
			}
			else
				return;

		// All schema statements run in one transaction on a fresh handle, which is closed again
		// afterwards.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.beginTransaction();
		for (String statement: CacheSchema.statements)
			db.execSQL(statement);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();

		// The live database is kept out of the map, matching the "sqlite_internal_" filter in
		// loadDatabaseFiles.
		if (!cacheName.equals("sqlite_internal_live"))
			getDatabaseFiles().put(cacheName, file);
	}

	public static long countCaches(String cacheName)
	{
		long result = 0;
		File file = getDatabaseFiles().get(cacheName);
		if (file != null)
		{
			// Opened read-only. The result is 0 when the name is not in the map; count(Code) skips
			// rows whose Code is null.
			SQLiteDatabase db = openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			Cursor c = db.rawQuery("SELECT count(Code) FROM Caches;", null);
			if(c.moveToFirst())
				result = c.getLong(0);
			c.close();
			db.close();
		}
		return result;
	}

	private static CacheDatabase openCache(String cacheName)
	{
		// The live database is never in the map, so it always takes the null branch.
		// createDatabase(..., false) creates it only if the file is absent, and its path is then
		// rebuilt by hand. Any other unknown name returns null.
		File file = getDatabaseFiles().get(cacheName);
		if (file == null)
			if (cacheName.equals("sqlite_internal_live"))
			{
				createDatabase("sqlite_internal_live", false);
				file = new File(getCacheDir(), "sqlite_internal_live" + ".db3");
			}
			else
				return null;

		return fromFile(file, cacheName);
	}

	private static CacheDatabase fromFile(File file, String cacheName)
	{
		try
		{
			// Any failure while opening, including a missing or unreadable file, is logged by the
			// outer catch, and null is returned.
			CacheDatabase instance = new CacheDatabase();
			instance.cacheName = cacheName;
			instance.database = openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			// Adds the GcNote column to older databases; fails harmlessly when it already exists
			try
			{
				instance.database.execSQL("ALTER TABLE caches ADD COLUMN GcNote TEXT;");
			}
			catch (Exception ex)
			{
			}
			// The handle is passed to JNIHelper only after the GcNote column step, so the
			// registered database already has that column.
			JNIHelper.registerDatabase(instance.database);
			return instance;
		}
		catch (Exception ex)
		{
			TraceLog.logException(ex);
			return null;
		}
	}

	private CacheDatabase()
	{
	};

	/**
	 * Runs the schema statements on this instance's already open handle inside one transaction;
	 * unlike createDatabase it leaves the handle open.
	 */
	private void createTables()
	{
		database.beginTransaction();
		for (String statement: CacheSchema.statements)
			database.execSQL(statement);

		database.setTransactionSuccessful();
		database.endTransaction();
	};

	private void copyFrom(String srcName)
	{
		File srcFile = new File(getCacheDir(), srcName + ".db3");
		// SQLite refuses ATTACH inside a transaction, so the source file is attached before
		// beginTransaction.
		database.execSQL("attach database ? as srcdb", new Object[]{srcFile.getAbsolutePath()});
		database.beginTransaction();
		try
		{
			// Each SELECT * depends on the source and destination tables having the same columns
			// in the same order. A row whose key already exists in the destination is replaced by
			// the source row.
			database.execSQL("INSERT OR REPLACE INTO main.Caches SELECT * FROM srcdb.Caches;");
			database.execSQL("INSERT OR REPLACE INTO main.CacheMemo SELECT * FROM srcdb.CacheMemo;");
			database.execSQL("INSERT OR REPLACE INTO main.Corrected SELECT * FROM srcdb.Corrected;");
			database.execSQL("INSERT OR REPLACE INTO main.Logs SELECT * FROM srcdb.Logs;");
			database.execSQL("INSERT OR REPLACE INTO main.LogMemo SELECT * FROM srcdb.LogMemo;");
			database.execSQL("INSERT OR REPLACE INTO main.WayPoints SELECT * FROM srcdb.WayPoints;");
			database.execSQL("INSERT OR REPLACE INTO main.WayMemo SELECT * FROM srcdb.WayMemo;");
			database.execSQL("INSERT OR REPLACE INTO main.Attributes SELECT * FROM srcdb.Attributes;");
			database.execSQL("INSERT OR REPLACE INTO main.CacheImages SELECT * FROM srcdb.CacheImages;");
			database.execSQL("INSERT OR REPLACE INTO main.LogImages SELECT * FROM srcdb.LogImages;");
			database.execSQL("INSERT OR REPLACE INTO main.CacheImages SELECT * FROM srcdb.CacheImages;");
			// Reached only when every copy succeeds. Otherwise endTransaction rolls back all the
			// tables together, so the destination never keeps a partial copy.
			database.setTransactionSuccessful();
		} catch (Exception ex)
		{
			TraceLog.logException(ex);
		} finally
		{
			database.endTransaction();
		}
	}

	public static void copyCachesInto(String srcName, String destName)
	{
		// Opening goes through openCache, so a destination of "sqlite_internal_live" is created
		// first if its file does not exist yet.
		CacheDatabase db = CacheDatabase.openCache(destName);
		db.copyFrom(srcName);
	};

	public static void initAndClose(String cacheName)
	{
		// Opens the database, applies the schema statements and releases the handle.
		CacheDatabase cacheDatabase = openCache(cacheName);
		cacheDatabase.createTables();
		cacheDatabase.close();
	}

	private static File getCacheDir()
	{
		return StorageDirs.getDatabasesDirectory();
	}

	/**
	 * Thin wrapper that funnels every open in this class through one place.
	 */
	protected static SQLiteDatabase openDatabase(String path, SQLiteDatabase.CursorFactory factory, int flags)
	{
		return SQLiteDatabase.openDatabase(path, factory, flags);
	}

	private void close()
	{
		// Clearing the field makes a second close call do nothing.
		if (database != null)
		{
			database.close();
			database = null;
		}
	}

	public static String sanitizeFileName(String input)
	{
		// Slashes become backslashes, then each listed character is removed. For example, "a/b?c"
		// becomes "a\b?c" and then "a\bc".
		String result = input.replace("/", "\\");
		for (int i = 0; i < "?:\"*|/<>\0".length(); i++)
			result = result.replace("?:\"*|/<>\0".charAt(i) + "", "");
		return result;

	}
}
