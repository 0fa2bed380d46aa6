/*
 * Runs one file download at a time on the IntentService worker thread and reports progress through
 * a single ongoing notification and local broadcasts. start sets a static running flag under lock
 * and queues a download intent. onHandleIntent builds an HttpRequest that writes to an
 * intermediate "-evrevia" file, renames it to the destination, and, when the name ends in "zip",
 * extracts every entry ending in "map" next to it before deleting the archive. cancel sends a
 * second intent, which onStart intercepts to cancel the current task instead of queueing it. At
 * the end of each download, running and task are cleared together under the same lock so the next
 * start is accepted.
 */
package com.evrevia.net;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.nispok.snackbar.SnackbarManager;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.activity.MapsManagerActivity;
import com.evrevia.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DownloadService extends IntentService {
    /**
     * Static so that start can refuse a second download before any service instance exists; it is
     * set in start and cleared only at the end of the download branch of onHandleIntent.
     */
    private static boolean running = false;
    /**
     * Guards running and checking-and-setting of task, which onStart reads on the main thread
     * while onHandleIntent assigns and clears it on the worker thread.
     */
    private static final Object lock = new Object();

    /**
     * Null whenever no download is in progress, so a cancel that arrives between downloads does
     * nothing.
     */
    private HttpRequest.AsyncRequest<File> task = null;

    public DownloadService() {
        super("DownloadService");
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * Testing and setting the flag under lock means two callers can't both queue a download; the
     * loser gets false and nothing is sent.
     */
    public static boolean start(final Context context, final String url, final String destinationFilePath) {
        synchronized (lock) {
            if (!running) {
                running = true;
                Intent intent = new Intent(context, DownloadService.class);
                intent.setAction("com.evrevia.action.downloadfile_randomname58246723423");
                intent.putExtra("com.evrevia.extra.url_randomname503257", url);
                intent.putExtra("com.evrevia.extra.dest_randomname610231", destinationFilePath);
                context.startService(intent);
                return true;
            }
        }
        return false;
    }

    public static void cancel(final Context context) {
        // Delivered through startService so it reaches onStart on the main thread while
        // onHandleIntent is still busy with the download.
        Intent i = new Intent(context, DownloadService.class);
        i.setAction("com.evrevia.action.canceldownload_randomname9124703243");
        context.startService(i);
        // Removes the progress notification right away instead of waiting for the worker to notice
        // the cancellation.
        NotificationHelper.cancelNotification(context);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Cancel intents are handled here and never passed to super, so they don't wait in the
        // queue behind the running download.
        if (intent.getAction().equals("com.evrevia.action.canceldownload_randomname9124703243")) {
            synchronized (lock) {
                if (this.task != null)
                    this.task.cancel();
            }
        } else {
            super.onStart(intent, startId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the progress notification id 4097 is removed, so a result notification posted by
        // showResult under 4098 stays visible.
        NotificationHelper.cancelNotification(this);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.evrevia.action.downloadfile_randomname58246723423".equals(action)) {
                final String url = intent.getStringExtra("com.evrevia.extra.url_randomname503257");
                final String dest = intent.getStringExtra("com.evrevia.extra.dest_randomname610231");
                // Data goes to dest plus "-evrevia" and is renamed onto dest only after
                // task.result() returns, so dest is never written in place by the request.
                final String downloadFileName = dest + "-evrevia";
                final File destFile = new File(dest);

                // Notification title is the file name without its extension
                String notTitle;
                // For "berlin.map" the title is "berlin"; for ".map" lastIndexOf is 0, so the
                // whole name is kept instead of an empty title.
                if (destFile.getName().lastIndexOf(".") > 0)
                    notTitle = destFile.getName().substring(0, destFile.getName().lastIndexOf("."));
                else
                    notTitle = destFile.getName();
                // A final copy is needed because the anonymous listener below captures it.
                final String notTitle2 = notTitle;

                broadcastStatus("DOWNLOAD_STATUS_STARTED");
                // A progress of -1 makes showProgress draw an indeterminate bar until the first
                // percentage arrives.
                NotificationHelper.showProgress(getApplicationContext(), notTitle2, -1);
                // Assigned under lock so that onStart sees either null or the complete request
                // object.
                synchronized (lock) {
                    this.task = new HttpRequest()
                            .setUrl(url)
                            .disableCache()
                            .setProgressListener(new ProgressListener() {
                                int lastPercent = -1;
                                long lastUpdate = -1;

                                @Override
                                public void onProgress(long processed, long total, boolean done) {

                                    // For example, 512 of 2048 bytes processed gives 25.
                                    int percentComplete = (int) (processed * 100 / total);
                                    long now = System.currentTimeMillis();

                                    // Updates go out at most once per second and only when the
                                    // percentage changed, so 25 followed by 26 within 400 ms is
                                    // skipped.
                                    if (percentComplete != lastPercent && now > lastUpdate + 1000) {
                                        lastPercent = percentComplete;
                                        lastUpdate = now;
                                        NotificationHelper.showProgress(getApplicationContext(), notTitle2, percentComplete);
                                        broadcastStatus("DOWNLOAD_STATUS_UPDATE");
                                    }
                                }
                            })
                            .newFileRequest(new File(downloadFileName));
                }

                // Rename failures, zip errors and a cancelled request all end in the catch block
                // below.
                try {
                    //Download is good
                    //Rename downloaded file to its destination
                    if (!task.result().renameTo(destFile))
                        throw new RuntimeException("File could not be renamed after download!");

                    // Matching is case-insensitive and needs no dot, so "MAP.ZIP" counts as an
                    // archive.
                    if (destFile.getName().toLowerCase(Locale.US).endsWith("zip")) {
                        ZipFile z = new ZipFile(destFile);
                        Enumeration<? extends ZipEntry> entries = z.entries();
                        boolean mapFound = false;
                        while (entries.hasMoreElements()) {
                            ZipEntry e = entries.nextElement();
                            // Only the last path segment of the entry name is kept, and it is
                            // capitalized after whitespace and after '-', so
                            // "maps/berlin-mitte.map" becomes "Berlin-Mitte.map" in the archive's
                            // directory.
                            if (e.getName().toLowerCase(Locale.US).endsWith("map")) {
                                File f = new File(e.getName());
                                f = new File(destFile.getParentFile(),
                                        org.apache.commons.lang3.text.WordUtils.capitalize(org.apache.commons.lang3.text.WordUtils.capitalize(f.getName()), '-'));
                                IoUtils.copyStream(z.getInputStream(e), new FileOutputStream(f));
                                mapFound = true;
                            }
                        }
                        z.close();
                        // If the archive can't be removed now, it is scheduled for deletion when
                        // the VM exits.
                        if (!destFile.delete()) {
                            destFile.deleteOnExit();
                        }
                        // This is checked after the archive is already deleted, so an archive
                        // without a map leaves no file behind.
                        if (!mapFound)
                            throw new RuntimeException("Zip did not contain map!");
                    }

                    NotificationHelper.showResult(getApplicationContext(), getString(R.string.download_completed), notTitle);
                } catch (Exception e) {
                    // A cancelled download removes the notification and the intermediate file, so
                    // it shows no error; any other failure shows the error result.
                    if (task.isCanceled()) {
                        NotificationHelper.cancelNotification(getApplicationContext());
                        final File f = new File(downloadFileName);
                        if (!f.delete()) {
                            f.deleteOnExit();
                        }
                    } else {
                        NotificationHelper.showResult(getApplicationContext(), getString(R.string.error_downloading_map), notTitle);
                    }
                }

                // Sent in every outcome, before running is cleared.
                broadcastStatus("DOWNLOAD_STATUS_DONE");
                // Both are cleared together so that a later start is accepted and a late cancel
                // finds no task.
                synchronized (lock) {
                    this.task = null;
                    running = false;
                }
            }
        }
    }



    /**
     * Tapping the progress notification reorders MapsManagerActivity to the front with status
     * DOWNLOAD_STATUS_CANCEL_REQUEST.
     */
    private static Intent buildActivityIntent() {
        return new Intent(MainApplication.getAppContext(), MapsManagerActivity.class)
                .setAction("com.evrevia.action.download_status_changed")
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                .putExtra("com.evrevia.extra.download_status", "DOWNLOAD_STATUS_CANCEL_REQUEST");
    }

    private static Intent buildStatusIntent(String status) {
        // The intent names the receiver class but is sent through LocalBroadcastManager by
        // broadcastStatus.
        return new Intent(MainApplication.getAppContext(), DownloadNotificationClickBroadcastReceiver.class).setAction("com.evrevia.action.download_status_changed").putExtra("com.evrevia.extra.download_status", status);
    }

    private void broadcastStatus(String status) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(buildStatusIntent(status));
    }

    public static class DownloadNotificationClickBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-sends whatever it receives on the local broadcast bus of the given context.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    private static class NotificationHelper {
        /**
         * Keeps the notification time at the start of the download across progress updates;
         * cancelNotification and showResult set it back to -1 so the next download stamps a new
         * time.
         */
        private static long startTime = -1;

        public static void showProgress(final Context context, final String title, final int progress) {
            if (startTime < 0) {
                startTime = System.currentTimeMillis();
            }

            // Request code 0 and flags 0 are used every time.
            PendingIntent pi = PendingIntent.getActivity(context, 0, buildActivityIntent(), 0);

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_download)
                .setContentTitle(title)
                .setContentText(context.getString(R.string.evrevia_map_download))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setTicker(context.getString(R.string.downloading_X, title))
                .setProgress(100, progress<0 ? 0 : progress, progress<0)
                .setWhen(startTime)
                .setContentIntent(pi)
                .setOngoing(true)
                .setLights(0x8800FF00, 800, 800)
                .setAutoCancel(false);
            // Notification channels exist only from Android O, so the channel id is set only
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                builder.setChannelId(context.getString(R.string.download_channel_name));

            NotificationManagerCompat.from(context).notify(
                4097,
                builder.build()
            );
        }

        public static void cancelNotification(final Context context) {
            NotificationManagerCompat.from(context).cancel(4097);
            startTime = -1;
        }

        public static void showResult(final Context context, final String title, final String message) {
            startTime = -1;

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_download)
                .setContentTitle( title)
                .setContentText( message)
                .setTicker(title)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(context,0,new Intent(),0))
                .setAutoCancel(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                builder.setChannelId(context.getString(R.string.download_channel_name));

            // The progress notification is removed before the result is posted under its own id
            // 4098.
            NotificationManagerCompat.from(context).cancel(4097);
            NotificationManagerCompat.from(context).notify(
                4098,
                builder.build()
            );

            // Any exception from the Snackbar dismissal is ignored so it can't affect the result
            // notification.
            try {
                SnackbarManager.dismiss();
            } catch (Exception e) {}
        }
    }
}
