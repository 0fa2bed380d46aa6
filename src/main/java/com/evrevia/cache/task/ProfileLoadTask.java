/*
 * Fetches a user's profile by numeric id on a background thread, then opens that profile's public
 * web page through an ACTION_VIEW intent. A null result, a message other than OK, or any failure
 * while building or starting the intent shows the same error toast instead.
 */
package com.evrevia.cache.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.evrevia.R;
import com.evrevia.api.ApiResult;
import com.evrevia.api.UserProfile;
import com.evrevia.api.live.GetUserProfile;
import com.evrevia.sync.progress.MessengerProgressTask;

public class ProfileLoadTask extends MessengerProgressTask {

	public ProfileLoadTask(Context context) {
		super(context, context.getString(R.string.loading_profile));
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadProfile(params);
	}

	protected ApiResult loadProfile(Object... params) {
		// params[0] must be a Long, which is unboxed here.
		long uid = (Long) params[0];
		ApiResult result;

		try {
			result = GetUserProfile.fetch(uid, false);
			return result;

		} catch (Exception x) {
			Toast.makeText(context, context.getString(R.string.error_loading_profile), Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object results) {
		super.onPostExecute(results);

		// Only a message exactly equal to OK counts as success, and data must then be a
		// UserProfile.
		if (results == null || !((ApiResult) results).message.equals("OK")) {

			Toast.makeText(context, context.getString(R.string.error_loading_profile), Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			// The page address is the fixed profile URL with the profile's public guid appended as
			// the query value.
			String url = "http://www.geocaching.com/profile/?guid=" + ((UserProfile) ((ApiResult) results).data).publicGuid;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
		} catch (Exception x) {
			Toast.makeText(context, context.getString(R.string.error_loading_profile), Toast.LENGTH_SHORT).show();
		}
	}
}
