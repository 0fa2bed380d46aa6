/*
 * Common type for parsed API responses, so callers can read the Status of any result.
 */
package com.evrevia.gcapi_new.interfaces;

import com.evrevia.gcapi_new.results.Status;

public interface IGCApiResult
{
	public abstract Status getStatus();
}
