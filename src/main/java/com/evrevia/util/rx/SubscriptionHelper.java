/*
 * Keeps one process-wide CompositeDisposable: any code may add a subscription, and clear disposes
 * every one held.
 */
package com.evrevia.util.rx;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds the running subscriptions of the dialog or screen that is open, so that closing it ends
 * them all at once.
 */
public class SubscriptionHelper {

    /**
     * Static and shared by all callers, so clear also ends subscriptions that other code added.
     */
    private static final CompositeDisposable subscriptions = new CompositeDisposable();

    public static void add(Disposable subscription) {
        subscriptions.add(subscription);
    }

    /**
     * Disposes every subscription added so far. Later adds are held again.
     */
    public static void clear() {
        subscriptions.clear();
    }
}
