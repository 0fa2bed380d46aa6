/*
 * Response carrying a status and the matching trackables as a raw JsonArray.
 */
package com.evrevia.gcapi_new.results;

import com.evrevia.gcapi_new.interfaces.IGCApiResult;
import com.evrevia.util.json.JsonArray;

public class GetTrackablesByTBCodeResult implements IGCApiResult
{	
	public Status Status;
	public JsonArray Trackables;

	@Override
	public Status getStatus()
	{
		return this.Status;
	}
}
