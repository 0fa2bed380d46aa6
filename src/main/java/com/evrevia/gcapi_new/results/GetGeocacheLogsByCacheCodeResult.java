/*
 * Response carrying a status and the cache's logs left as a raw JsonArray.
 */
package com.evrevia.gcapi_new.results;

import com.evrevia.gcapi_new.interfaces.IGCApiResult;
import com.evrevia.util.json.JsonArray;

public class GetGeocacheLogsByCacheCodeResult implements IGCApiResult
{
	public Status Status;
	public JsonArray Logs;

    @Override
    public Status getStatus()
    {
        return this.Status;
    }
}
