/*
 * Base for geocache search requests, holding the public search fields that subclasses set before
 * they execute. The fields are a token, lite and summary switches, a page size, a log count, and
 * three filter objects that each wrap a string array.
 */
package com.evrevia.gcapi_new;

public class GeocacheSearchRequest extends GcApiRequest {
	protected static class CacheCodeFilter {
		public String[] CacheCodes;
	}

	protected static class NotHiddenByUsersFilter {
		public String[] UserNames;
	}

	protected static class NotFoundByUsersFilter {
		public String[] UserNames;
	}

	/**
	 * Only subclasses construct this. They set the service name, method, callback and result class
	 * themselves.
	 */
	protected GeocacheSearchRequest() {
	}

	public String AccessToken;
	public boolean IsLite, IsSummaryOnly;
	public int MaxPerPage, GeocacheLogCount;
	/**
	 * The three filters start as empty objects. A subclass can set any of them to null to leave
	 * that filter out.
	 */
	public NotFoundByUsersFilter NotFoundByUsers = new NotFoundByUsersFilter();
	public NotHiddenByUsersFilter NotHiddenByUsers = new NotHiddenByUsersFilter();
	public CacheCodeFilter CacheCode = new CacheCodeFilter();
}
