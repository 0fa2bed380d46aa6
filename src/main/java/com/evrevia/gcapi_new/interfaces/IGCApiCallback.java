/*
 * Completion callback for an API call, receiving any exception and the parsed result.
 */
package com.evrevia.gcapi_new.interfaces;

public interface IGCApiCallback
{
	public void onCompleted(Exception ex, IGCApiResult result);
}
