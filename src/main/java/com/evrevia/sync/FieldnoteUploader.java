/*
 * Uploads queued field-note entries, held as ContentValues, to the remote service from a
 * background daemon thread and reports progress as event-bus events. addLog and reloadPending fill
 * a shared pending queue. addLog, a network change to ONLINE or a direct wakeWorker call starts a
 * new thread when none is alive. Each thread makes one pass: it sends the entry at the head of the
 * queue, routed by log type and code prefix, then removes it on success or parks it in a failed
 * queue, stopping early if the network drops. At the end the failed entries return to the pending
 * queue for a later pass.
 */
package com.evrevia.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrevia.MainApplication;
import com.evrevia.api.ApiResult;
import com.evrevia.api.LogEntryKind;
import com.evrevia.logtype.LogType;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.fieldnotes.FieldNoteStore;
import com.evrevia.event.CompoundFilter;
import com.evrevia.net.NetworkStateSubject.ConnectionState;
import com.evrevia.parcel.pending.ImageUpload;
import com.evrevia.parcel.pending.LogDraft;
import com.evrevia.parcel.pending.PendingLog;
import com.evrevia.parcel.pending.PendingSimpleLog;
import com.evrevia.parcel.pending.SyncImageUpload;
import com.evrevia.util.DateFormatter;
import com.evrevia.util.ObservableValue;

import java.text.ParseException;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.StringUtils;

public class FieldnoteUploader {
    private static boolean active = true;
    private static Thread worker;
    /**
     * Registered in the static initializer below, so the first use of the class subscribes it and
     * any switch to ONLINE restarts uploading.
     */
    private static ObservableValue.Observer<ConnectionState> networkListener = new ObservableValue.Observer<ConnectionState>() {
        @Override
        public void onChanged(ConnectionState connectionState) {
            if (connectionState.equals(ConnectionState.ONLINE)) {
                wakeWorker();
            }
        }
    };

    static {
        MainApplication.getInstance().addNetworkStateListener(networkListener);
    }

    /**
     * pendingLogs is read by the worker and refilled by callers; failedLogs only collects entries
     * during a pass and is emptied at its end, which is why pendingCount adds both.
     */
    private static ConcurrentLinkedQueue<ContentValues> pendingLogs = new ConcurrentLinkedQueue<>();
    private static ConcurrentLinkedQueue<ContentValues> failedLogs = new ConcurrentLinkedQueue<>();
    private final static Object lock = new Object();
    /**
     * True while a pass runs; deleteLog checks it before reloading the queue.
     */
    private static boolean uploading;
    private static Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            uploading = true;
            // Posted at the start of a pass; AllFilter follows each settled entry and AnyFilter
            // marks the end of the pass.
            MainApplication.postEventBus(new CompoundFilter.NoneFilter());

