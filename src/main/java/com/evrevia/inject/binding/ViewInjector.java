/*
 * Sets InjectView fields on a fragment, an activity or any object to views found by id, over the
 * fields of the object's class and all of its superclasses. For fragments and activities, a field
 * naming a parent is looked up inside the View the named field currently holds, so parentsFirst
 * orders fields to inject parents earlier in the same pass. A child whose parent holds no View is
 * left untouched. Otherwise the field takes whatever findViewById returns, null included.
 */
package com.evrevia.inject.binding;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evrevia.annotation.InjectView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViewInjector {

    /**
     * Subclass fields come first and the walk goes up to Object, unlike
     * BundleStateSaver.collectFields. The list is rebuilt on every call, including once per parent
     * lookup.
     */
    private static List<Field> collectFieldsWithSupers(final Class<?> clazz) {
        final List<Field> fields = new ArrayList<>();
        fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
        final Class<?> superClazz = clazz.getSuperclass();
        if (superClazz != null) {
            fields.addAll(collectFieldsWithSupers(superClazz));
        }
        return fields;
    }

    public static void injectFragmentViews(final Fragment fragment) throws IllegalArgumentException, IllegalAccessException {
        for (final Field f : parentsFirst(collectFieldsWithSupers(fragment.getClass()))) {
            if (f.isAnnotationPresent(InjectView.class)) {
                final String parentId = f.getAnnotation(InjectView.class).parent();
                f.setAccessible(true);

                View viewToUse;

                // A parent field is read when the child is processed, so fields are ordered
                // to inject each parent in this same pass before its children.
                if (parentId.equals("")) {
                    // fragment.getView() must already return the fragment's root view, so this can
                    // run only once that view has been created. Otherwise the call fails on a null
                    // view.
                    viewToUse = fragment.getView().findViewById(f.getAnnotation(InjectView.class).id());
                    f.set(fragment, viewToUse);
                } else {
                    // The parent is matched by field name, not by view id, and its current value
                    // is read, which is why parents must be injected before their children.
                    final View parentView = findFragmentView(fragment, parentId);
                    if (parentView != null) {
                        viewToUse = parentView.findViewById(f.getAnnotation(InjectView.class).id());
                        f.set(fragment, viewToUse);
                    }
                }
            }
        }
    }

    public static void injectActivityViews(final Activity activity) throws IllegalArgumentException, IllegalAccessException {
        for (final Field f : parentsFirst(collectFieldsWithSupers(activity.getClass()))) {
            if (f.isAnnotationPresent(InjectView.class)) {
                final String parentId = f.getAnnotation(InjectView.class).parent();
                f.setAccessible(true);

                View viewToUse;

                if (parentId.equals("")) {
                    // This searches the activity's whole window hierarchy, so it finds nothing
                    // until the activity's content view is set.
                    viewToUse = activity.findViewById(f.getAnnotation(InjectView.class).id());
                    f.set(activity, viewToUse);
                } else {
                    final View parentView = findActivityView(activity, parentId);
                    if (parentView != null) {
                        viewToUse = parentView.findViewById(f.getAnnotation(InjectView.class).id());
                        f.set(activity, viewToUse);
                    }
                }
            }
        }
    }

    /**
     * Orders annotated fields so that each one named as a parent comes before its children.
     * Fields whose parent is not an annotated field keep their order at the end.
     */
    private static List<Field> parentsFirst(final List<Field> fields) {
        // This works in repeated passes. Each pass adds every annotated field whose parent is
        // empty or already placed, and the loop stops after a pass that adds nothing. With fields
        // c (parent b), b (parent a) and a in that order, pass one adds a, pass two adds b, pass
        // three adds c and pass four ends the loop, giving a, b, c.
        final List<Field> ordered = new ArrayList<>();
        final List<String> placed = new ArrayList<>();
        boolean progress = true;
        while (progress) {
            progress = false;
            for (final Field f : fields) {
                if (!ordered.contains(f) && f.isAnnotationPresent(InjectView.class)) {
                    final String parent = f.getAnnotation(InjectView.class).parent();
                    if (parent.equals("") || placed.contains(parent)) {
                        ordered.add(f);
                        placed.add(f.getName());
                        progress = true;
                    }
                }
            }
        }
        // Unannotated fields, fields with cyclic parents and fields whose parent is not an
        // annotated field end up here.
        for (final Field f : fields) {
            if (!ordered.contains(f)) {
                ordered.add(f);
            }
        }
        return ordered;
    }

    private static View findFragmentView(final Fragment fragment, final String fieldname) throws IllegalAccessException {
        // The first field with this name whose value is a View wins. A same-named field that is
        // null or not a View is passed over, and the search goes on up the superclasses.
        for (final Field f : collectFieldsWithSupers(fragment.getClass())) {
            if (f.getName().equals(fieldname)) {
                f.setAccessible(true);
                final Object parentf = f.get(fragment);
                if (parentf instanceof View) {
                    return (View) parentf;
                }
            }
        }
        return null;
    }

    private static View findActivityView(final Activity activity, final String fieldname) throws IllegalAccessException {
        for (final Field f : collectFieldsWithSupers(activity.getClass())) {
            if (f.getName().equals(fieldname)) {
                f.setAccessible(true);
                final Object parentf = f.get(activity);
                if (parentf instanceof View) {
                    return (View) parentf;
                }
            }
        }
        return null;
    }

    /**
     * Every annotated field is looked up directly under v, in subclass-first order. A field naming
     * a parent throws in the middle of the loop, so the fields handled before it stay set.
     */
    public static void injectChildViews(final Object c, final View v) throws IllegalArgumentException, IllegalAccessException {
        for (final Field f : collectFieldsWithSupers(c.getClass())) {
            if (f.isAnnotationPresent(InjectView.class)) {
                if (!f.getAnnotation(InjectView.class).parent().equals("")) {
                    throw new RuntimeException("parent not allowed!");
                }
                f.setAccessible(true);
                f.set(c, v.findViewById(f.getAnnotation(InjectView.class).id()));
            }
        }
    }

}
