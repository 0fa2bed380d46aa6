/*
 * Response to uploading a log image, carrying only the call status.
 */
package com.evrevia.gcapi_new.results;

import com.evrevia.gcapi_new.interfaces.IGCApiResult;

public class UploadImageToGeocacheLogResult implements IGCApiResult
{
	public Status Status;
	
	@Override
	public Status getStatus()
	{
		return this.Status;
	}
}
