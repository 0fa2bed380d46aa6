/*
 * Records location fixes as a track made of numbered segments. Each segment is marked near or far
 * by whether consecutive fixes moved more than 50 per elapsed second, as measured by
 * GeoPoint.sphericalDistance. All track state is static: loadSegments restores segments from
 * TrackDatabase, sorts them by sequence and registers the single instance as a location listener.
 * onChanged then thins, classifies and appends each accepted fix, trims the oldest points beyond
 * maxPoints and posts events. onChanged, reset and newSegment lock on currentSegment. Preference
 * listeners keep maxPoints, thinFactor and recordEnabled current, and TrackingService shows or
 * removes the ongoing notification for foreground tracking.
 */
package com.evrevia.vtm.layer.track;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.annimon.stream.Stream;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.contentprovider.track.TrackDatabase;
import com.evrevia.event.TrackPointEvent;
import com.evrevia.event.TrackSegmentEvent;
import com.evrevia.util.DateFormatter;
import com.evrevia.util.ObservableValue;
import com.evrevia.util.Position;
import com.evrevia.util.PreferenceMigrator;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.oscim.core.GeoPoint;

public class Tracker implements ObservableValue.Observer<Location> {

    /**
     * isFar is the class of the current segment. segmentStarted stays false until a segment has
     * first been filed as near or far.
     */
    public static boolean isFar;
    public static boolean segmentStarted;
    /**
     * The previous accepted fix and its point, used to time and measure the next fix.
     */
    public static Location lastLocation;
    public static GeoPoint lastPoint;
    /**
     * These are read once at class load. recordEnabled is then refreshed by a preference listener,
     * and foregroundEnabled changes through setForegroundTracking.
     */
    public static boolean recordEnabled = PreferenceMigrator.getPrefs().getBoolean(PrefKeys.trackRecordKey, false);
    public static boolean accuracyFilterEnabled = PreferenceMigrator.getPrefs().getBoolean(PrefKeys.trackAccuracyFilterKey, false);
    public static boolean foregroundEnabled = PreferenceMigrator.getPrefs().getBoolean(PrefKeys.trackForegroundKey, false);
    /**
     * nearSegments and farSegments split the segments by class, while allSegments holds both.
     * allSegments is kept sorted by sequence, so index 0 is the oldest segment when trimming.
     */
    public static ArrayList<Segment> nearSegments = new ArrayList<>();
    public static ArrayList<Segment> farSegments = new ArrayList<>();
    public static ArrayList<Segment> allSegments = new ArrayList<>();
    /**
     * The segment that receives new points; it is also the lock object for track changes.
     */
    public static Segment currentSegment = new Segment(0);
    /**
     * The total point count across segments, updated on every add and remove. trimPoints holds it
     * at or below maxPoints.
     */
    public static int pointCount = 0;
    public static int maxPoints = PreferenceMigrator.getPrefs().getInt(PrefKeys.trackMaxPointsKey, 1200);
    /**
     * The number of fixes that replace the previous point before one is kept. It is 0 until its
     * preference changes, and the listener's default is then 3.
     */
    public static int thinFactor = 0;
    public static Tracker instance;
    /**
     * Counts replacements since the last kept point and is compared against thinFactor.
     */
    public int skipped = 0;
    /**
     * SharedPreferences holds its change listeners weakly, so the registered ones are kept here.
     */
    private static final ArrayList<SharedPreferences.OnSharedPreferenceChangeListener> prefListeners = new ArrayList<>();

    static {
        // The listeners are registered during class loading, so preference changes update these
        // static limits from then on.
        observePref(PrefKeys.trackMaxPointsKey, key -> maxPoints = PreferenceMigrator.getPrefs().getInt(key, 1200));
        observePref(PrefKeys.trackThinFactorKey, key -> thinFactor = PreferenceMigrator.getPrefs().getInt(key, 3));
        observePref(PrefKeys.trackRecordKey, key -> recordEnabled = PreferenceMigrator.getPrefs().getBoolean(key, false));
        instance = new Tracker();
        lastLocation = null;
        lastPoint = null;

    }

