// Stand-in for com.crashlytics.android.answers.CustomEvent (analytics, not served): an event
// that is never sent.
package com.crashlytics.android.answers;

public class CustomEvent {
    public CustomEvent(String name) {
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return this;
    }
}
