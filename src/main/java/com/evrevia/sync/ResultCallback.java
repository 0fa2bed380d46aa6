/*
 * Receives the result of a ProgressTask once its background work finishes.
 */
package com.evrevia.sync;

public interface ResultCallback
{
	void onResult(Object result);
}
