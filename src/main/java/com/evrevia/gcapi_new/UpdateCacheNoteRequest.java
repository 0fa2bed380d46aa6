/*
 * Saves a personal note for one cache through the "UpdateCacheNote" POST service. The constructor
 * fills in the token, cache code and note text, then executes at once with a saving message.
 */
package com.evrevia.gcapi_new;

import android.content.Context;

import com.evrevia.R;
import com.evrevia.api.GcApiClient;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.results.StatusOnlyResult;

public class UpdateCacheNoteRequest extends GcApiRequest {
	/**
	 * The Note string is stored as given, with no trimming or length check here.
	 */
	public UpdateCacheNoteRequest(Context ctx, String CacheCode, String Note, IGCApiCallback callback) {
		this.serviceName = "UpdateCacheNote";
		this.httpMethod = HttpMethod.POST;
		this.callback = callback;
		this.resultClass = StatusOnlyResult.class;

		this.AccessToken = GcApiClient.getInstance().getAccessTokenOrDefault();
		this.CacheCode = CacheCode;
		this.Note = Note;
		execute(ctx, ctx.getString(R.string.saving_user_note));
	}

	public String AccessToken, CacheCode, Note;
}
