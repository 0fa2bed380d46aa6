/*
 * Adapts the owner to the one-argument callback a: every value it receives is cast to Throwable
 * and handed to the owner's onLoadError.
 */
package com.evrevia.activity;

final class CacheDetailsErrorConsumer implements io.reactivex.c.f {
    private final CacheDetailsActivity$16 owner;

    CacheDetailsErrorConsumer(CacheDetailsActivity$16 owner) {
        this.owner = owner;
    }

    @Override
    public void a(final Object value) throws Exception {
        owner.onLoadError((Throwable) value);
    }
}
