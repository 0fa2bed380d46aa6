/*
 * Reads and writes avatar URLs through the app content resolver and GCDContentProvider's avatars
 * URI instead of opening the avatar database here. A lookup returns one trimmed URL or null, and
 * both save paths end in the provider's bulkInsertAvatars.
 */
package com.evrevia.contentprovider.avatar;

import android.content.ContentProviderClient;
import android.database.Cursor;

import com.evrevia.MainApplication;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.util.TraceLog;

import java.util.Vector;

public class AvatarStore {

	public static String getAvatarUrl(long userId) {
		String result = null;
		Cursor c = null;
		try{
			// The numeric id is concatenated into the selection; when no row matches, moveToFirst
			// fails and null is returned.
			c = MainApplication.getAppContentResolver().query(
							GCDContentProvider.avatarsUri,	
							new String[]{"avatarUrl"},
							"userId = " + userId,
							null,
							null);
			if(c.moveToFirst()){
				result = c.getString(0).trim();
			}
		} finally{
			if (c != null)
				c.close();
		}
		return result;
	}

	public static class AvatarEntry {
		public long userId;
		public String avatarUrl;

		public AvatarEntry(long userId, String avatarUrl) {
			this.userId = userId;
			this.avatarUrl = avatarUrl;
		}
		
		@Override
		public String toString() {
			return userId + " --> " + avatarUrl;
		}

	}

	public static void saveAll(Vector<AvatarEntry> v) {
		ContentProviderClient client = null;
		try {
			// The provider must run in this process for the cast to work; any exception, including
			// a null local provider or a failed cast, is only logged, and the client is still
			// released in finally.
			client = MainApplication.getAppContentResolver()
					.acquireContentProviderClient(GCDContentProvider.avatarsUri);
			((GCDContentProvider)client.getLocalContentProvider()).bulkInsertAvatars(
													GCDContentProvider.avatarsUri,
													v);
		} catch (Exception e) {
			TraceLog.logException(e);
		} finally {
			if (client != null)
				client.release();
		}
	}

	public static void save(AvatarEntry e) {
		// A single entry goes through the same bulk path as a one-element Vector.
		Vector<AvatarEntry> it = new Vector<AvatarEntry>(1);
		it.add(e);
		saveAll(it);
	}

}
