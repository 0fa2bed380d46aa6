package com.evrevia.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.Html;
import android.view.View;

import androidx.core.app.ActivityCompat;

import app.core.activity.CalendarListAdapter;
import app.core.activity.base.BaseDialogActivity;
import app.core.data.db.CacheDatabase;
import app.core.inject.InjectExtra;
import app.core.inject.Injected;
import app.core.model.Cache;
import app.core.net.HttpCallback;
import app.core.net.HttpRequest;
import app.core.util.Coordinates;
import app.core.util.EventDates;
import app.core.util.Permissions;
import app.core.widget.LoadingDialog;
import c.k.c.h_2;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import l.f.a.c_2;
import l.f.a.d.j_2;
import l.f.a.f_2;
import l.f.a.n_2;

import org.apache.commons.lang3.StringUtils;

public class CalendarSelectorActivity extends BaseDialogActivity
{

    @InjectExtra("com.evrevia.extra.database")
    @Injected
    public String databaseName;
    @InjectExtra("com.evrevia.extra.gccode")
    @Injected
    public String gcCode;
    public Cache cacheData;
    public g.c.b.a_2 disposables = new g.c.b.a_2();
    public boolean permissionDenied = false;
    public boolean rationaleShown = false;

    public void finish()
    {
        disposables.a();
        super.finish();
    }

    public class CalendarEventCreator
    {

        public void createEvent(final Activity context, final Cache data, final MaterialDialog dialog, final View itemView, int position, CharSequence text)
        {
            dialog.dismiss();
            LoadingDialog pd = LoadingDialog.show(context, null, "Creating calendar event", true);

            try
            {
                Coordinates coord = new Coordinates(data.coordinates);

                String timeFrom = "";
                String timeTo = "";
                if (data.shortDescription != null)
                {
                    timeFrom = EventDates.extractStartTime(data.shortDescription);
                    timeTo = EventDates.extractEndTime(data.shortDescription);
                }


                Date from = new Date();
                Date to = new Date();

                try
                {
                    if (timeFrom == null)
                        from = EventDates.parseDate(data.hiddenDate);
                    else
                        from = EventDates.parseDateTime(data.hiddenDate + " " + timeFrom);
                    if (timeTo == null)
                        to = EventDates.parseDate(data.hiddenDate);
                    else
                        to = EventDates.parseDateTime(data.hiddenDate + " " + timeTo);
                }
                catch (Exception ex)
                {

                }

                try
                {
                    // Generate description
                    String desc = "";
                    if (!StringUtils.isEmpty(data.shortDescription))
                        desc += data.shortDescription + "<br>";
                    desc += data.longDescription;
                    if (desc.length() > 1000)
                        desc = desc.substring(0, 1000) + "<br>.....";
                    desc = "https://coord.info/" + data.code.toUpperCase() + "<br><br>" + desc;

                    // Get location
                    String locationString = coord.toString().replaceAll("\\s+/\\s+", " ");

                    // Get timezone
                    String timezoneString = String.format(Locale.US, "http://api.geonames.org/timezoneJSON?username=GEONAMES_USERNAME&lat=%f&lng=%f", coord.latitude.getValue(), coord.longitude.getValue());

                    HttpRequest timezone = new HttpRequest();
                    timezone.setUrl(timezoneString);
                    HttpRequest.PendingCall pendingCall = timezone.new JsonPendingCall(timezone.buildCall());

                    final Date fromF = from;
                    final Date toF = to;
                    final String descF = desc;

                    HttpRequest.ResultCallback<h_2> onTimezone = (ex, result) ->
                            onTimezoneResolved(fromF, toF, context, itemView, data, descF, locationString, ex, result);
                    HttpRequest.ResultCallback resultCallback = (ex, result) -> HttpRequest.PendingCall.dispatch(onTimezone, ex, result);
                    pendingCall.call.enqueue(new HttpCallback(pendingCall, resultCallback));
                }
                catch (Exception e)
                {
                }
            }
            catch (Exception ex)
            {

            }
            finally
            {
                pd.dismiss();
            }
        }


