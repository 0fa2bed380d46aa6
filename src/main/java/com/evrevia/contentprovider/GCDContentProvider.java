/*
 * Serves field notes, field-note images, trackables, log templates, avatars and per-name cache
 * databases through one content authority. The UriMatcher turns each URI into an integer code, and
 * every switch routes that code to the matching database helper. A cache database name travels
 * inside the URI as one Base64-encoded path segment: the build*Uri methods encode it and
 * decodeSegment recovers it before CacheDatabase.getInstance is called. Writes call notifyChange
 * on the same URI that query attaches to its cursors, so observers refresh. The extra public
 * methods handle bulk and batch cache work outside the ContentProvider interface.
 */
package com.evrevia.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.evrevia.MainApplication;
import com.evrevia.contentprovider.avatar.AvatarDatabase;
import com.evrevia.contentprovider.avatar.AvatarStore.AvatarEntry;
import com.evrevia.contentprovider.cache.CacheDatabase;
import com.evrevia.contentprovider.cache.CacheSchema;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.contentprovider.fieldnotes.FieldNotesDatabase;
import com.evrevia.contentprovider.logtemplates.LogTemplatesHelper;
import com.evrevia.contentprovider.trackables.TrackablesHelper;
import com.evrevia.enums.CacheType;
import com.evrevia.gcapi_new.results.GetGeocacheStatusResult;
import com.evrevia.geocache.Geocache;
import com.evrevia.util.Base64Codec;
import com.evrevia.util.TraceLog;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteStatement;

import java.util.List;
import java.util.Vector;

