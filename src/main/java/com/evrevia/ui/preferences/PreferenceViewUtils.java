/*
 * Sets the title TextView of a preference row to the theme's primary text colour and returns the
 * same view, so callers can pass the result straight to super.onBindView.
 */
package com.evrevia.ui.preferences;

import android.view.View;
import android.widget.TextView;

import com.evrevia.MainApplication;
import com.evrevia.R;

public class PreferenceViewUtils {
    public static View applyTitleColor(View view) {
        TextView title = (TextView)view.findViewById(android.R.id.title);
        // Rows without an android.R.id.title view are returned unchanged.
        if(title != null)
            title.setTextColor(MainApplication.getThemeColor(R.attr.theme_primary_text));
        return view;
    }
}
