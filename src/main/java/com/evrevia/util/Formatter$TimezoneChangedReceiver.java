package com.evrevia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core.common.util.DateFormatter;
import core.common.util.TimeFormatter;

public class Formatter$TimezoneChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TimeFormatter.onTimezoneChanged();
        DateFormatter.onTimezoneChanged();
        String tag = "--------> NEW TIMEZONE DETECTED: " + intent.getStringExtra("time-zone");
    }
}
