/*
 * Copies bundle entries into the caller's BundleField fields by reflection. Only fields declared
 * on the caller's own class are scanned. A value is set only if it is non-null and its class fits
 * the field, so a primitive field never accepts the boxed value. Any exception is logged and stops
 * the remaining fields.
 */
package com.evrevia.inject.binding;

import android.os.Bundle;

import com.evrevia.annotation.BundleField;
import com.evrevia.util.TraceLog;

import java.lang.reflect.Field;

public class BundleInjector {

    public static void injectFromBundle(final Object caller, final Bundle bundle) {
        try {
            for (final Field f : caller.getClass().getDeclaredFields()) {
                if (f.isAnnotationPresent(BundleField.class)) {
                    f.setAccessible(true);
                    final Object result = bundle.get(f.getAnnotation(BundleField.class).key());
                    if ((result != null) && f.getType().isAssignableFrom(result.getClass())) {
                        f.set(caller, result);
                    }
                }
            }
        } catch (final Exception e) {
            TraceLog.logException(e);
        }
    }

}
