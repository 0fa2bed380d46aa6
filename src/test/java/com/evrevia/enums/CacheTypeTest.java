/*
 * Maps the stored type letters and API ids to CacheType. fromId with a letter string, fromString
 * and fromName all give a constant, and an unknown string gives OTHER. fromId with an int works
 * from the API id, so 2 gives T and 8 gives U, an unknown id such as 99999 gives OTHER, and getId
 * maps back, Z giving 453.
 */
package com.evrevia.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheTypeTest {

    @Test
    public void theStoredLetterGivesTheType() {
        assertEquals(CacheType.T, CacheType.fromId("T"));
        assertEquals(CacheType.LAB, CacheType.fromString("Q"));
        assertEquals(CacheType.OTHER, CacheType.fromString("?"));
        assertEquals("R", CacheType.fromName("Earthcache").name());
    }

    @Test
    public void theApiIdGivesTheTypeAndItsLetter() {
        assertEquals(CacheType.T, CacheType.fromId(2));
        assertEquals("U", CacheType.fromId(8).toString());
        assertEquals(CacheType.OTHER, CacheType.fromId(99999));
        assertEquals(453, CacheType.Z.getId());
    }
}
