/*
 * Reads the dashboard's static gcCodePattern by reflection and checks it with matches(), which
 * needs the whole term to fit, so a code inside other words fails. It runs without a Robolectric
 * runner.
 */
package com.evrevia.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The dashboard's search box treats a term as a cache code only when the whole term is "gc" and one
 * to five letters or digits, in any case; anything else becomes a name search.
 */
public class DashboardGcCodeTest {

    private static Pattern codePattern() throws Exception {
        Field f = DashboardActivity.class.getDeclaredField("gcCodePattern");
        f.setAccessible(true);
        return (Pattern) f.get(null);
    }

    @Test
    public void wholeTermsOfGcAndUpToFiveCharactersAreCodes() throws Exception {
        Pattern p = codePattern();
        assertTrue(p.matcher("GC12AB").matches());
        assertTrue(p.matcher("gc1").matches());
        // "gc" followed by five mixed-case characters, the most allowed.
        assertTrue(p.matcher("Gc7zZ9q").matches());
    }

    @Test
    public void longerCodesAndTermsAroundACodeAreNames() throws Exception {
        Pattern p = codePattern();
        // Six characters after GC is one too many.
        assertFalse(p.matcher("GC123456").matches());
        assertFalse(p.matcher("find GC12AB").matches());
        // GC with nothing after it, and a hyphen among the characters, both fail.
        assertFalse(p.matcher("GC").matches());
        assertFalse(p.matcher("GC-12").matches());
    }
}
