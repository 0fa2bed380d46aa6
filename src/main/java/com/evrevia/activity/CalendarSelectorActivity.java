/*
 * Lets the user pick one of the device's calendars and adds the loaded geocache to it as an event
 * with a one-day reminder. onCreate loads the cache from CacheStore, then either requests calendar
 * permissions or opens the picker, and onRequestPermissionsResult re-enters the same paths.
 * Choosing a calendar runs CalendarEventCreator.createEvent, which works out the event times and
 * starts an HTTP timezone lookup. onTimezoneResolved then inserts the event and its reminder
 * through the calendar provider and opens the event. The flags permissionDenied and rationaleShown
 * carry state between permission rounds, and closing the picker dialog finishes the activity.
 */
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

import android.support.v4.app.ActivityCompat;

import com.evrevia.R;
import com.evrevia.activity.base.BaseDialogActivity;
import com.evrevia.annotation.BundleField;
import com.evrevia.annotation.Persisted;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.geocache.Geocache;
import com.evrevia.net.HttpRequest;
import com.evrevia.net.HttpRequest.HttpCallback;
import com.evrevia.ui.LoadingDialog;
import com.evrevia.ui.adapters.CalendarListAdapter;
import com.evrevia.util.CalendarPermissions;
import com.evrevia.util.EventDates;
import com.evrevia.util.Position;
import com.google.gson.JsonElement;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

public class CalendarSelectorActivity extends BaseDialogActivity
{

    /**
     * Together with gcCode, these come from the intent extras and are read in onCreate to load
     * cacheData.
     */
    @BundleField(key = "com.evrevia.extra.database")
    @Persisted
    public String databaseName;
    @BundleField(key = "com.evrevia.extra.gccode")
    @Persisted
    public String gcCode;
    public Geocache cacheData;
    public io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    public boolean permissionDenied = false;
    public boolean rationaleShown = false;

    /**
     * Disposes whatever disposables holds before closing, so every way of finishing (picker
     * dismissal or a refused permission) releases it.
     */
    public void finish()
    {
        disposables.dispose();
        super.finish();
    }

    /**
     * Builds the calendar event from a Geocache. createEvent prepares times, description and
     * location and starts an asynchronous timezone lookup, and onTimezoneResolved completes the
     * work with its result.
     */
    public class CalendarEventCreator
    {

