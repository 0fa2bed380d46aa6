/*
 * Stateless singleton, reached only through INSTANCE because the constructor is private, that
 * passes each result given to a straight to CacheDetailsActivity$16.logResult.
 */
package com.evrevia.activity;

final class CacheDetailsErrorLogger implements com.d.a.c.a_2 {
    static final com.d.a.c.a_2 INSTANCE = new CacheDetailsErrorLogger();

    private CacheDetailsErrorLogger() {
    }

    @Override
    public void a(final com.d.a.f result) {
        CacheDetailsActivity$16.logResult(result);
    }
}
