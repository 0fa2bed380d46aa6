/*
 * Exercises three reflection-driven injectors on small holder classes declared here.
 * BundleStateSaver writes and reads @Persisted fields through a Bundle, and BundleInjector copies
 * @BundleField values by key. ViewInjector resolves @InjectView ids against an activity or a given
 * root view. Each test prepares a source, runs one injector and checks the fields afterwards, so
 * the holders' initial values show which fields an injector left alone.
 */
package com.evrevia.inject.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrevia.annotation.BundleField;
import com.evrevia.annotation.InjectView;
import com.evrevia.annotation.Persisted;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The injectors as the base activities and fragments use them: saved state in onSaveInstanceState
 * and onCreate, intent extras in onCreate, and views after setContentView.
 */
@RunWith(RobolectricTestRunner.class)
public class InjectorsTest {

    /**
     * Has one persisted field of each kind tested (reference, int and boolean) plus one
     * unannotated field, which must come through a round trip at its initial value.
     */
    static class Screen {
        @Persisted String query;
        @Persisted int page;
        @Persisted boolean expanded;
        String notPersisted = "initial";
    }

    /**
     * The persisted Long sits on the subclass while the other persisted fields are inherited. A
     * round trip through ChildScreen therefore shows that superclass fields are saved too.
     */
    static class ChildScreen extends Screen {
        @Persisted Long cacheId;
    }

    static class ExtrasScreen {
        @BundleField(key = "com.evrevia.extra.database") String database;
        @BundleField(key = "com.evrevia.extra.gccode") String code = "none";
    }

    public static class ViewScreen extends Activity {
        @InjectView(id = 10) LinearLayout box;
        /**
         * parent names the field holding the view to search within, so title is looked up inside
         * box rather than across the whole content view.
         */
        @InjectView(id = 11, parent = "box") TextView title;
    }

    /**
     * A plain object rather than an activity, showing that injectChildViews works on any holder
     * when it is given a root view.
     */
    static class ViewHolder {
        @InjectView(id = 11) TextView title;
    }

    @Test
    public void persistedFieldsSurviveRecreationIncludingSuperclassFields() {
        ChildScreen before = new ChildScreen();
        before.query = "Caches.Found = 0";
        before.page = 2;
        before.expanded = true;
        before.cacheId = 42L;
        // This field is changed before saving but is not annotated, so it must read initial after
        // the restore; only @Persisted fields travel.
        before.notPersisted = "changed";

        Bundle state = new Bundle();
        BundleStateSaver.saveToBundle(before, state);
        ChildScreen after = new ChildScreen();
        BundleStateSaver.restoreFromBundle(after, state);

        assertEquals("Caches.Found = 0", after.query);
        assertEquals(2, after.page);
        assertEquals(true, after.expanded);
        assertEquals(Long.valueOf(42L), after.cacheId);
        assertEquals("initial", after.notPersisted);
    }

    @Test
    public void nullFieldsAreNotWrittenSoRestoreKeepsTheInitialValue() {
        Bundle state = new Bundle();
        // A new Screen has query null. The assertions below show that a null field writes no key,
        // so a restore keeps the target's own value.
        BundleStateSaver.saveToBundle(new Screen(), state);

        assertFalse(state.containsKey("query"));
        Screen after = new Screen();
        after.query = "kept";
        BundleStateSaver.restoreFromBundle(after, state);
        assertEquals("kept", after.query);
    }

    @Test
    public void extrasFillFieldsByKeyAndMismatchedTypesLeaveFieldsUnchanged() {
        Bundle extras = new Bundle();
        extras.putString("com.evrevia.extra.database", "default");
        // The gccode extra is stored as an int while the field is a String. The field keeps its
        // initial "none" instead of the injection failing.
        extras.putInt("com.evrevia.extra.gccode", 7);

        ExtrasScreen screen = new ExtrasScreen();
        BundleInjector.injectFromBundle(screen, extras);

        assertEquals("default", screen.database);
        assertEquals("none", screen.code);
    }

    @Test
    public void activityViewsAreFoundByIdAndWithinTheirParentField() throws Exception {
        ViewScreen activity = Robolectric.buildActivity(ViewScreen.class).create().get();
        LinearLayout box = new LinearLayout(activity);
        box.setId(10);
        TextView title = new TextView(activity);
        title.setId(11);
        box.addView(title);
        activity.setContentView(box);

        // The parent field must be set before the child is looked up inside it.
        activity.box = box;
        ViewInjector.injectActivityViews(activity);

        assertSame(box, activity.box);
        assertSame(title, activity.title);
    }

    @Test
    public void childViewsAreLookedUpUnderTheGivenRoot() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        LinearLayout root = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setId(11);
        root.addView(title);

        ViewHolder holder = new ViewHolder();
        ViewInjector.injectChildViews(holder, root);
        assertSame(title, holder.title);

        // Injecting again against a root that lacks id 11 sets the field to null, so a reused
        // holder does not keep a view from an earlier root.
        ViewInjector.injectChildViews(holder, new LinearLayout(activity));
        assertNull(holder.title);
    }
}