            // a single pass over the queue; the thread ends afterwards
            if (isActive()) {
                while (pendingLogs.size() > 0) {
                    if (!isNetworkConnected())
                        break;
                    // peek, not poll: the entry stays at the head until its outcome is known,
                    // which lets the status-140 branch retry it simply by looping again.
                    ContentValues values = pendingLogs.peek();
                    try {
                        ApiResult result;
                        // Discovery-type entries are sent as a PendingSimpleLog with null as its
                        // second argument; the others are routed by whether Code starts with GC.
                        if (LogType.isDiscovery(LogType.fromName(values
                                .getAsString("Type")))) {
                            result = new PendingSimpleLog(LogType.fromName(values
                                    .getAsString("Type")),
                                    null,
                                    DateFormatter.parseDateTime(values
                                            .getAsString("Date")),
                                    values.getAsString("Code"),
                                    values.getAsString("Comment")).submit();

                        } else if (!values.getAsString("Code").startsWith(
                                "GC")) {
                            // For codes without the GC prefix the entry is turned into log text
                            // locally; a non-null text counts as success and becomes the key for
                            // each attached image upload.
                            String logText = new LogDraft(LogType.fromName(values
                                    .getAsString("Type")),
                                    values.getAsString("Code"),
                                    DateFormatter.parseDateTime(values
                                            .getAsString("Date")),
                                    values.getAsString("Comment"))
                                    .buildLogText();
                            if (logText != null) {
                                result = new ApiResult("OK");
                                // Images are looked up in the field-note images table by this
                                // entry's id and uploaded one per row in cursor order.
                                Cursor cur = MainApplication.getAppContentResolver().query(
                                        GCDContentProvider.fieldNoteImagesUri,
                                        new String[]{"FileCaption",
                                                "FileName"},
                                        "FnId = "
                                                + values.getAsLong("id"),
                                        null, null);
                                try {
                                    if (cur.moveToFirst()) {
                                        do {
                                            new ImageUpload(logText, cur
                                                    .getString(0),
                                                    cur.getString(1))
                                                    .upload();
                                        } while (cur.moveToNext());
                                    }
                                } finally {
                                    if (cur != null) {
                                        cur.close();
                                    }
                                }

                            } else {
                                // A message other than OK sends the entry to the failed queue
                                // below.
                                result = new ApiResult("Error BM log failed");
                            }
                        } else {
                            // GC-prefixed codes are submitted as full logs including log style,
                            // favourite flag (stored as 1) and id; on OK the returned data is the
                            // log id that each image is attached to.
                            PendingLog pendingLog = new PendingLog(LogType.fromName(values
                                    .getAsString("Type")),
                                    values.getAsString("Code"),
                                    DateFormatter.parseDateTime(values
                                            .getAsString("Date")),
                                    values.getAsString("Comment"),
                                    LogEntryKind.valueOf(values
                                            .getAsString("LogStyle")),
                                    values.getAsInteger("Favorite") == 1,
                                    values.getAsInteger("id"));
                            result = pendingLog.submit();
                            if (result.message.equals("OK")) {
                                String logId = (String) result.data;
                                Cursor cur = MainApplication.getAppContentResolver().query(
                                        GCDContentProvider.fieldNoteImagesUri,
                                        new String[]{"FileCaption", "FileName"},
                                        "FnId = " + values.getAsInteger("id"), null, null);
                                try {
                                    if (cur.moveToFirst()) {
                                        do {
                                            new SyncImageUpload(logId, cur.getString(0), cur.getString(1)).uploadImage();
                                        } while (cur.moveToNext());
                                    }
                                } finally {
                                    if (cur != null) {
                                        cur.close();
                                    }
                                }

                            }
                        }
                        // A result starting with StatusCode = 140 leaves the entry in place and
                        // sleeps 10 seconds, so the loop resends the same entry; any other result
                        // settles it.
                        if (result.message.startsWith("StatusCode = 140\n")) {
                            // wait, then retry the same entry
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException ignored) {
                            }
                        } else {
                            // Only an OK result removes the entry and marks it submitted in the
                            // store before the extra visit and drop-off logs are sent.
                            if (result.message.equals("OK")) {
                                pendingLogs.remove();
                                FieldNoteStore.markSubmitted(values.getAsInteger("id"));
                                String dropped = values.getAsString("Dropped");
                                String dipped = values.getAsString("Dipped");

                                // Dipped and Dropped hold a delimited list: the first and last
                                // characters are stripped and the rest split on commas, so [A, B]
                                // yields one log each for A and B, and [] yields none.
                                if (StringUtils.isNotEmpty(dipped)) {
                                    dipped = dipped.substring(1,
                                            dipped.length() - 1).trim();
                                    if (StringUtils.isNotEmpty(dipped))
                                        for (String d : dipped.split(",")) {
                                            new PendingSimpleLog(LogType.VISITED,
                                                    values.getAsString("Code"),
                                                    DateFormatter.parseDateTime(values
                                                            .getAsString("Date")),
                                                    d.trim(), null).submit();
                                        }
                                }
                                if (StringUtils.isNotEmpty(dropped)) {
                                    dropped = dropped.substring(1,
                                            dropped.length() - 1).trim();
                                    if (StringUtils.isNotEmpty(dropped))
                                        for (String d : dropped.split(",")) {
                                            new PendingSimpleLog(
                                                    LogType.DROPPED_OFF,
                                                    values.getAsString("Code"),
                                                    DateFormatter.parseDateTime(values
                                                            .getAsString("Date")),
                                                    d.trim(), null)
                                                    .submit();
                                        }
                                }

                            } else {
                                // Any result that is neither OK nor status 140 parks the entry so
                                // the rest of the queue can proceed; it returns to pendingLogs
                                // once the pass ends.
                                failedLogs.add(pendingLogs.remove());
                            }
                            MainApplication.postEventBus(new CompoundFilter.AllFilter());

                        }
                    } catch (ParseException e) {
                        // unparsable date: the entry is parked with the failed entries
                        failedLogs.add(pendingLogs.remove());
                    }
                }
            }
            // move failed logs back into the pending queue
            pendingLogs.addAll(failedLogs);
            // Failed entries have just been appended behind any left unsent, so a later pass
            // retries them; this thread then ends and nothing runs again until the next wake-up.
            failedLogs.clear();
            uploading = false;
            MainApplication.postEventBus(new CompoundFilter.AnyFilter());

        }

    };

    private static boolean isActive() {
        return active;
    }

    private static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) MainApplication
                .getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Each call creates and starts a new daemon thread that performs one pass over the queues.
     */
    public static void startWorker() {
        active = true;
        worker = new Thread(uploadTask, "FieldnoteWorker");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Clearing active only affects a pass that has not yet reached its isActive check; a pass
     * already inside its loop continues.
     */
    public static void stopWorker() {
        if (worker != null) {
            active = false;
            synchronized (worker) {
                worker.notify();
            }
        }
    }

    /**
     * Entries are read by the upload pass for Type, Code, Date, Comment and id, for GC codes also
     * LogStyle and Favorite, plus optional Dipped and Dropped lists.
     */
    public static void addLog(ContentValues value) {
        pendingLogs.add(value);
        MainApplication.postEventBus(new CompoundFilter.AllFilter());

        wakeWorker();
    }

    public static void wakeWorker() {
        // A live thread is notified on its own monitor; once the previous thread has finished,
        // which happens after every pass, a new one is started.
        if (worker == null || worker.isAlive() == false) {
            startWorker();
        } else {
            synchronized (worker) {
                worker.notify();
            }
        }
    }

    public static void deleteLog(long id) {
        // Refused during a pass because reloadPending clears and refills the queue the worker is
        // reading.
        if (isUploading())
            return;
        MainApplication.getAppContentResolver().delete(GCDContentProvider.fieldNotesUri,
                "_id = " + id, null);
        reloadPending();

    }

    public static int pendingCount() {
        // Counts both queues, so entries parked during the current pass are still included.
        return pendingLogs.size() + failedLogs.size();
    }

    public static boolean isUploading() {
        return uploading;
    }

    public static void reloadPending() {
        // Clears first so entries already queued are not duplicated by the reload.
        pendingLogs.clear();
        pendingLogs.addAll(FieldNoteStore.getUnsubmitted());
        MainApplication.postEventBus(new CompoundFilter.AllFilter());
    }
}
