/*
 * Refreshes stored caches against the web service, one batch of cache codes per request. A dialog
 * lets the user choose a full or light refresh. A ProgressTask then walks the batches on a
 * background thread. For each batch it starts a request and blocks on waitLock until a worker
 * thread has written the results through CacheStore and notified. Progress text and cancellation
 * are handled on the UI thread, and subclasses hook in through onRefreshStart and onRefreshDone.
 */
package com.evrevia.gcapi_new.sync;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.R;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.gcapi_new.GcApiRequest;
import com.evrevia.gcapi_new.GetGeocacheStatusApi;
import com.evrevia.gcapi_new.SearchForGeocachesRequest;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.interfaces.IGCApiResult;
import com.evrevia.gcapi_new.results.GetGeocacheStatusResult;
import com.evrevia.gcapi_new.results.SearchForGeocachesResult;
import com.evrevia.geocache.Geocache;
import com.evrevia.sync.ProgressTask;
import com.evrevia.util.Flag;
import com.evrevia.util.IntHolder;
import com.evrevia.util.json.JsonArray;

import java.util.ArrayList;
import java.util.Vector;

public class CacheRefresher {

	private Context context;
	/**
	 * Each Vector holds the cache codes for one request.
	 */
	private ArrayList<Vector<String>> cacheBatches;
	private String tableUri;
	/**
	 * Sum of all batch sizes, used as the Y in the "X of Y" progress text. Batches of 30 and 20
	 * give 50.
	 */
	protected int totalCount = 0;

	public CacheRefresher(Context context, ArrayList<Vector<String>> cacheBatches, String tableUri) {
		this.context = context;
		this.cacheBatches = cacheBatches;
		this.tableUri = tableUri;
	}

	public void showRefreshOptions(String title) {
		final String fullRefreshString = context.getString(R.string.refresh_full);
		String[] actionList = { fullRefreshString, context.getString(R.string.refresh_light) };
		new MaterialDialog.Builder(context)
				.items(actionList)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(final MaterialDialog materialDialog, final View view, final int i, final CharSequence charSequence) {
						// Any choice other than the full-refresh label counts as lite, so the
						// light item runs status-only updates.
						boolean isLiteVersion = (!charSequence.toString().equals(fullRefreshString));
						refreshCaches(isLiteVersion);
					}
				})
				.show();
	}

	/**
	 * Adds the batch sizes to totalCount, then runs the batches sequentially in a ProgressTask.
	 */
	private void refreshCaches(final boolean isLiteVersion) {

		for (Vector<String> v : cacheBatches)
		{
			totalCount += v.size();
		}

		new ProgressTask(context, "", true)
		{
			@Override
			protected void onPreExecute() { // here we're still on the UI thread
				super.onPreExecute();
				// The first message shows 1 of totalCount before any batch has finished.
				progressDialog.setMessage(context.getString(R.string.refreshing_caches_X_Y, 1, totalCount));
				onRefreshStart();
			}

			@Override
			protected void onProgressUpdate(Object... values) { // this runs on the UI thread too
				// Only the last published value is shown.
				progressDialog.setMessage(values[values.length - 1].toString());
			}

			@Override
			protected void onPostExecute(Object v) { // and this too
				super.onPostExecute(v);
				onRefreshDone(v);
			}

			GcApiRequest currentRequest = null;

			@Override
			protected void onCancelRequested() { // wakes up the thread waiting on waitLock
				doneFlag.setEnabled(true);
				if (currentRequest != null)
					currentRequest.cancel();
				synchronized (waitLock) {
					waitLock.notifyAll();
				}
			}

			// Checked after each batch. Once set, doInBackground returns null without starting the
			// next request.
			Flag doneFlag = new Flag(false);
			final Object waitLock = new Object(); // signaled when async stuff done

			@Override
			protected Object doInBackground(Object... params) {
				// Running count of codes handled so far. With batches of 30 and 20, the progress
				// reads 30 of 50, then 50 of 50.
				final IntHolder holder = new IntHolder(0);

				for (final Vector<String> batch : cacheBatches)
				{
					// The request is created while holding waitLock. The worker's notifyAll also
					// needs this lock, so it can only run after waitLock.wait() has released it,
					// and a notify cannot be lost even when the callback fires immediately. This
					// matters when a batch has no "GC" codes and the search callback runs
					// synchronously with a null result.
					synchronized (waitLock)
					{
						if (isLiteVersion)
							currentRequest = new GetGeocacheStatusApi(context, batch, new IGCApiCallback() {
								public void onCompleted(Exception e, IGCApiResult r) {
									holder.setCount(holder.getCount() + batch.size());
									publishProgress(context.getString(R.string.refreshing_caches_X_Y, holder.getCount(), totalCount));
									// A null or failed result becomes an empty array, so the
									// worker thread still runs and wakes the loop.
									final GetGeocacheStatusResult.GeocacheStatuses[] statuses = (r == null || !r.getStatus().isOK()) ? (new GetGeocacheStatusResult.GeocacheStatuses[0])
											: ((GetGeocacheStatusResult) r).GeocacheStatuses;
									// Statuses are written on a separate thread, and the loop
									// stays blocked until that write finishes and notifies.
									new Thread(new Runnable() {
										@Override
										public void run() {
											CacheStore.pushStatuses(tableUri, statuses);
											synchronized (waitLock) {
												waitLock.notifyAll();
											}
										}

									}).start();
								}
							});
						else
							currentRequest = new SearchForGeocachesRequest(context, batch, isLiteVersion, new IGCApiCallback() {
								public void onCompleted(Exception e, IGCApiResult r) {
									holder.setCount(holder.getCount() + batch.size());
									publishProgress(context.getString(R.string.refreshing_caches_X_Y, holder.getCount(), totalCount));
									// A null or non-OK result counts as an empty batch so the loop still
									// gets woken.
									final JsonArray geocaches = (r == null || !r.getStatus().isOK()) ? (new JsonArray()) : ((SearchForGeocachesResult) r).Geocaches;
									new Thread(new Runnable() {
										public void run()
										{
											for (int i = 0; i < geocaches.length(); i++)
												try {
													final String cacheCode = geocaches.getJsonObject(i).getString("Code");
													// Single quotes are doubled for the SQL literal, so
													// a code O'X becomes code='O''X'.
													final Geocache geocache = CacheStore.loadCache(tableUri, "code='" + String.valueOf(cacheCode).replace("'", "''") + "'");
													// The stored details, logs and waypoints are loaded
													// first, then the downloaded JSON is parsed over
													// them.
													CacheStore.loadDetails(geocache);
										            CacheStore.loadLogs(geocache);
										            CacheStore.loadWaypoints(geocache);
										            geocache.parseDetails(geocaches.getJsonObject(i));
										            geocache.clearIconCache();
												} catch (Exception ex) {
													ex.printStackTrace();
												}
											synchronized (waitLock) {
												waitLock.notifyAll();
											}
										}}).start();
								}
							});
						try {
							// An interrupt is ignored and counts the same as a normal wake-up.
							waitLock.wait();
						} catch (InterruptedException e1) {
						}
					}// sync
					if (doneFlag.getEnabled())
						return null;
				}
				return null;
			}

		}.execute((Object[]) null);
	}

	/**
	 * Called on the UI thread before the first batch. It is empty by default.
	 */
	protected void onRefreshStart() {
	}

	/**
	 * Called on the UI thread after the task finishes or returns early. It is empty by default.
	 */
	protected void onRefreshDone(Object v) {
	}

}
