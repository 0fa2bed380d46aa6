/*
 * Builds CacheFilterView from a stored SQL selection string and checks the controls it selects and
 * the string getQueryString writes back. An empty selection selects every type and size control
 * and writes an empty string. A restored selection comes back character for character, spaces
 * included. A range whose two ends are equal, and an IN list holding one value, are both written
 * as '=' comparisons.
 */
package com.evrevia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrevia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The filter drawer as the cache list uses it: it is built from the stored selection, and the
 * selection it writes is what the list queries with and stores again.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheFilterViewTest {

    @Test
    public void anEmptySelectionLeavesEveryControlUnrestricted() {
        CacheFilterView view = new CacheFilterView(RuntimeEnvironment.getApplication(), "");

        assertEquals("", view.getQueryString());
        assertTrue(view.findViewById(R.id.chk_tradi).isSelected());
        assertTrue(view.findViewById(R.id.chk_size_micro).isSelected());
    }

    @Test
    public void aRestoredSelectionIsWrittenBackUnchanged() {
        // The spacing matters: the assertion compares whole strings, so the view must write the
        // same spaces around parentheses and between clauses as it read.
        String selection = " ( Caches.Difficulty >= 1.5 AND Caches.Difficulty <= 3.0 )"
                + " AND Caches.Container IN ( 'Micro', 'Small' )"
                + " AND Caches.CacheType IN ( 'M', 'T' ) ";

        CacheFilterView view = new CacheFilterView(RuntimeEnvironment.getApplication(), selection);

        // Only the listed values end up selected: type 'M' selects chk_multi while chk_mystery
        // stays off, and Micro and Small leave chk_size_large off.
        assertTrue(view.findViewById(R.id.chk_multi).isSelected());
        assertFalse(view.findViewById(R.id.chk_mystery).isSelected());
        assertFalse(view.findViewById(R.id.chk_size_large).isSelected());
        assertEquals(selection, view.getQueryString());
    }

    @Test
    public void aSingleValueIsWrittenAsAnEqualsComparison() {
        CacheFilterView view = new CacheFilterView(RuntimeEnvironment.getApplication(),
                " Caches.Terrain >= 2.0 AND Caches.Terrain <= 2.0 AND Caches.Container IN ( 'Large' ) ");

        // Terrain 2.0 to 2.0 collapses to '= 2.0', and the one-value IN list collapses to "=
        // 'Large'".
        assertEquals(" Caches.Terrain = 2.0 AND Caches.Container = 'Large' ", view.getQueryString());
    }
}
