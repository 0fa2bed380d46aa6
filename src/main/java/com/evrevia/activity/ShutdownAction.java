package com.evrevia.activity;

/**
 * Shared stateless instance. Every run makes the same static call.
 */
final class ShutdownAction implements io.reactivex.c.a_2 {
    static final io.reactivex.c.a_2 INSTANCE = new ShutdownAction();

    private ShutdownAction() {
    }

    @Override
    public void a() {
        com.d.a.h.a();
    }
}
