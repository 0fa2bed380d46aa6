/*
 * Attaches a base64-encoded image to a geocache log through the "UploadImageToGeocacheLog" POST
 * service. The log GUID and an ImageUploadData object are set as public fields. Execute runs at
 * the end of the constructor.
 */
package com.evrevia.gcapi_new;

import android.content.Context;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.api.GcApiClient;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.results.UploadImageToGeocacheLogResult;

public class UploadImageRequest extends GcApiRequest {
	/**
	 * The caller must already have encoded the image as base64. The string goes through as
	 * base64ImageData unchanged.
	 */
	public UploadImageRequest(String logID, String title, String base64Data, IGCApiCallback callback) {
		this.serviceName = "UploadImageToGeocacheLog";
		this.httpMethod = HttpMethod.POST;
		this.callback = callback;
		this.resultClass = UploadImageToGeocacheLogResult.class;

		this.AccessToken = GcApiClient.getInstance().getAccessTokenOrDefault();
		this.LogGuid = logID;
		// The nested object is created before its caption and data are set. Its FileName default
		// is filled in from the field initializer.
		ImageData = new ImageUploadData();
		this.ImageData.FileCaption = title;
		this.ImageData.base64ImageData = base64Data;
		// Unlike the other requests, this one passes no Context and no progress message.
		execute((Context) null, (String) null);
	}

	protected static class ImageUploadData {
		/**
		 * The file name is read from the application context, not a caller's context, because the
		 * constructor receives none.
		 */
		public String FileName = MainApplication.getAppContext().getString(R.string.uploaded_via_evrevia);
		public String FileDescription = "";
		public String FileCaption;
		public String base64ImageData;
	}

	public String AccessToken, LogGuid;
	public ImageUploadData ImageData;
}
