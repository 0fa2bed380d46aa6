/*
 * Saves Persisted fields into a Bundle keyed by field name and restores them by the same names,
 * over the fields collectFields gathers. Same-named fields in a class and its superclass share one
 * key. On saving, the superclass field comes later and overwrites the entry, and on restoring,
 * both get that value. Any exception is logged and ends the loop, so the fields after it stay
 * unsaved or unrestored.
 */
package com.evrevia.inject.binding;

import android.os.Bundle;
import android.os.Parcelable;

import com.evrevia.annotation.Persisted;
import com.evrevia.util.TraceLog;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BundleStateSaver {

    public static void saveToBundle(final Object caller, final Bundle bundle) {
        try {
            final List<Field> fields = collectFields(caller.getClass(), new ArrayList<>());
            for (final Field f : fields) {
                if (f.isAnnotationPresent(Persisted.class)) {
                    f.setAccessible(true);
                    // A null field is not written at all, so on restore its key is absent and the
                    // field keeps whatever value it holds then instead of becoming null.
                    if (f.get(caller) == null) {
                        continue;
                    }

                    // The checks run in this order. An enum goes through putSerializable, and a
                    // type that is both Parcelable and Serializable is stored as Parcelable. Any
                    // other declared type is skipped silently: for example, a field declared as
                    // List holding an ArrayList is not saved, because List itself is not
                    // Serializable.
                    if (f.getType().equals(String.class)) {
                        bundle.putString(f.getName(), (String) f.get(caller));
                    } else if (f.getType().equals(Long.class) || f.getType().equals(long.class)) {
                        // f.get returns a Long even for a primitive long field, so the cast works
                        // for both declared types, and putLong unboxes it.
                        bundle.putLong(f.getName(), (Long) f.get(caller));
                    } else if (f.getType().equals(Integer.class) || f.getType().equals(int.class)) {
                        bundle.putInt(f.getName(), (Integer) f.get(caller));
                    } else if (f.getType().equals(Boolean.class) || f.getType().equals(boolean.class)) {
                        bundle.putBoolean(f.getName(), (Boolean) f.get(caller));
                    } else if (f.getType().equals(Float.class) || f.getType().equals(float.class)) {
                        bundle.putFloat(f.getName(), (Float) f.get(caller));
                    } else if (Enum.class.isAssignableFrom(f.getType())) {
                        bundle.putSerializable(f.getName(), (Serializable) f.get(caller));
                    } else if (Parcelable.class.isAssignableFrom(f.getType())) {
                        bundle.putParcelable(f.getName(), (Parcelable) f.get(caller));
                    } else if (Serializable.class.isAssignableFrom(f.getType())) {
                        bundle.putSerializable(f.getName(), (Serializable) f.get(caller));
                    }
                }
            }
        } catch (final Exception e) {
            TraceLog.logException(e);
        }
    }

    public static void restoreFromBundle(final Object caller, final Bundle bundle) {
        try {
            final List<Field> fields = collectFields(caller.getClass(), new ArrayList<>());
            for (final Field f : fields) {
                if (!f.isAnnotationPresent(Persisted.class)) {
                    continue;
                }
                f.setAccessible(true);

                final Object result = bundle.get(f.getName());
                if (result == null) {
                    continue;
                }

                // A primitive field type never passes isAssignableFrom for the boxed value that
                // comes back, so the four extra tests let long, int, boolean and float fields take
                // their wrappers, and f.set unboxes them. For example, an int saved by putInt
                // comes back as an Integer and is accepted by the int.class test.
                if (f.getType().isAssignableFrom(result.getClass()) ||
                        (f.getType().equals(long.class) && Long.class.isAssignableFrom(result.getClass())) ||
                        (f.getType().equals(int.class) && Integer.class.isAssignableFrom(result.getClass())) ||
                        (f.getType().equals(boolean.class) && Boolean.class.isAssignableFrom(result.getClass())) ||
                        (f.getType().equals(float.class) && Float.class.isAssignableFrom(result.getClass()))) {
                    f.set(caller, result);
                }
            }
        } catch (final Exception e) {
            TraceLog.logException(e);
        }
    }

    /**
     * Appends to result and returns it. The first superclass outside com.evrevia, and every class
     * above it, contribute no fields.
     */
    public static List<Field> collectFields(final Class<?> clazz, final List<Field> result) {
        // Subclass fields are added before superclass fields, which sets the overwrite order of
        // same-named keys in saveToBundle.
        final Class<?> superclass = clazz.getSuperclass();
        Collections.addAll(result, clazz.getDeclaredFields());
        // only walk up through the app's own classes
        if (superclass != null && superclass.getPackage().getName().startsWith("com.evrevia")) {
            collectFields(superclass, result);
        }
        return result;
    }

}
