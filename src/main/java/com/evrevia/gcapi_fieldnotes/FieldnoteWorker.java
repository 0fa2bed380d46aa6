/*
 * Drains a static queue of pending field notes, each held as ContentValues, on a single daemon
 * thread and submits each one as a trackable log, a cache log with its images, or a benchmark log
 * with its images. Each entry is peeked and removed only once its outcome is known. Failed entries
 * go to failedQueue and are put back on the queue when the loop ends, ready for the next run. The
 * loop ends when the queue is empty, the device is offline, or stopFieldnoteWorker clears
 * keepThreadAlive, and the network observer restarts it when the state turns ONLINE. Progress is
 * reported as events on the app event bus.
 */
package com.evrevia.gcapi_fieldnotes;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import core.app.Settings;
import core.app.data.fieldnotes.FieldnoteStore;
import core.app.events.FieldnoteEvents;
import core.app.util.DateUtil;
import core.app.util.Prefs;
import core.app.util.Subject;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.gcapi_a_del.GCResult;
import com.evrevia.gcapi_common.LOG_STYLE;
import com.evrevia.gcapi_common.enums.LOG_TYPES;
import com.evrevia.network.NetworkStateSubject;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.StringUtils;

/**
 * A worker which takes all field notes from the queue and processes them via API calls. 
 */
public class FieldnoteWorker {
	
	/**
	 * The preference is read once when the class loads. Later changes have no effect unless this
	 * field is assigned again.
	 */
	public static boolean GLOBAL_ENABLE = Prefs.preferences.getBoolean(Settings.Keys.FIELDNOTE_WORKER_ENABLED, true);
	public static Subject.Observer<NetworkStateSubject.NetworkState> mNetworkStateObserver = aNetworkState -> {
		if (aNetworkState.equals(NetworkStateSubject.NetworkState.ONLINE)) {
			FieldnoteWorker.kickoffWorker();
		}
	};
	
	public static ConcurrentLinkedQueue<ContentValues> queue;
	public static Thread workerThread;
	
	static {
		// Runs once per class load, so the observer is registered a single time.
		MainApplication.networkStateSubject.addObserver(mNetworkStateObserver);
		queue = new ConcurrentLinkedQueue<>();
	}
	
	public static ConcurrentLinkedQueue<ContentValues> failedQueue = new ConcurrentLinkedQueue<>();
	public static boolean workerRunning = false;
	public static boolean keepThreadAlive = true;
	public static String DEFAULT_TB_LOG_MESSAGE = MainApplication.getAppContext().getString(R.string.fielnoteLogWorkerDefaultMsg);

	public static void kickoffWorker() {
		// While disabled, no thread is started and only a QueueChanged event is posted.
		if (!GLOBAL_ENABLE) {
			FieldnoteEvents.QueueChanged event = new FieldnoteEvents.QueueChanged();
			MainApplication.eventBus.post(event);
			return;
		}
		// A thread is created only if none exists or the last one has ended. keepThreadAlive is
		// reset first so that an earlier stop doesn't end the new thread at once. A running thread
		// re-checks the queue size on each pass, so entries added in the meantime are still picked
		// up.
		if (workerThread == null || !workerThread.isAlive()) {
			keepThreadAlive = true;
			workerThread = new Thread(workerRunnable, "FieldnoteWorker");
			workerThread.setDaemon(true);
			workerThread.start();
		} else {
			synchronized (workerThread) {
				workerThread.notify();
			}
		}
	}
	