        public void createEvent(final Activity context, final Geocache data, final MaterialDialog dialog, final View itemView, int position, CharSequence text)
        {
            // Dismissing the picker also triggers its dismiss listener, finishActivity.
            dialog.dismiss();
            LoadingDialog pd = LoadingDialog.show(context, null, "Creating calendar event", true);

            try
            {
                Position coord = new Position(data.coordinates);

                // A null from EventDates selects the date-only parse below. An empty string, which
                // is what remains when there is no short description, is not null and takes the
                // date-time branch.
                String timeFrom = "";
                String timeTo = "";
                if (data.shortDescription != null)
                {
                    timeFrom = EventDates.extractStartTime(data.shortDescription);
                    timeTo = EventDates.extractEndTime(data.shortDescription);
                }


                // Both default to the current moment, and that is what remains if parsing throws.
                // A failure on the start also leaves the end unparsed, because both parses share
                // one try block.
                Date from = new Date();
                Date to = new Date();

                try
                {
                    if (timeFrom == null)
                        from = EventDates.parseDate(data.placedDate);
                    else
                        from = EventDates.parseDateTime(data.placedDate + " " + timeFrom);
                    if (timeTo == null)
                        to = EventDates.parseDate(data.placedDate);
                    else
                        to = EventDates.parseDateTime(data.placedDate + " " + timeTo);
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
                    // Long text is cut to 1000 characters plus a marker: a 1500-character
                    // description becomes its first 1000 characters followed by "<br>.....". The
                    // coord.info link is prefixed afterwards, so it is never cut off.
                    if (desc.length() > 1000)
                        desc = desc.substring(0, 1000) + "<br>.....";
                    desc = "https://coord.info/" + data.code.toUpperCase() + "<br><br>" + desc;

                    // Get location
                    String locationString = coord.toString().replaceAll("\\s+/\\s+", " ");

                    // Get timezone
                    String timezoneString = String.format(Locale.US, "http://api.geonames.org/timezoneJSON?username=GEONAMES_USERNAME&lat=%f&lng=%f", coord.latitude.getSignedDegrees(), coord.longitude.getSignedDegrees());

                    HttpRequest timezone = new HttpRequest();
                    timezone.setUrl(timezoneString);
                    HttpRequest.PendingCall pendingCall = timezone.new JsonPendingCall(timezone.buildCall());

                    final Date fromF = from;
                    final Date toF = to;
                    final String descF = desc;

                    // The final copies above let the lambdas capture the parsed values. The raw
                    // callback handed to HttpCallback forwards to this typed JsonElement callback
                    // through PendingCall.dispatch.
                    HttpRequest.ResultCallback<JsonElement> onTimezone = (ex, result) ->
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
                // Runs as soon as the request is enqueued, so the loading dialog covers only the
                // preparation and not the wait for the timezone response.
                pd.dismiss();
            }
        }


        /**
         * Completes event creation when the timezone lookup returns. If result is null or has no
         * readable timezoneId, the device's default zone ID is used instead.
         */
        public void onTimezoneResolved(Date from, Date to, Activity context, View itemView, Geocache data, String desc, String locationString, Exception e, JsonElement result)
        {
            String timezoneString = TimeZone.getDefault().getID();
            try
            {
                if (result != null)
                {
                    timezoneString = result.getAsJsonObject().get("timezoneId").getAsString();
                    String.format("Found timezone: %s", timezoneString);
                }
            }
            catch (Exception ex)
            {

            }

            // Keeps the wall-clock time parsed in the device zone and reinterprets it in the
            // event's zone. For example, 10:00 parsed on a device in Europe/Berlin becomes 10:00
            // in America/New_York, which is 15:00 UTC in winter. ZoneId.of throws if the ID is not
            // a valid zone.
            long fromMillis = Instant
                    .from(LocalDateTime.ofInstant(Instant.ofEpochMilli(from.getTime()), ZoneId.systemDefault()).atZone(ZoneId.of(timezoneString)))
                    .toEpochMilli();

            long toMillis = Instant
                    .from(LocalDateTime.ofInstant(Instant.ofEpochMilli(to.getTime()), ZoneId.systemDefault()).atZone(ZoneId.of(timezoneString)))
                    .toEpochMilli();


            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            // The clicked row's tag must be a CalendarInfo, and its calendarId selects the target
            // calendar.
            values.put(CalendarContract.Events.CALENDAR_ID, ((CalendarEventCreator.CalendarInfo) itemView.getTag()).calendarId);
            values.put(CalendarContract.Events.DTSTART, fromMillis);
            values.put(CalendarContract.Events.DTEND, toMillis);
            values.put(CalendarContract.Events.TITLE, data.name);
            // The HTML description is stored as plain text, using FROM_HTML_MODE_LEGACY on API 24
            // and later and the older overload below that.
            values.put(CalendarContract.Events.DESCRIPTION, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY).toString() : Html.fromHtml(desc).toString());
            values.put(CalendarContract.Events.EVENT_LOCATION, locationString);
            values.put(CalendarContract.Events.HAS_ALARM, true);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, timezoneString);

            // The provider returns the new event's URI. Its last segment is the event ID, which is
            // needed both to attach the reminder and to open the event.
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

