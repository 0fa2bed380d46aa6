/*
 * Holds a value and notifies registered observers in insertion order, all under the object's
 * monitor. Subclasses can override hooks that run when the first observer arrives and when the
 * last one leaves.
 */
package com.evrevia.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class ObservableValue<T> {
    protected final Set<Observer<? super T>> observers = new LinkedHashSet<>();
    private T value = null;

    public boolean addObserver(Observer<? super T> obs) {
        synchronized (this) {
            boolean yes = observers.add(obs);
            if (yes && observers.size() == 1) onFirstObserver();
            // A new observer is sent the current value at once, unless that value is null.
            if (yes && value != null) obs.onChanged(value);
            return yes;
        }
    }

    public boolean setValue(final T newValue) {
        synchronized (this) {
            value = newValue;
            boolean hasObservers = !observers.isEmpty();
            // Iterates over a copy so that observers can add or remove observers from inside
            // onChanged.
            for (Observer<? super T> obs : new ArrayList<>(observers)) obs.onChanged(newValue);
            return hasObservers;
        }
    }

    public boolean removeObserver(Observer<? super T> obs) {
        synchronized (this) {
            boolean yes = observers.remove(obs);
            if (yes && observers.isEmpty()) onNoObservers();
            return yes;
        }
    }

    protected void onNoObservers() {
    }

    protected void onFirstObserver() {
    }

    public interface Observer<T> {
        void onChanged(T value);
    }
}
