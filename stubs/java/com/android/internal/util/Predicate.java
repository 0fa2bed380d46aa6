/*
 * Stand-in for the platform's hidden interface com.android.internal.util.Predicate, which ACRA
 * 4.9.2 (IOUtils, LogCatCollector) links against and which Android 15 no longer has.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
