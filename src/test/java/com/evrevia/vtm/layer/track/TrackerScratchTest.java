package com.evrevia.vtm.layer.track;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.evrevia.ResourceHelper;
import com.evrevia.contentprovider.track.TrackDatabase;
import com.evrevia.util.PreferenceMigrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TrackerScratchTest {

    private static Location fix(double lat, double lon, long nanos) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(nanos);
        return l;
    }

    @Test
    public void serviceStartsAndTrackerRecords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PreferenceMigrator.getPrefs().edit()
                .putBoolean(ResourceHelper.PrefKeys.trackRecordKey, true)
                .putBoolean(ResourceHelper.PrefKeys.trackAccuracyFilterKey, true)
                .putBoolean(ResourceHelper.PrefKeys.trackForegroundKey, true)
                .commit();

        ServiceController<Tracker.TrackingService> sc = Robolectric.buildService(Tracker.TrackingService.class,
                new Intent(app, Tracker.TrackingService.class).setAction(Tracker.TrackingService.ACTION_START_FOREGROUND));
        Tracker.TrackingService service = sc.create().startCommand(0, 1).get();
        Notification fg = shadowOf(service).getLastForegroundNotification();
        assertNotNull(fg);
        assertEquals(4100, shadowOf(service).getLastForegroundNotificationId());
        System.out.println("FG title: " + fg.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + fg.extras.getCharSequence(Notification.EXTRA_TEXT));

        Tracker.loadSegments();
        assertEquals(0, Tracker.pointCount);

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        long t = SystemClock.elapsedRealtimeNanos();
        shadowOf(lm).simulateLocation(fix(52.5, 13.4, t));
        ShadowLooper.idleMainLooper();
        shadowOf(lm).simulateLocation(fix(52.5001, 13.4001, t + 2_000_000_000L));
        ShadowLooper.idleMainLooper();

        System.out.println("points " + Tracker.pointCount + " near " + Tracker.nearSegments.size() + " far " + Tracker.farSegments.size()
                + " cur " + Tracker.currentSegment.points);
        assertEquals(2, Tracker.pointCount);
        assertEquals(2, Tracker.currentSegment.points.size());
        assertEquals(52.5, Tracker.currentSegment.points.get(0).getLatitude(), 1e-6);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getNotification(4100);
        assertNotNull(posted);
        System.out.println("posted: " + posted.extras.getCharSequence(Notification.EXTRA_TEXT));

        // the track store opens and reads back (empty: nothing writes it)
        assertEquals(0, TrackDatabase.getNearSegments().size());

        // pause from the notification action
        Tracker.TrackingService s2 = Robolectric.buildService(Tracker.TrackingService.class,
                new Intent(app, Tracker.TrackingService.class).setAction(Tracker.TrackingService.ACTION_PAUSE_TRACKING)).create().startCommand(0, 2).get();
        assertFalse(Tracker.foregroundEnabled);
        Intent next = shadowOf(app).getNextStartedService();
        System.out.println("next service: " + next);

        Robolectric.buildService(Tracker.DisableTrackingService.class, new Intent()).create().get().onHandleIntent(new Intent());
        Tracker.reset();
        assertEquals(0, Tracker.pointCount);
    }
}
