/*
 * A broadcast receiver that tells DateFormatter the timezone has changed each time it receives an
 * intent.
 */
package com.evrevia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Formatter$TimezoneChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // This runs for any intent delivered here; the action is not checked.
        DateFormatter.onTimezoneChanged();
        String tag = "--------> NEW TIMEZONE DETECTED: " + intent.getStringExtra("time-zone");
    }
}
