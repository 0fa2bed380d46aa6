/*
 * Plain holder for a cache quota: caches used, remaining and maximum.
 */
package com.evrevia.gcapi_new.results;

public class CacheLimits
{
	public int CachesLeft;
	public int CurrentCacheCount;
	public int MaxCacheCount;
}
