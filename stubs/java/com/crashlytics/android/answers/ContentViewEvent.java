// Stand-in for com.crashlytics.android.answers.ContentViewEvent (analytics, not served): an event
// that is never sent.
package com.crashlytics.android.answers;

public class ContentViewEvent {
    public ContentViewEvent putContentName(String name) {
        return this;
    }
}
