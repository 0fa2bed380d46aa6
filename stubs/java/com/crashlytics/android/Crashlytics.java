// Stand-in for com.crashlytics.android.Crashlytics (crash reporting, not served): the members the
// app calls. Nothing is recorded or sent.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void setString(String key, String value) {
    }

    public static void setUserName(String name) {
    }

    public static void logException(Throwable throwable) {
    }
}