        public void onTimezoneResolved(Date from, Date to, Activity context, View itemView, Cache data, String desc, String locationString, Exception e, h_2 result)
        {
            String timezoneString = TimeZone.getDefault().getID();
            try
            {
                if (result != null)
                {
                    timezoneString = result.e().a("timezoneId").g();
                    String.format("Found timezone: %s", timezoneString);
                }
            }
            catch (Exception ex)
            {

            }

            long fromMillis = c_2
                    .a((j_2) f_2.a(c_2.a(from.getTime()), n_2.l()).a(n_2.of(timezoneString)))
                    .l();

            long toMillis = c_2
                    .a((j_2) f_2.a(c_2.a(to.getTime()), n_2.l()).a(n_2.of(timezoneString)))
                    .l();


            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, ((CalendarEventCreator.CalendarInfo) itemView.getTag()).calendarId);
            values.put(CalendarContract.Events.DTSTART, fromMillis);
            values.put(CalendarContract.Events.DTEND, toMillis);
            values.put(CalendarContract.Events.TITLE, data.name);
            values.put(CalendarContract.Events.DESCRIPTION, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY).toString() : Html.fromHtml(desc).toString());
            values.put(CalendarContract.Events.EVENT_LOCATION, locationString);
            values.put(CalendarContract.Events.HAS_ALARM, true);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, timezoneString);

            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);

            long eventId = Long.parseLong(uri.getLastPathSegment());
            String.format("Created event with ID %d", eventId);

            ContentValues alarmValues = new ContentValues();
            alarmValues.put(CalendarContract.Reminders.MINUTES, 24 * 60); // 1 day
            alarmValues.put(CalendarContract.Reminders.EVENT_ID, eventId);
            alarmValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            Uri uri2 = cr.insert(CalendarContract.Reminders.CONTENT_URI, alarmValues);
            long reminderId = Long.parseLong(uri2.getLastPathSegment());
            String.format("Created alarm with ID %d", reminderId);

            context.startActivity(new Intent(Intent.ACTION_VIEW)
                    .setData(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId)));

        }


        public void finishActivity(DialogInterface dialog)
        {
            CalendarSelectorActivity.this.finish();
        }


        public class CalendarInfo
        {
            public long calendarId;
            public String displayName;
            public int color;
            public String accountName;

            public CalendarInfo(long id, String name, int color, String account)
            {
                this.calendarId = id;
                this.displayName = name;
                this.color = color;
                this.accountName = account;
            }
        }

    }

    public final void showCalendarPicker()
    {
        CalendarEventCreator eventCreator = new CalendarEventCreator();

        // Load calendars from Android calendar database here
        final Cache cache = this.cacheData;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        String[] projection = new String[]{
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.CALENDAR_COLOR,
                CalendarContract.Calendars.ACCOUNT_NAME};


        ContentResolver cr = getContentResolver();
        Cursor calendarCursor = cr.query(CalendarContract.Calendars.CONTENT_URI, projection,
                null, null, CalendarContract.Calendars.ACCOUNT_NAME);

        final CalendarEventCreator.CalendarInfo[] items = new CalendarEventCreator.CalendarInfo[calendarCursor.getCount()];

        while (calendarCursor.moveToNext())
        {
            items[calendarCursor.getPosition()] = eventCreator.new CalendarInfo(
                    calendarCursor.getLong(0),
                    calendarCursor.getString(1),
                    calendarCursor.getInt(2),
                    calendarCursor.getString(3));
        }

        builder.a(new CalendarListAdapter(eventCreator, this, 0, items, this), (dialog, itemView, which, text) -> eventCreator.createEvent(this, cache, dialog, itemView, which, text));

        builder.U = eventCreator::finishActivity;


        builder.b();
    }

    public final void requestCalendarPermission()
    {
        Permissions.check(this, Permissions.CALENDAR);
        if (!Permissions.isGranted(Permissions.CALENDAR))
        {
            if (permissionDenied)
            {
                // Permission permanently denied: show dialog explaining why we want this permission and how to enable it
                MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
                dialog.a(getString(2131755132));
                dialog.m = getString(2131755212);

                dialog.U = materialDialog -> startActivity(
                        new Intent()
                                .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", getPackageName(), null)));

                dialog.b();
            }
            else
            {
                // Request permission
                rationaleShown = !Permissions.shouldShowRationale(this, Permissions.CALENDAR);
                ActivityCompat.requestPermissions(this, Permissions.getPermissions(Permissions.CALENDAR), 3007);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Load cache data
        cacheData = CacheDatabase.loadCache(databaseName, "code=" + DatabaseUtils.sqlEscapeString(gcCode));

        CacheDatabase.loadWaypoints(cacheData);
        CacheDatabase.loadLogs(cacheData);
        CacheDatabase.loadAttributes(cacheData);

        // Request permission here
        if (!Permissions.isGranted(Permissions.CALENDAR))
        {
            requestCalendarPermission();
        }
        else
        {
            showCalendarPicker();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If request is cancelled, the result arrays are empty.
        switch (requestCode)
        {
            case 3007:
            {
            	/*
            	If user denies permission: show rationale dialog, not asking again for permission, and finish activity
            	If user denies permission and checks not ask again: show dialog explaining why we need permission and how to enable it (link to settings)
            	 */
                permissionDenied = !Permissions.shouldShowRationale(this, Permissions.CALENDAR);
                if (Permissions.isGranted(Permissions.CALENDAR))
                {
                    showCalendarPicker();
                }
                else if (permissionDenied && rationaleShown)
                {
                    requestCalendarPermission();
                }
                else
                {
                    finish();
                }
                break;
            }
        }
    }
}
