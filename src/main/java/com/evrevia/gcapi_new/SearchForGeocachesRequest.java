/*
 * Fetches full or lite geocache data for a set of cache codes in a single POST call to
 * "SearchForGeocaches". Codes are first filtered to those starting with "GC". If none remain, the
 * callback runs at once with two nulls and no request is made. Otherwise the page size equals the
 * number of codes, and the log count comes from a preference.
 */
package com.evrevia.gcapi_new;

import android.content.Context;

import com.evrevia.api.GcApiClient;
import com.evrevia.api.SessionPrefs;
import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.results.SearchForGeocachesResult;
import com.evrevia.util.AuthUtils;
import com.evrevia.util.PreferenceMigrator;

import java.util.Collection;
import java.util.Vector;

public class SearchForGeocachesRequest extends GeocacheSearchRequest {
	public SearchForGeocachesRequest(Context ctx, Collection<String> cacheCodes, boolean isLite, IGCApiCallback callback) {
		SessionPrefs.getUserName();
		String[] inputs = filterGeocacheCodes(cacheCodes);
		// With no usable codes, the constructor returns before any service field is set or execute
		// is called. The caller gets onCompleted(null, null) synchronously, on the calling thread.
		if (inputs.length == 0)
		{
			callback.onCompleted(null, null);
			return;
		}
		this.serviceName = "SearchForGeocaches";
		this.httpMethod = HttpMethod.POST;
		this.callback = callback;
		this.resultClass = SearchForGeocachesResult.class;

		this.AccessToken = GcApiClient.getInstance().getAccessTokenOrDefault();
		// A non-premium account always gets lite data. For example, isPremium false and isLite
		// false gives IsLite true.
		this.IsLite = !AuthUtils.isPremium() || isLite;
		this.IsSummaryOnly = false;
		// Setting the page size to the code count asks for every filtered cache in one page, so 25
		// codes means MaxPerPage 25.
		this.MaxPerPage = inputs.length;
		// Defaults to 10 logs per cache when the preference has never been stored.
		this.GeocacheLogCount = PreferenceMigrator.getPrefs().getInt(PrefKeys.numLogsForRefreshPref, 10);
		this.NotFoundByUsers = null;
		this.NotHiddenByUsers = null;
		this.CacheCode.CacheCodes = inputs;

		execute(ctx, null);
	}

	/**
	 * The prefix check ignores case, but the original spelling is kept. "gc12ab" passes as
	 * "gc12ab", while "TB1234" is dropped.
	 */
	private String[] filterGeocacheCodes(final Collection<String> cacheCodes) {
		final Vector<String> filteredCodes = new Vector<String>(cacheCodes.size());
		for (String code : cacheCodes)
			if (code.toUpperCase().startsWith("GC"))
				filteredCodes.add(code);
		return filteredCodes.toArray(new String[filteredCodes.size()]);
	}
}