            // Opens the newly created event in the calendar app by its content URI.
            context.startActivity(new Intent(Intent.ACTION_VIEW)
                    .setData(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId)));

        }


        /**
         * Used as the picker's dismiss listener, so closing the picker by any means, including
         * after a choice, finishes the activity.
         */
        public void finishActivity(DialogInterface dialog)
        {
            CalendarSelectorActivity.this.finish();
        }


        /**
         * One calendar row from the Calendars query. onTimezoneResolved expects an instance of it
         * as the tag of the clicked row view.
         */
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

    /**
     * Queries every calendar, ordered by account name, into a CalendarInfo array and shows it in a
     * dialog. A choice is passed to createEvent together with the loaded cacheData.
     */
    public final void showCalendarPicker()
    {
        CalendarEventCreator eventCreator = new CalendarEventCreator();

        // Load calendars from Android calendar database here
        final Geocache cache = this.cacheData;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        String[] projection = new String[]{
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.CALENDAR_COLOR,
                CalendarContract.Calendars.ACCOUNT_NAME};


        ContentResolver cr = getContentResolver();
        Cursor calendarCursor = cr.query(CalendarContract.Calendars.CONTENT_URI, projection,
                null, null, CalendarContract.Calendars.ACCOUNT_NAME);

        // The array is sized by the row count and filled by cursor position, with columns read in
        // projection order 0 to 3.
        final CalendarEventCreator.CalendarInfo[] items = new CalendarEventCreator.CalendarInfo[calendarCursor.getCount()];

        while (calendarCursor.moveToNext())
        {
            items[calendarCursor.getPosition()] = eventCreator.new CalendarInfo(
                    calendarCursor.getLong(0),
                    calendarCursor.getString(1),
                    calendarCursor.getInt(2),
                    calendarCursor.getString(3));
        }

        builder.adapter(new CalendarListAdapter(this, items), (dialog, itemView, which, text) -> eventCreator.createEvent(this, cache, dialog, itemView, which, text));

        builder.dismissListener(eventCreator::finishActivity);


        builder.show();
    }

    /**
     * Does nothing when every permission is already granted. After a denial that needs no
     * rationale, it shows a dialog whose dismissal opens this app's system settings page;
     * otherwise it asks again with request code 3007, which onRequestPermissionsResult handles.
     */
    public final void requestCalendarPermission()
    {
        CalendarPermissions.printPermissionTable(this);
        if (!CalendarPermissions.allGranted())
        {
            if (permissionDenied)
            {
                // Permission permanently denied: show dialog explaining why we want this permission and how to enable it
                MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
                dialog.content(getString(R.string.allow_calendar_permission));
                dialog.positiveText(getString(R.string.continue_));

                dialog.dismissListener(materialDialog -> startActivity(
                        new Intent()
                                .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", getPackageName(), null))));

                dialog.show();
            }
            else
            {
                // Request permission
                rationaleShown = !CalendarPermissions.isRationaleRequired(this);
                ActivityCompat.requestPermissions(this, CalendarPermissions.getDeniedPermissions(), 3007);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // databaseName and gcCode are read after this call. gcCode is quoted with sqlEscapeString
        // before it goes into the code= selection.
        super.onCreate(savedInstanceState);

        // Load cache data
        cacheData = CacheStore.loadCache(databaseName, "code=" + DatabaseUtils.sqlEscapeString(gcCode));

        // cacheData must already be loaded, because these calls fill in its memo, waypoints, logs
        // and attributes.
        CacheStore.loadMemo(cacheData);
        CacheStore.loadWaypoints(cacheData);
        CacheStore.loadLogs(cacheData);
        CacheStore.loadAttributes(cacheData);

        // Request permission here
        if (!CalendarPermissions.allGranted())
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
            // On a first request no rationale is needed, so rationaleShown is true. If the user
            // then denies plainly, a rationale becomes required, permissionDenied is false and the
            // activity finishes. If the user denies with don't ask again, no rationale is
            // required, both flags are true, and requestCalendarPermission shows the settings
            // dialog.
            case 3007:
            {
            	/*
            	If user denies permission: show rationale dialog, not asking again for permission, and finish activity
            	If user denies permission and checks not ask again: show dialog explaining why we need permission and how to enable it (link to settings)
            	 */
                permissionDenied = !CalendarPermissions.isRationaleRequired(this);
                if (CalendarPermissions.allGranted())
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
