/*
 * Response for the limits call that carries only its Status here.
 */
package com.evrevia.gcapi_new.results;

import com.evrevia.gcapi_new.interfaces.IGCApiResult;

public class GetApiLimitsResult implements IGCApiResult
{
	public Status Status;
	
	@Override
	public Status getStatus()
	{
		return this.Status;
	}
}
