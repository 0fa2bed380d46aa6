/*
 * Holds its owner and, whenever a is called, casts the received value to GeocacheModel and passes
 * it to the owner's onGeocacheLoaded; any other type fails the cast first.
 */
package com.evrevia.activity;

import com.evrevia.gcapi_labs.model.GeocacheModel;

final class CacheDetailsSuccessConsumer implements io.reactivex.c.f {
    private final CacheDetailsActivity$16 owner;

    CacheDetailsSuccessConsumer(CacheDetailsActivity$16 owner) {
        this.owner = owner;
    }

    @Override
    public void a(final Object value) throws Exception {
        owner.onGeocacheLoaded((GeocacheModel) value);
    }
}
