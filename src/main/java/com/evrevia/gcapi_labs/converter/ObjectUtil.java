/*
 * Null-safe equality and varargs hashing, used by GeocacheModel's equals and hashCode.
 */
package com.evrevia.gcapi_labs.converter;

import java.util.Arrays;

public final class ObjectUtil {
    public static boolean equal(Object a, Object b) {
        // Two nulls are equal; a null and a non-null are not.
        return a == b || (a != null && a.equals(b));
    }
    public static int hash(Object... objects) {
        return Arrays.hashCode(objects);
    }
}
