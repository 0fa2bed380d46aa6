/*
 * Wraps a query as a Callable so the contact lookup can run later; call() passes the stored query
 * to the activity's findContacts and returns its result.
 */
package com.evrevia.activity;

import java.util.concurrent.Callable;

final class ContactLookupCallable implements Callable {
    private final ContactLookupActivity activity;
    private final String query;

    ContactLookupCallable(ContactLookupActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public Object call() throws Exception {
        return activity.findContacts(query);
    }
}
