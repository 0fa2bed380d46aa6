/*
 * Groups field note rows under sticky headers, one header per day plus one shared "pending"
 * header. Both getHeaderId and getHeaderView read the same cursor row: column 7 equal to zero
 * selects the pending group, and otherwise the date-time in column 4 decides the group. The header
 * view shows the formatted date and that day's summary, or a fallback label when the date cannot
 * be parsed.
 */
package com.evrevia.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevia.R;
import com.evrevia.contentprovider.fieldnotes.FieldNoteStore;
import com.evrevia.logtype.LogType;
import com.evrevia.util.DateFormatter;

import java.text.ParseException;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * SimpleCursorAdapter implementation to provide a fieldnote list with headerView.
 */
public class FieldNoteHeaderAdapter extends SimpleCursorAdapter implements StickyListHeadersAdapter {

	public FieldNoteHeaderAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	@Override
	public long getHeaderId(int position) {		
		// Nun den Cursor holen und anhand der position auf die richtige Datenreihe 
		// springen.
		try {
			// getItem moves the adapter's cursor to this position and returns it, so the column
			// reads below come from this row.
			Cursor c = (Cursor) getItem(position);

			// All rows whose column 7 is zero share header id 0 and are shown under one header.
			if(c.getInt(7) == 0)
				return 0;			

			// Versuchen den Cursorstring, der eigentlich Timeformatiert ist 
			// in ein neues Dateobjekt zu convertieren.
			Date temp = DateFormatter.parseDateTime(c.getString(4));

			// The value is round-tripped through formatFullDate and parseFullDate, so rows whose
			// timestamps give the same formatted date get the same millisecond id and share a
			// header.
			Date day = DateFormatter.parseFullDate(DateFormatter.formatFullDate(temp));

			return day.getTime();

		} catch (ParseException e) {
			// Every row with an unparsable timestamp falls into the single group with id -1.
			return -1;
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		View headerview = convertView;

		// A recycled header is reused as it is, and only its texts are overwritten below.
		if(headerview == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			headerview = inflater.inflate(R.layout.fieldnote_list_header, parent, false);
		}
		// Erzeugt ein Datetime Objekt aus dem Cursor suchstring.
		Date temp;
		Cursor c = (Cursor) getItem(position);

		// This is the same test as in getHeaderId, so the pending header matches group 0. The
		// right text is cleared because a recycled view may still hold a day summary.
		if(c.getInt(7) == 0) {
			((TextView) headerview.findViewById(R.id.left)).setText(mContext.getString(R.string.pending_caps));
			((TextView) headerview.findViewById(R.id.right)).setText("");		
		}
		else {
			try {
				// Column 4 is parsed again here, so an unparsable value reaches the catch block
				// below, which matches header id -1.
				temp = DateFormatter.parseDateTime(c.getString(4));
				// Den Text im HeaderView setzen
				((TextView) headerview.findViewById(R.id.left)).setText(DateFormatter.formatFullDate(temp));
				((TextView) headerview.findViewById(R.id.right)).setText(FieldNoteStore.getDaySummary(temp));

				((ImageView)headerview.findViewById(R.id.imgPlaceholder)).setImageDrawable(LogType.DIDNT_FIND_IT.getIcon());
				((ImageView)headerview.findViewById(R.id.imgPlaceholder)).setImageDrawable(LogType.FOUND_IT.getIcon());
				((ImageView)headerview.findViewById(R.id.imgPlaceholder)).setImageDrawable(LogType.WRITE_NOTE.getIcon());

			} catch (ParseException e) {
				((TextView) headerview.findViewById(R.id.left)).setText(mContext.getString(R.string.unknown_date));
				((TextView) headerview.findViewById(R.id.right)).setText("");
			}
		}
		return headerview;
	}
}