public class GCDContentProvider extends ContentProvider {
	/**
	 * Codes: 1 fieldnotes, 2 caches/<db>, 3 caches/<db>/<x>, 4 caches/<db>/<id>/corrected, 5
	 * trackables, 6 templates, 7 raw/<db>/<sql>, 8 fieldnote_images, 9 avatars, 10
	 * fieldnote_images/cleanup. Unmatched URIs give NO_MATCH, and every entry point turns that
	 * into an IllegalArgumentException.
	 */
	private final static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		uriMatcher.addURI("com.evrevia.dataprovider", "fieldnote_images", 8);
        uriMatcher.addURI("com.evrevia.dataprovider", "fieldnote_images/cleanup", 10);
		uriMatcher.addURI("com.evrevia.dataprovider", "fieldnotes", 1);
		uriMatcher.addURI("com.evrevia.dataprovider", "caches/*", 2);
		uriMatcher.addURI("com.evrevia.dataprovider", "caches/*/*", 3);
		uriMatcher.addURI("com.evrevia.dataprovider", "caches/*/*/corrected", 4);
		uriMatcher.addURI("com.evrevia.dataprovider", "trackables", 5);
		uriMatcher.addURI("com.evrevia.dataprovider", "templates", 6);
		uriMatcher.addURI("com.evrevia.dataprovider", "raw/*/*", 7);
		uriMatcher.addURI("com.evrevia.dataprovider", "avatars", 9);

	}

	public static final Uri imageCleanupUri = Uri.parse("content://com.evrevia.dataprovider/fieldnote_images/cleanup");
	public static final Uri fieldNoteImagesUri = Uri.parse("content://com.evrevia.dataprovider/fieldnote_images");
	public static final Uri fieldNotesUri = Uri.parse("content://com.evrevia.dataprovider/fieldnotes");
	public static final Uri trackablesUri = Uri.parse("content://com.evrevia.dataprovider/trackables");
	public static final Uri templatesUri = Uri.parse("content://com.evrevia.dataprovider/templates");
	public static final Uri avatarsUri = Uri.parse("content://com.evrevia.dataprovider/avatars");

	public static Uri buildCacheUri (String cacheDatabase) {
		return Uri.parse("content://com.evrevia.dataprovider/caches/" + encodeSegment(cacheDatabase));
	}
	
	public static Uri buildCacheChildUri (String cacheDatabase, String table) {
		return Uri.parse("content://com.evrevia.dataprovider/caches/" + encodeSegment(cacheDatabase) + "/" + table);
	}	

	public static Uri buildRawUri (String cacheDatabase, String SQL) {
		// Both the database name and the SQL text are encoded, so SQL containing slashes still
		// forms exactly one path segment.
		return Uri.parse("content://com.evrevia.dataprovider/raw/" + encodeSegment(cacheDatabase) + "/" + encodeSegment(SQL));
	}	

	public static Uri buildCorrectedUri (String cacheDatabase, String geocacheId) {
		// The geocache id is inserted as is, so it must not contain '/' or it will split into
		// extra segments and fail to match code 4.
		return Uri.parse("content://com.evrevia.dataprovider/caches/" + encodeSegment(cacheDatabase) + "/" + geocacheId + "/corrected");
	}
	
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result = 0;

        // Cases 1, 5, 6 and 8 pass the caller's selection straight to the table's database.
        switch (uriMatcher.match(uri)) {
            case 1:
                result = FieldNotesDatabase.getInstance(getContext()).getWritableDatabase().delete("FieldNotes", selection, selectionArgs);
                MainApplication.getAppContentResolver().notifyChange(uri, null, false);
                return result;
            case 3: {
	    		List<String> paths = uri.getPathSegments();
            	// The segment before last is the encoded database name and the last segment is
            	// used as a Code value; for example, caches/<enc>/GC123 deletes the Caches row
            	// whose Code is GC123.
            	result = CacheDatabase.getInstance(getContext(), decodeSegment(paths.get(paths.size() - 2))).getWritableDatabase().delete("Caches", "Code=?", new String[]{paths.get(paths.size() - 1)});
	            MainApplication.getAppContentResolver().notifyChange(uri, null, false);
            	return result;
            }
            case 5:
                result = TrackablesHelper.getInstance(getContext()).getWritableDatabase().delete("Trackables", selection, selectionArgs);
                MainApplication.getAppContentResolver().notifyChange(uri, null, false);
                return result;
            case 6:
                result = LogTemplatesHelper.getInstance(getContext()).getWritableDatabase().delete("Templates", selection, selectionArgs);
                MainApplication.getAppContentResolver().notifyChange(uri, null, false);
                return result;
            case 7:
            {
                List<String> paths = uri.getPathSegments();
                SQLiteDatabase db = CacheDatabase.getInstance(getContext(), decodeSegment(paths.get(paths.size() - 2))).getWritableDatabase();
                String sql = decodeSegment(paths.get(paths.size() - 1));

                // The decoded text runs as an arbitrary statement. No change notification is sent,
                // and 1 is returned whatever the statement affected.
                db.execSQL(sql);
                return 1;
            }
            case 8:
                result = FieldNotesDatabase.getInstance(getContext()).getWritableDatabase().delete("Images", selection, selectionArgs);
                MainApplication.getAppContentResolver().notifyChange(uri, null, false);
                return result;
            case 10:
                // The left join keeps images whose FnId has no field note as well as images whose
                // note has a null or empty Code, and deletes them all. result stays 0 and no
                // notification is sent.
                FieldNotesDatabase.getInstance(getContext()).getWritableDatabase().execSQL(
                    "DELETE FROM Images WHERE FnId IN (select FnId from Images LEFT JOIN FieldNotes ON Images.FnId = FieldNotes._id WHERE ifnull(Code, '') = '');"
                );
                return result;
        }

        throw new IllegalArgumentException("Invalid uri: " + uri.toString());
    }

	/**
	 * Reruns every schema statement against the named cache database in one transaction and then
	 * notifies observers of the caches/<db> URI.
	 */
	public void resetCacheDatabase(Uri uri) {
		switch (uriMatcher.match(uri))
		{
		case 2:
			SQLiteDatabase db = CacheDatabase.getInstance(getContext(), decodeSegment(uri.getLastPathSegment())).getWritableDatabase();
			db.beginTransaction();
			for (String statement: CacheSchema.statements)
				db.execSQL(statement);
			db.setTransactionSuccessful();
			db.endTransaction();
			MainApplication.getAppContentResolver().notifyChange(uri, null, false);
			return;
		}

		throw new IllegalArgumentException("Invalid uri: " + uri.toString());
	}
	
	public int bulkInsertCaches (Uri uri, Vector<Geocache> caches) {
		// The returned count is the input size taken before any write, not a count of rows
		// actually written.
		int insertedRows;
		insertedRows = caches.size();

		switch (uriMatcher.match(uri)) {
		case 2:	
			SQLiteDatabase db = CacheDatabase.getInstance(getContext(), decodeSegment(uri.getLastPathSegment())).getWritableDatabase();
			// All caches are written in one transaction, so observers are notified once after the
			// whole batch.
			db.beginTransaction();
			for (Geocache cache: caches) {
				CacheStore.writeCacheRows(db, cache);	
			}
			db.setTransactionSuccessful();
			db.endTransaction();
            MainApplication.getAppContentResolver().notifyChange(uri, null, false);
			break;
		default:
			throw new IllegalArgumentException("Invalid uri: " + uri.toString());
		}
		return insertedRows;
	}

	/**
	 * Each entry is written with CONFLICT_REPLACE, so a row whose unique key conflicts is replaced
	 * rather than rejected. The return value is the input size.
	 */
	public int bulkInsertAvatars(Uri uri, Vector<AvatarEntry> memberInfos) {
		int insertedRows;
		insertedRows = memberInfos.size();
		switch (uriMatcher.match(uri)) {
			case 9:
				SQLiteDatabase db = AvatarDatabase.getInstance(getContext()).getWritableDatabase();
				db.beginTransaction();
				for (AvatarEntry memberInfo: memberInfos) {
					ContentValues memberInfoValues = new ContentValues();
					memberInfoValues.put("userId", memberInfo.userId);
					memberInfoValues.put("avatarUrl", memberInfo.avatarUrl);

					db.insertWithOnConflict("Avatars", null, memberInfoValues, SQLiteDatabase.CONFLICT_REPLACE);
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				MainApplication.getAppContentResolver().notifyChange(uri, null, false);
				break;
			default:
				throw new IllegalArgumentException("Invalid uri: " + uri.toString());
		}
		return insertedRows;
	}
	
	/**
	 * sqlInString is pasted into the IN clause unchanged, so it must already be a comma-separated
	 * list of SQL literals, such as 'GC1','GC2'.
	 */
	public void deleteCachesByCode (Uri uri, String sqlInString) {
		
		switch (uriMatcher.match(uri)) {
		case 2:
			SQLiteDatabase db = CacheDatabase.getInstance(getContext(), decodeSegment(uri.getLastPathSegment())).getWritableDatabase();
			db.delete("Caches", "Code IN (" + sqlInString + ")", null);
			MainApplication.getAppContentResolver().notifyChange(uri, null, false);
			break;
		default:
			throw new IllegalArgumentException("Invalid uri: " + uri.toString());
		}
	}

    @Override
    public String getType(Uri uri) {
        // No MIME types are reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;

        switch (uriMatcher.match(uri)) {
            case 1:
                // The id key is dropped so that the database assigns the row id. The returned URI
                // ends with the new row id, or with -1 when the insert fails.
                values.remove("id");
                result = Uri.withAppendedPath(uri, Long.toString(FieldNotesDatabase.getInstance(getContext()).getWritableDatabase().insert("FieldNotes", null, values)));
                MainApplication.getAppContentResolver().notifyChange(result, null, false);
                return result;
            case 5:
                result = Uri.withAppendedPath(uri, Long.toString(TrackablesHelper.getInstance(getContext()).getWritableDatabase().insert("Trackables", null, values)));
                MainApplication.getAppContentResolver().notifyChange(result, null, false);
                return result;
            case 6:
                result = Uri.withAppendedPath(uri, Long.toString(LogTemplatesHelper.getInstance(getContext()).getWritableDatabase().insert("Templates", null, values)));
                MainApplication.getAppContentResolver().notifyChange(result, null, false);
                return result;
            case 8:
                result = Uri.withAppendedPath(uri, Long.toString(FieldNotesDatabase.getInstance(getContext()).getWritableDatabase().insert("Images", null, values)));
                MainApplication.getAppContentResolver().notifyChange(result, null, false);
                return result;

            case 7: {
                List<String> paths = uri.getPathSegments();
                SQLiteDatabase db = CacheDatabase.getInstance(getContext(), decodeSegment(paths.get(paths.size() - 2))).getWritableDatabase();
                String sql = decodeSegment(paths.get(paths.size() - 1));

                // Like the raw delete, this executes the decoded statement without notifying
                // observers, and the URI it returns always ends in 0.
                db.execSQL(sql);

                //somewhat fake result
                result = Uri.withAppendedPath(uri, Long.toString(0));
                return result;
            }
            case 9:
                // The avatars insert replaces on conflict, like bulkInsertAvatars, and returns the
                // URI with the row id appended.
                result = Uri.withAppendedPath(uri, Long.toString(AvatarDatabase.getInstance(getContext()).getWritableDatabase().insertWithOnConflict("Avatars", null, values, SQLiteDatabase.CONFLICT_REPLACE)));
                MainApplication.getAppContentResolver().notifyChange(result, null, false);
                return result;
        }

        throw new IllegalArgumentException("Invalid uri: " + uri.toString());
    }

    @Override
    public boolean onCreate() {
        // No setup happens here; each helper's getInstance opens its database lazily on first use.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor result;

        switch (uriMatcher.match(uri)) {
            case 1:
                result = FieldNotesDatabase.getInstance(getContext()).getReadableDatabase().query("FieldNotes", projection, selection, selectionArgs, null, null, sortOrder);
                // Attaching the request URI lets this cursor see the notifyChange calls that
                // writes make on the same URI.
                result.setNotificationUri(getContext().getContentResolver(), uri);
                return result;
            case 2:
            {
                result = CacheDatabase.getInstance(getContext(), decodeSegment(uri.getLastPathSegment())).getReadableDatabase().query("Caches", projection, selection, selectionArgs, null, null, sortOrder);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                return result;
            }
            case 3: {
            	List<String> paths = uri.getPathSegments();
            	// In this path the last segment is used as the whole WHERE clause, not as a code
            	// value, and the caller's selection, selectionArgs and sortOrder are ignored. A
            	// null projection falls back to the twelve summary columns listed here.
            	result = CacheDatabase.getInstance(getContext(), decodeSegment(paths.get(paths.size() - 2))).getReadableDatabase().query("Caches",
            			projection == null ? new String[]{"Code", "Name", "CacheType", "Latitude", "Longitude", "Difficulty", "Terrain", "Container", "Found", "Archived", "TempDisabled", "PlacedDate"} : projection, paths.get(paths.size() - 1),
            					null, null, null, null);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                return result;
            }
            case 5:
                result = TrackablesHelper.getInstance(getContext()).getReadableDatabase().query("Trackables", projection, selection, selectionArgs, null, null, sortOrder);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                return result;
            case 6:
                result = LogTemplatesHelper.getInstance(getContext()).getReadableDatabase().query("Templates", projection, selection, selectionArgs, null, null, sortOrder);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                return result;
            case 7: {
                List<String> paths = uri.getPathSegments();
                SQLiteDatabase db = CacheDatabase.getInstance(getContext(), decodeSegment(paths.get(paths.size() - 2))).getReadableDatabase();
                String sql = decodeSegment(paths.get(paths.size() - 1));

                // Runs the decoded SQL with no bind arguments and returns its cursor.
                result = db.rawQuery(sql, null);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                return result;
            }
            case 9:
                Cursor res = AvatarDatabase.getInstance(getContext()).getReadableDatabase().query("Avatars", projection, selection, selectionArgs, null, null, sortOrder);
                res.setNotificationUri(getContext().getContentResolver(), uri);
                return res;
            case 8:
                result = FieldNotesDatabase.getInstance(getContext()).getReadableDatabase().query("Images", projection, selection, selectionArgs, null, null, sortOrder);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                return result;
        }
        throw new IllegalArgumentException("Invalid uri: " + uri.toString());
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = 0;

        switch (uriMatcher.match(uri)) {
            case 1:
                result = FieldNotesDatabase.getInstance(getContext()).getWritableDatabase().update("FieldNotes", values, selection, selectionArgs);
                MainApplication.getAppContentResolver().notifyChange(uri, null, false);
                return result;
            case 4:
                List<String> paths = uri.getPathSegments();
                // For caches/<db>/<id>/corrected, index 1 is the encoded database name. values
                // must contain hasCorrected, otherwise equals is called on null.
                SQLiteDatabase db = CacheDatabase.getInstance(getContext(), decodeSegment(paths.get(1))).getWritableDatabase();
                db.beginTransaction();
                // When hasCorrected is "1", the code and the coordinates from before the
                // correction are stored in Corrected, and those keys are removed so that only
                // Caches columns go to the update below. Otherwise the Corrected row is deleted.
                // hasCorrected itself stays in values.
                if (values.getAsString("hasCorrected").equals("1")) {
                    String corr_sql = "INSERT OR REPLACE INTO Corrected (kCode, kBeforeLat, kBeforeLon) VALUES (?, ?, ?)";
                    db.execSQL(corr_sql, new Object[]{values.get("kCode"), values.get("kBeforeLat"), values.get("kBeforeLon")});
                    values.remove("kCode");
                    values.remove("kBeforeLat");
                    values.remove("kBeforeLon");
                } else {
                    String corr_sql = "DELETE FROM Corrected WHERE kCode=?";
                    db.execSQL(corr_sql, new Object[]{values.get("kCode")});
                    values.remove("kCode");
                }
                // The Corrected change and the Caches update commit together in the same
                // transaction.
                result = db.update("Caches", values, selection, selectionArgs);
                db.setTransactionSuccessful();
                db.endTransaction();
                MainApplication.getAppContentResolver().notifyChange(uri, null, false);
                return result;
            case 5:
                result = TrackablesHelper.getInstance(getContext()).getWritableDatabase().update("Trackables", values, selection, selectionArgs);
                MainApplication.getAppContentResolver().notifyChange(uri, null, false);
                return result;
            case 6:
                result = LogTemplatesHelper.getInstance(getContext()).getWritableDatabase().update("Templates", values, selection, selectionArgs);
                MainApplication.getAppContentResolver().notifyChange(uri, null, false);
                return result;

            case 8:
                result = FieldNotesDatabase.getInstance(getContext()).getWritableDatabase().update("Images", values, selection, selectionArgs);
                MainApplication.getAppContentResolver().notifyChange(uri, null, false);
                return result;
        }

        throw new IllegalArgumentException("Invalid uri: " + uri.toString());
    }

    public int updateCacheStatuses(Uri uri, GetGeocacheStatusResult.GeocacheStatuses[] statuses) {
        String sql = "UPDATE Caches SET Archived=?, TempDisabled=?, Name=?, CacheType=?, IsPremium=? WHERE Code=?";

        // Only caches/<db> URIs are accepted.
        if (uriMatcher.match(uri) != 2) {
            throw new IllegalArgumentException("Invalid uri: " + uri.toString());
        }

        SQLiteDatabase db = CacheDatabase.getInstance(getContext(), decodeSegment(uri.getLastPathSegment())).getWritableDatabase();
        // The statement is compiled once and rebound for each status. Parameter numbers follow the
        // order of the ? marks in sql.
        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        try {
            for (GetGeocacheStatusResult.GeocacheStatuses status : statuses) {
                statement.bindLong(1, status.Archived ? 1 : 0);
                // TempDisabled is the inverse of Available, so Available=true is stored as 0 and
                // Available=false as 1.
                statement.bindLong(2, status.Available ? 0 : 1);
                statement.bindString(3, status.CacheName);
                // The numeric type id is mapped through CacheType and stored as that enum's string
                // form.
                statement.bindString(4, CacheType.fromId((int) status.CacheType).toString());
                statement.bindLong(5, status.Premium ? 1 : 0);
                statement.bindString(6, status.CacheCode);
                statement.executeUpdateDelete();
            }

            // If any row throws, the exception is logged and the whole batch rolls back. The
            // method still notifies observers and returns statuses.length.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            TraceLog.logException(ex);
        } finally {
            db.endTransaction();
        }

        MainApplication.getAppContentResolver().notifyChange(uri, null, false);
        return statuses.length;
    }

    // Base64 with '/' and '+' swapped out so the value stays a single URI path segment
    private static String encodeSegment(String value) {
    	return Base64Codec.encodeToString(value.getBytes(), false).replace("/", "-").replace("+", ".");
    }
    
	/**
	 * Undoes encodeSegment's substitutions before decoding. The standard Base64 alphabet contains
	 * neither '-' nor '.', so the swap back is unambiguous. getBytes and new String both use the
	 * default charset, so the round trip is symmetric.
	 */
	private static String decodeSegment(String encoded) {
		return new String(Base64Codec.decodeLenient(encoded.replace("-", "/").replace(".", "+")));
	}
}
