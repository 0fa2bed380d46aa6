/*
 * Search response: a status plus the found geocaches as a raw JsonArray.
 */
package com.evrevia.gcapi_new.results;

import com.evrevia.gcapi_new.interfaces.IGCApiResult;
import com.evrevia.util.json.JsonArray;

public class SearchForGeocachesResult implements IGCApiResult
{
	public Status Status;
	public JsonArray Geocaches;

	@Override
	public Status getStatus()
	{
		return this.Status;
	}
}
