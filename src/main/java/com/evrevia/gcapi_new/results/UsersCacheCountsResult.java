/*
 * Response with find and hide totals for one or more users, keyed by id and name, plus the status.
 */
package com.evrevia.gcapi_new.results;

import com.evrevia.gcapi_new.interfaces.IGCApiResult;

public class UsersCacheCountsResult	implements IGCApiResult
{
	public static class UserCacheCounts
	{
		public int CacheFinds;
		public int CacheHides;
		public int UserID;
		public String Username;
	}
	
	public Status Status;
	public UserCacheCounts[] UserCacheCounts;
	
	@Override
	public Status getStatus()
	{
		return this.Status;
	}
}
