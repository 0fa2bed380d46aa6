/*
 * Keeps one shared SQLite helper for the avatar file, created on the first getInstance call and
 * returned unchanged afterwards; its one table maps a user id to a URL text.
 */
package com.evrevia.contentprovider.avatar;

import android.content.Context;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

public class  AvatarDatabase extends SQLiteOpenHelper {

	private static AvatarDatabase instance;

	public static AvatarDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new AvatarDatabase(context);
		}
		return instance;
	}

	public AvatarDatabase(Context context) {
		super(context, "sqlite_internal_avatars.db3", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Dropping first means onCreate always leaves exactly this layout, whatever was there.
		db.execSQL("DROP TABLE IF EXISTS Avatars;");
		db.execSQL("CREATE TABLE Avatars (userId integer not null, avatarUrl text not null);");
		// The unique index allows at most one URL row per userId.
		db.execSQL("CREATE UNIQUE INDEX avatarKey on Avatars (userId);");
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
    }

}
