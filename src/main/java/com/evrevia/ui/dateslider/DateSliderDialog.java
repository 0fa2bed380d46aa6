/*
 * Builds a date dialog around a DatePicker. The constructor clamps a copy of the start date into
 * the allowed range, shows that copy in the picker and wires OK to the listener. getDate merges
 * the picker's day back into the copy. Besides the picker and listener, the copy is the only state
 * kept, so the time of day the caller passed survives the round trip.
 */
package com.evrevia.ui.dateslider;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Lets the user pick a day between a first and a last date. OK hands the picked day to the
 * listener as a Calendar; cancelling calls nothing.
 */
public class DateSliderDialog extends AlertDialog {
    public interface OnDateSetListener {
        void onDateSet(DateSliderDialog dialog, Calendar calendar);
    }

    private final DatePicker picker;
    private final OnDateSetListener listener;
    private final Calendar initial;

    /**
     * A start date outside minDate..maxDate is moved to the nearer bound.
     */
    public DateSliderDialog(Context context, OnDateSetListener listener, Calendar initial, Calendar minDate, Calendar maxDate) {
        super(context);
        this.listener = listener;
        // Cloned so clamping never changes the caller's Calendar. With minDate on 1 March and an
        // initial date of 20 February, the copy becomes minDate's instant, including its time of
        // day.
        this.initial = (Calendar) initial.clone();
        if (minDate != null && this.initial.before(minDate)) {
            this.initial.setTimeInMillis(minDate.getTimeInMillis());
        }
        if (maxDate != null && this.initial.after(maxDate)) {
            this.initial.setTimeInMillis(maxDate.getTimeInMillis());
        }

        picker = new DatePicker(context);
        if (minDate != null) {
            picker.setMinDate(minDate.getTimeInMillis());
        }
        if (maxDate != null) {
            picker.setMaxDate(maxDate.getTimeInMillis());
        }
        // Calendar.MONTH is zero-based like the picker's month, so it passes through unchanged.
        picker.updateDate(this.initial.get(Calendar.YEAR), this.initial.get(Calendar.MONTH), this.initial.get(Calendar.DAY_OF_MONTH));
        setView(picker);

        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (DateSliderDialog.this.listener != null) {
                    DateSliderDialog.this.listener.onDateSet(DateSliderDialog.this, getDate());
                }
            }
        });
        // A null click listener still gives a Cancel button; it closes the dialog without calling
        // onDateSet.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    /**
     * The picked day, with the time of day of the start date.
     */
    public Calendar getDate() {
        // Starting from the clamped copy keeps its hour, minute and time zone; only year, month
        // and day come from the picker.
        Calendar result = (Calendar) initial.clone();
        result.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return result;
    }
}