	public static Runnable workerRunnable = () -> {
		workerRunning = true;
		FieldnoteEvents.WorkerStarted event3 = new FieldnoteEvents.WorkerStarted();
		MainApplication.eventBus.post(event3);
		
		// Both conditions are checked between entries, so a stop takes effect only after the
		// current entry has been handled.
		while (queue.size() > 0 && keepThreadAlive) {
			ConnectivityManager cm = (ConnectivityManager)MainApplication.getAppContext().getSystemService(Application.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			boolean online = netInfo != null && netInfo.isConnected();
			if (!online) {
				// Entries not yet handled stay in the queue, and the failed ones are merged back
				// after the loop.
				break;
			}

			// The entry is peeked rather than polled, so it stays at the head while it is
			// processed and the retry branch below can handle it again.
			ContentValues cv = queue.peek();
			try {
				LOG_TYPES logType = LOG_TYPES.getLogTypeByName(cv.getAsString("Type"));
				// These three types are trackable logs, with the Code column used as the trackable
				// code and no cache code.
				boolean isTBLog = LOG_TYPES.RETRIEVE_IT_FROM_A_CACHE.equals(logType) ||
								  LOG_TYPES.GRAB_IT_NOT_FROM_A_CACHE.equals(logType) ||
								  LOG_TYPES.DISCOVERED_IT.equals(logType);

				GCResult ia = null;
				if (isTBLog) {
					TrackableLogThreadableObject tl = new TrackableLogThreadableObject(LOG_TYPES.getLogTypeByName(cv.getAsString("Type")), null, DateUtil.parseDate(cv.getAsString("Date")), cv.getAsString("Code"), cv.getAsString("Comment"));
					ia = tl.execute();
				} else if (LOG_TYPES.LAB_ANSWER.equals(LOG_TYPES.getLogTypeByName(cv.getAsString("Type")))) {
					// A lab answer is counted as a success without any request, so it is only
					// marked done.
					ia = new GCResult("OK", "OK");
				} else if (cv.getAsString("Code").startsWith("GC")) {   // caches
					CacheLogThreadableObject cl = new CacheLogThreadableObject(LOG_TYPES.getLogTypeByName(cv.getAsString("Type")), cv.getAsString("Code"), DateUtil.parseDate(cv.getAsString("Date")), cv.getAsString("Comment"), LOG_STYLE.of(cv.getAsString("LogStyle")), cv.getAsInteger("Favorite") == 1, cv.getAsInteger("id"));
					ia = cl.execute();
					// Images are uploaded only after the log exists, using its reference code. The
					// images' own return values are ignored.
					if (ia.apiError.equals("OK")) {
						String logreferencecode = (String) ia.result;
						Cursor c = MainApplication.getAppContentResolver().query(GCDContentProvider.fieldNoteImagesUri, new String[] {"FileCaption", "FileName"}, "FnId = " + cv.getAsInteger("id"), null, null);
						try {
							if (c.moveToFirst()) {
								do {
									CacheImageLogThreadableObject image = new CacheImageLogThreadableObject(logreferencecode, c.getString(0),c.getString(1));
									image.execute();
								} while (c.moveToNext());
							}
						} finally {
							if (c != null) {
								c.close();
							}				
						}
					}
				} else {  // Benchmarks
					BenchmarkLogThreadableObject bmL = new BenchmarkLogThreadableObject(LOG_TYPES.getLogTypeByName(cv.getAsString("Type")), cv.getAsString("Code"), DateUtil.parseDate(cv.getAsString("Date")), cv.getAsString("Comment"));
					String logreferencecode = bmL.execute();
					if (logreferencecode != null) {
						ia = new GCResult("OK");
						Cursor c = MainApplication.getAppContentResolver().query(GCDContentProvider.fieldNoteImagesUri, new String[] {"FileCaption", "FileName"}, "FnId = " + cv.getAsLong("id"), null, null);
						try {
							if (c.moveToFirst()) {
								do {
									BenchmarkImageLogThreadableObject image = new BenchmarkImageLogThreadableObject(logreferencecode, c.getString(0), c.getString(1));
									image.execute();
								} while (c.moveToNext());
							}
						} finally {
							if (c != null) {
								c.close();
							}				
						}
					} else {
						ia = new GCResult("Error BM log failed");
					}
				}
				// This status puts the thread to sleep for 10 seconds and then retries the same
				// head entry, which was never removed.
				if (ia.apiError.startsWith("StatusCode = 140\n")) {
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
					}
					continue;
				}
				if (!ia.apiError.equals("OK")) {
					// remove() takes the head, which is cv, because only this thread removes
					// entries.
					failedQueue.add(queue.remove());
					FieldnoteEvents.QueueChanged event = new FieldnoteEvents.QueueChanged();
					MainApplication.eventBus.post(event);
					continue;
				}
				// The entry is removed before it is marked done. The inner catch then keeps a
				// failure in marking or in the trackable follow-ups from sending an already
				// submitted log to failedQueue.
				queue.remove();
				try {
					// If marking fails, the trackable follow-ups are skipped.
					FieldnoteStore.markFieldnoteDone(cv.getAsInteger("id"));
					String sDropped = cv.getAsString("Dropped");
					String sDipped = cv.getAsString("Dipped");
					try {
						if (StringUtils.isNotEmpty(sDipped)) {
							String s=sDipped;
							// The columns hold a bracketed comma list. For example "[TB1, TB2]"
							// becomes "TB1, TB2", and each code is logged as VISITED at this cache
							// with the default message.
							s=s.substring(1,s.length()-1).trim();   // Remove the first and last character
							if (StringUtils.isNotEmpty(s)) {
								for (String code : s.split(",")) {
									new TrackableLogThreadableObject(LOG_TYPES.VISITED, cv.getAsString("Code"), DateUtil.parseDate(cv.getAsString("Date")), code.trim() ,DEFAULT_TB_LOG_MESSAGE).execute();
								}
							}
						}
						if (StringUtils.isNotEmpty(sDropped)) {
							String s=sDropped;
							s=s.substring(1,s.length()-1).trim();
							if (StringUtils.isNotEmpty(s)) {
								for (String code : s.split(",")) {
									new TrackableLogThreadableObject(LOG_TYPES.DROPPED_OFF, cv.getAsString("Code"), DateUtil.parseDate(cv.getAsString("Date")), code.trim(), DEFAULT_TB_LOG_MESSAGE).execute();
								}
							}
						}
					} catch (Exception e) {
					}
				} catch (Exception e){
				}
				FieldnoteEvents.QueueChanged event = new FieldnoteEvents.QueueChanged();
				MainApplication.eventBus.post(event);
			} catch (Exception e) {
				// Any other exception moves the head entry to failedQueue without posting a
				// QueueChanged event.
				failedQueue.add(queue.remove());
			}
		}
		// Failed entries return to the queue to be retried on the next run, and failedQueue is
		// emptied.
		queue.addAll(failedQueue);
		failedQueue.clear();
		workerRunning = false;
		FieldnoteEvents.WorkerFinished event2 = new FieldnoteEvents.WorkerFinished();
		MainApplication.eventBus.post(event2);
	};
	
	/**
	 * Discards the in-memory queue and reloads it from the store's pending notes. It does not
	 * start the worker.
	 */
	public static void reInitFailedFNs() {
		queue.clear();
		queue.addAll(FieldnoteStore.getPendingFieldnotes());
		FieldnoteEvents.QueueChanged event = new FieldnoteEvents.QueueChanged();
		MainApplication.eventBus.post(event);
	}
	
	public static void stopFieldnoteWorker() {
		if (workerThread != null) {
			// The running loop sees the flag only after it finishes the entry it is working on.
			keepThreadAlive = false;
			synchronized (workerThread) {
				workerThread.notify();
			}
		}
	}
}
