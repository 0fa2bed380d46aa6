/*
 * Collects all logs of one cache by chaining page requests of 30 logs. Each page is appended to
 * accumulatedLogs, and the next request goes out from pageCallback. The caller's callback gets a
 * single result whose Logs holds every page. The first request starts in the constructor, and
 * offset advances by 30 per page.
 */
package com.evrevia.gcapi_new.sync;

import android.content.Context;

import com.evrevia.gcapi_new.GetGeocacheLogsApi;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.interfaces.IGCApiResult;
import com.evrevia.gcapi_new.results.GetGeocacheLogsByCacheCodeResult;
import com.evrevia.util.json.JsonArray;

public class GeocacheLogsPager {

	IGCApiCallback callback;
	int offset;
	String cacheCode;
	Context context;

	/**
	 * Grows across pages and replaces Logs in the result handed to the caller.
	 */
	JsonArray accumulatedLogs = new JsonArray();

	public GeocacheLogsPager(Context context, String cacheCode, IGCApiCallback callback) {

		this.callback = callback;
		this.offset = 0;
		this.cacheCode = cacheCode;
		this.context = context;
		// Fetching starts during construction, so pageCallback must already be initialized. Java
		// runs field initializers before this body.
		fetchNextPage();
	}

	final IGCApiCallback pageCallback = new IGCApiCallback() {

		@Override
		public void onCompleted(Exception exceptionRef, IGCApiResult apiResultRef) {

			Exception exception = exceptionRef;
			IGCApiResult apiResult = apiResultRef;
			// An exception is passed straight through, without the logs gathered so far.
			if (exception != null) {
				exception.printStackTrace();
				onPageResult(exception, apiResult);
			}
			else {
				// On an error status, the pages gathered before the failure are still delivered.
				if (!apiResult.getStatus().isOK()) {
					// On an error status, hand the logs collected so far to the caller
					((GetGeocacheLogsByCacheCodeResult) apiResult).Logs = accumulatedLogs;
					onPageResult(null, apiResult);
				}
				else {
					try {
						GetGeocacheLogsByCacheCodeResult data = (GetGeocacheLogsByCacheCodeResult) apiResult;
						JsonArray curLogs = data.Logs;
						accumulatedLogs.addAll(curLogs);

						// A full page of 30 means more may follow. For 65 logs, requests at
						// offsets 0, 30 and 60 return 30, 30 and 5 logs. For exactly 60, a third
						// request returns 0 and ends the paging.
						if (curLogs.length() == 30) { // max number of logs is paged if we get results in chunks of 30
							offset += 30;
							fetchNextPage();
						}
						else { // < 30 means last page, all logs done, assign the accumulated list
							((GetGeocacheLogsByCacheCodeResult) apiResult).Logs = accumulatedLogs;
							onPageResult(null, apiResult);
						}
					} catch (Exception ex) {
						onPageResult(ex, null);
					}
				}
			}
		}
	};

	/**
	 * Clearing context after the single report drops the reference, and any later page request
	 * would receive a null context.
	 */
	private void onPageResult(Exception exception, IGCApiResult apiResult) {

		callback.onCompleted(exception, apiResult);
		context = null;
	}

	private void fetchNextPage() {
		// The request is only constructed, and its reference is not kept.
		@SuppressWarnings("unused")
		GetGeocacheLogsApi apiRequest = new GetGeocacheLogsApi(context, cacheCode, offset, pageCallback);
	}
}
