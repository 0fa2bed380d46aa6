/*
 * Replaces the item list that QuickActionMenu set as its content with the inflated
 * quickaction_smileys layout, which the popup then shows below its anchor.
 */
package com.evrevia.ui.quickaction;

import android.content.Context;
import android.view.LayoutInflater;

import com.evrevia.R;

/**
 * A quick-action popup with the smileys. Each smiley's tag holds the text it stands for, and a tap
 * calls the activity's doInsertSmiley.
 */
public class SmileyMenu extends QuickActionMenu {
    public SmileyMenu(Context context) {
        super(context);
        // Runs after super, so this layout, not the ScrollView, is what the popup shows.
        setContentView(LayoutInflater.from(context).inflate(R.layout.quickaction_smileys, null));
    }
}
