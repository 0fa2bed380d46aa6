/*
 * An ArrayAdapter over a fixed array of calendars. getView reuses or inflates a listitem_calendar
 * row and fills its colour swatch and two text fields from the CalendarInfo at that position. It
 * then stores that CalendarInfo as the row's tag.
 */
package com.evrevia.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrevia.R;
import com.evrevia.activity.CalendarSelectorActivity.CalendarEventCreator.CalendarInfo;

/**
 * The device's calendars to pick from: each row shows a calendar's colour, name and account, and
 * carries its CalendarInfo as the row's tag, which the picked row hands on.
 */
public class CalendarListAdapter extends ArrayAdapter<CalendarInfo> {

    public CalendarListAdapter(Context context, CalendarInfo[] calendars) {
        super(context, R.layout.listitem_calendar, calendars);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one. Otherwise it inflates with the parent for
        // layout params but without attaching, since the list adds the row itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.listitem_calendar, parent, false);
        CalendarInfo calendar = getItem(position);
        row.findViewById(R.id.calendar_color).setBackgroundColor(calendar.color);
        ((TextView) row.findViewById(R.id.calendar_name)).setText(calendar.displayName);
        ((TextView) row.findViewById(R.id.calendar_account)).setText(calendar.accountName);
        // The tag is set on every bind, so a recycled row always carries the calendar it now
        // shows, not the one it showed before.
        row.setTag(calendar);
        return row;
    }
}
