/*
 * Receives the lookup result from an RxJava stream, casts it to a TreeMap and passes it with the
 * stored query to showLookupResult; a result of any other type fails the cast with
 * ClassCastException.
 */
package com.evrevia.activity;

import java.util.TreeMap;

import io.reactivex.functions.Consumer;

final class ContactLookupConsumer implements Consumer {
    private final ContactLookupActivity activity;
    private final String query;

    ContactLookupConsumer(ContactLookupActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void accept(Object result) throws Exception {
        activity.showLookupResult(query, (TreeMap) result);
    }
}