    /**
     * Calls onChange with the key each time the preference under that key changes.
     */
    private static void observePref(final String prefKey, final ObservableValue.Observer<String> onChange) {
        // SharedPreferences notifies for every key, so the listener forwards only changes to
        // prefKey.
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> {
            if (prefKey.equals(key))
                onChange.onChanged(key);
        };
        prefListeners.add(listener);
        PreferenceMigrator.getPrefs().registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Restores near and far segments from the database and resumes the segment named by the
     * LastTrackInfo row: FAR picks the last far segment and any other value the last near one. If
     * there is no row or the query fails, nothing is resumed. The lists are then merged into
     * allSegments, sorted and counted, and the tracker starts listening for locations.
     */
    public static void loadSegments() {
        nearSegments = TrackDatabase.getNearSegments();
        farSegments = TrackDatabase.getFarSegments();
        Cursor cursor = null;
        SQLiteDatabase db = TrackDatabase.getHelper().getWritableDatabase();
        Boolean last = null;
        try {
            cursor = db.query("SELECT info FROM LastTrackInfo");
            // Only the first row is read.
            if (cursor.moveToFirst()) {
                last = cursor.getString(0).equals("FAR") ? true : false;
            }
        } catch (Exception e) {
            // no previous track state to resume
            last = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        if (last != null) {
            if (last) {
                if (farSegments.size() > 0)
                    currentSegment = farSegments.get(farSegments.size() - 1);
            } else if (nearSegments.size() > 0)
                currentSegment = nearSegments.get(nearSegments.size() - 1);

            // lastPoint resumes from the segment's final point, so the next fix is measured
            // against it.
            if (currentSegment.points.size() > 0) {
                lastPoint = currentSegment.points.get(currentSegment.points.size() - 1);
            }
            segmentStarted = true;
            isFar = last;
        }

        allSegments.addAll(nearSegments);
        allSegments.addAll(farSegments);
        Collections.sort(allSegments, SegmentComparator.INSTANCE);
        // Sums the point counts; for example, segments of 3 and 5 points give a pointCount of 8.
        pointCount = Stream.of(allSegments).map(x -> x.points.size()).reduce(0, (x, y) -> x + y);
        MainApplication.getInstance().addLocationListener(instance);
    }

    /**
     * Clears every segment list and the current segment in place, then rebuilds the database
     * through the helper's onCreate. The current segment object is kept with its sequence reset to
     * 0, so it serves as the first segment of the new track.
     */
    public static void reset() {
        synchronized (currentSegment) {
            allSegments.clear();
            nearSegments.clear();
            farSegments.clear();
            currentSegment.points.clear();
            currentSegment.sequence = 0;
            segmentStarted = false;
            pointCount = 0;
            TrackDatabase.getHelper().onCreate(TrackDatabase.getHelper().getWritableDatabase());
        }

    }

    /**
     * Saves the flag in preferences and sends the start or stop action to TrackingService. While
     * the flag is on, onChanged also refreshes the notification.
     */
    public static void setForegroundTracking(boolean enabled) {
        foregroundEnabled = enabled;
        PreferenceMigrator.getPrefs().edit().putBoolean(PrefKeys.trackForegroundKey, foregroundEnabled).apply();

        if (enabled)
            MainApplication.getAppContext().startService(new Intent(MainApplication.getAppContext(), TrackingService.class)
                    .setAction(TrackingService.ACTION_START_FOREGROUND));
        else
            MainApplication.getAppContext().startService(new Intent(MainApplication.getAppContext(), TrackingService.class)
                    .setAction(TrackingService.ACTION_STOP_FOREGROUND));
    }

    @Override
    public void onChanged(Location l) {
        // A fix is kept only while recording is on and, when the accuracy filter is on, accuracy is
        // under 50. A fix at exactly 0,0 is dropped.
        if (!recordEnabled || (accuracyFilterEnabled && !(l.getAccuracy() < 50)) || (l.getLatitude() == 0 && l.getLongitude() == 0)) {
            return;
        }
        synchronized (currentSegment) {
            // thin the track by replacing the last point until thinFactor points were skipped
            if (currentSegment.points.size() > 1)
                if (skipped++ < thinFactor) {
                    pointCount--;
                    currentSegment.points.remove(currentSegment.points.size() - 1);
                } else skipped = 0;
            GeoPoint point = new GeoPoint(l.getLatitude(), l.getLongitude());
            // The very first fix has nothing to compare with, so it goes into currentSegment
            // unclassified; the segment joins a list on the next fix.
            if (lastPoint != null) {
                double distance = lastPoint.sphericalDistance(point);
                // Elapsed nanoseconds divided by 10^9 gives seconds, floored at 1. Fixes 1 s
                // apart count as far only when the distance exceeds 50.
                int seconds = Math.max(1, lastLocation != null ? (int) ((l.getElapsedRealtimeNanos() - lastLocation.getElapsedRealtimeNanos()) / 1000 / 1000 / 1000) : 1);
                // Example: fixes 10 s apart count as far only when more than 500 apart.
                if (distance > 50 * Math.max(1, seconds))
                {
                    // The first classified fix files the current segment as far. A switch from
                    // near to far starts a new segment whose sequence equals the current segment
                    // count.
                    if (!segmentStarted) {
                        farSegments.add(currentSegment);
                        allSegments.add(currentSegment);
                        Collections.sort(allSegments, SegmentComparator.INSTANCE);
                        TrackSegmentEvent e = new TrackSegmentEvent(true);
                        MainApplication.postEventBus(e);
                        segmentStarted = true;
                    } else if (!isFar) {
                        // newSegment replaces currentSegment before the allSegments add runs, so
                        // the new segment is the one added. It begins with lastPoint, so the two
                        // segments join. Example: 2 near and 1 far segment give the new one
                        // sequence 3.
                        farSegments.add(newSegment(nearSegments.size() + farSegments.size()));
                        allSegments.add(currentSegment);
                        Collections.sort(allSegments, SegmentComparator.INSTANCE);
                        TrackSegmentEvent e = new TrackSegmentEvent(true);
                        MainApplication.postEventBus(e);
                    }
                    // While the track stays far, fixes keep going into the same segment.
                    isFar = true;
                } else {
                    if (!segmentStarted) {
                        nearSegments.add(currentSegment);
                        allSegments.add(currentSegment);
                        Collections.sort(allSegments, SegmentComparator.INSTANCE);
                        TrackSegmentEvent e = new TrackSegmentEvent(false);
                        MainApplication.postEventBus(e);
                        segmentStarted = true;
                    } else if (isFar) {
                        // This mirrors the far branch: a switch from far to near opens a near
                        // segment that begins at lastPoint.
                        nearSegments.add(newSegment(nearSegments.size() + farSegments.size()));
                        allSegments.add(currentSegment);
                        Collections.sort(allSegments, SegmentComparator.INSTANCE);
                        TrackSegmentEvent e = new TrackSegmentEvent(false);
                        MainApplication.postEventBus(e);
                    }
                    isFar = false;
                }
            }
            pointCount++;
            currentSegment.points.add(point);
            // Trimming after the add keeps pointCount from staying above maxPoints.
            trimPoints();

            lastPoint = point;
            lastLocation = l;

            // Reposts notification 4100, the same id TrackingService passes to startForeground, so
            // the ongoing text shows the new count and position.
            if (foregroundEnabled) {
                Context cxt = MainApplication.getAppContext();
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(cxt);
                notificationManager.notify(4100, buildNotification().build());
            }
        }

        // Posted outside the lock, once for every accepted fix.
        TrackPointEvent e = new TrackPointEvent();
        MainApplication.postEventBus(e);

    }

    /**
     * Builds the ongoing recording notification, which shows pointCount / maxPoints, the last
     * point or an unknown-location text, and the current time. Both its button and its tap intent
     * send ACTION_PAUSE_TRACKING to TrackingService, which turns foreground tracking off.
     */
    public static NotificationCompat.Builder buildNotification() {
        Intent intent = new Intent(MainApplication.getAppContext(), TrackingService.class);
        intent.setAction(TrackingService.ACTION_PAUSE_TRACKING);
        PendingIntent pintent = PendingIntent.getService(MainApplication.getAppContext(), 0, intent, 0);
        NotificationCompat.Action action = new NotificationCompat.Action(
                android.R.drawable.ic_media_pause,
                "Pause",
                pintent);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(MainApplication.getAppContext(), null);
        notification.setContentTitle(MainApplication.getAppContext().getString(R.string.track_recording));
        notification.setContentText(pointCount + " / " + maxPoints
                + ": "
                + (lastPoint != null ? new Position(lastPoint).toString() : MainApplication.getAppContext().getString(R.string.unknown_location))
                + " @ "
                + DateFormatter.formatMediumTime(new Date()));
        notification.setOngoing(true);
        notification.setSmallIcon(R.drawable.ic_stat_loc_gps);
        notification.setDefaults(Notification.DEFAULT_ALL);
        notification.setColor(ContextCompat.getColor(MainApplication.getAppContext(), R.color.notification_color));
        notification.setCategory(NotificationCompat.CATEGORY_SERVICE);
        notification.setPriority(NotificationCompat.PRIORITY_MAX);
        notification.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        notification.setChannelId(MainApplication.getAppContext().getString(R.string.download_channel_name));

        notification.addAction(action);

        notification.setContentIntent(pintent);
        // Alerting only once keeps the updates made on every fix from repeating the DEFAULT_ALL
        // sound and vibration.
        notification.setOnlyAlertOnce(true);
        notification.setAutoCancel(false);
        return notification;
    }


    public static boolean isPaused() {
        return false;
    }


    /**
     * Removes points from the front of allSegments[0], the lowest sequence, until pointCount is
     * back at maxPoints. When that segment becomes empty it is removed from all three lists, and
     * the remaining segments have their sequences lowered by one. Example: with maxPoints 1200 and
     * pointCount 1201, one point is removed; if it was segment 0's last point, segment 1 becomes
     * segment 0.
     */
    public final void trimPoints() {
        while (pointCount > maxPoints) {
            pointCount--;
            Segment s = allSegments.get(0);
            s.points.remove(0);
            if (allSegments.get(0).points.size() == 0) {
                Segment ss = allSegments.remove(0);
                nearSegments.remove(ss);
                farSegments.remove(ss);
                // shift the sequence of the remaining segments down
                Stream<Segment> remaining = Stream.of(allSegments);
                while (remaining.iterator().hasNext())
                    decrementSequence((Segment) remaining.iterator().next());
            }
        }
    }

    public static void decrementSequence(Segment x) {
        x.sequence--;
    }


    /**
     * Replaces currentSegment with an empty segment of the given sequence and seeds it with
     * lastPoint, counting that point in pointCount, so consecutive segments share their boundary
     * point.
     */
    public final Segment newSegment(int seq) {
        synchronized (currentSegment) {
            currentSegment = new Segment(seq);
            if (lastPoint != null) {
                currentSegment.points.add(lastPoint);
                pointCount++;
            }
            return currentSegment;
        }
    }


    /**
     * A numbered run of points. sequence orders segments in allSegments and is lowered by
     * trimPoints when an earlier segment disappears.
     */
    public static class Segment {

        public int sequence;
        public ArrayList<GeoPoint> points;

        public Segment(int sequence) {

            this.sequence = sequence;
            this.points = new ArrayList<GeoPoint>();
        }

    }


    /**
     * A started service that handles three actions. Start puts it in the foreground with
     * notification 4100. Stop leaves the foreground, stops the service and cancels its
     * notifications. Pause calls setForegroundTracking(false), which sends the stop action back to
     * this service.
     */
    public static class TrackingService extends Service {

        public static final String ACTION_START_FOREGROUND = "com.evrevia.action.track_start_foreground";
        public static final String ACTION_STOP_FOREGROUND = "com.evrevia.action.track_stop_foreground";
        public static final String ACTION_PAUSE_TRACKING = "com.evrevia.action.track_pause";

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // A null intent is passed to the default handling without reading an action.
            if (intent == null)
                return super.onStartCommand(intent, flags, startId);
            String action = intent.getAction();
            if (action.equals(ACTION_START_FOREGROUND)) {
                startForeground(4100, Tracker.buildNotification().build());

                Toast.makeText(getApplicationContext(), "Foreground service is started.", Toast.LENGTH_LONG).show();
            } else if (action.equals(ACTION_STOP_FOREGROUND)) {

                stopForeground(true);
                stopSelf();
                Context cxt = MainApplication.getAppContext();
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(cxt);
                notificationManager.cancel(4100);

                cxt = MainApplication.getAppContext();
                notificationManager = NotificationManagerCompat.from(cxt);
                // cancelAll removes every notification the app has posted, not only 4100.
                notificationManager.cancelAll();

                Toast.makeText(getApplicationContext(), "Foreground service is stopped.", Toast.LENGTH_LONG).show();
            } else if (action.equals(ACTION_PAUSE_TRACKING)) {
                Tracker.setForegroundTracking(false);
            }
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            // The service cannot be bound; it is driven only by started intents.
            return null;
        }
    }

    /**
     * An IntentService that turns foreground tracking off for every intent, on its worker thread.
     */
    public static class DisableTrackingService extends IntentService {

        public DisableTrackingService() {
            super("DisableTrackingService");
        }

        @Override
        public void onHandleIntent(Intent intent) {
            Tracker.setForegroundTracking(false);

        }
    }

    /**
     * Orders segments by ascending sequence; equal sequences compare as 0.
     */
    private static class SegmentComparator implements Comparator<Segment> {

        public static SegmentComparator INSTANCE = new SegmentComparator();

        @Override
        public int compare(Segment left, Segment right) {
            return left.sequence < right.sequence ? -1 : left.sequence == right.sequence ? 0 : 1;
        }

    }

}
