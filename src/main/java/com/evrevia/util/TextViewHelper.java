package com.evrevia.util;

import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

public class TextViewHelper {

    private static final AtomicInteger idCounter = new AtomicInteger(1);

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if no view
     * has the id.
     */
    public static void setTextById(View target, int id, String text) {
		TextView view = (TextView) target.findViewById(id);
		view.setText(text);
	}

	public static void setSpannedById(View target, int id, Spanned spanned) {
		TextView view = (TextView) target.findViewById(id);
		view.setText(spanned);
	}

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // Retries until the compare-and-set wins, so concurrent callers get distinct values until
        // the counter wraps. The first value returned is 1.
        for (;;) {
            final int result = idCounter.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (idCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
