package com.evrevia.gcapi_new.results;

import com.evrevia.gcapi_new.interfaces.IGCApiResult;

/*
 * This used for all result messages that only contain Status and no other data
 */
public class StatusOnlyResult extends Status implements IGCApiResult
{
	@Override
	public Status getStatus()
	{
		// The result is itself the Status, so it returns this.
		return this;
	}
}
