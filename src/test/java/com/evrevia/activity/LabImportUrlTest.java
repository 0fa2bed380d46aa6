/*
 * Reads LabImportActivity's private static URL_PATTERNS by reflection and applies them as
 * adventureId() does. Each pattern is tried in array order with find, so a match may sit anywhere
 * in the URL. Group 1 of the first match is parsed as a UUID. A null result means no pattern
 * matched.
 */
package com.evrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The lab import reads an adventure id from the lab URLs it knows: the first pattern that finds a
 * match supplies the id, lower-cased; any other URL is resolved over the network first.
 */
public class LabImportUrlTest {

    private static UUID adventureId(String url) throws Exception {
        Field f = LabImportActivity.class.getDeclaredField("URL_PATTERNS");
        f.setAccessible(true);
        for (Pattern p : (Pattern[]) f.get(null)) {
            Matcher m = p.matcher(url);
            if (m.find()) {
                // If group 1 does not form a UUID, fromString throws IllegalArgumentException and
                // the test fails instead of returning null.
                return UUID.fromString(m.group(1).toLowerCase());
            }
        }
        return null;
    }

    @Test
    public void detailsReportGpxAndLoginUrlsGiveTheId() throws Exception {
        UUID id = UUID.fromString("0a1b2c3d-4e5f-6a7b-8c9d-0e1f2a3b4c5d");
        assertEquals(id, adventureId("https://labs.geocaching.com/Adventures/Details/0A1B2C3D-4E5F-6A7B-8C9D-0E1F2A3B4C5D"));
        assertEquals(id, adventureId("https://labs.geocaching.com/goto?adventureId=0a1b2c3d-4e5f-6a7b-8c9d-0e1f2a3b4c5d"));
        assertEquals(id, adventureId("https://labs.geocaching.com/Adventures/DetailsAsGpx/0a1b2c3d-4e5f-6a7b-8c9d-0e1f2a3b4c5d"));
        assertEquals(id, adventureId("https://labs.geocaching.com/Adventures/Report/0a1b2c3d-4e5f-6a7b-8c9d-0e1f2a3b4c5d"));
        // Here the id follows a percent-encoded path, "%2f", in the query, so some pattern must
        // find it there as well.
        assertEquals(id, adventureId("https://labs.geocaching.com/login?ReturnUrl=%2fadventures%2freport%2f0a1b2c3d-4e5f-6a7b-8c9d-0e1f2a3b4c5d"));
    }

    @Test
    public void theFirstMatchingPatternWins() throws Exception {
        // Both the Details path and the adventureId query hold an id. Getting the Details one
        // shows that a pattern for it comes earlier in the array.
        assertEquals(UUID.fromString("11111111-2222-3333-4444-555555555555"),
                adventureId("https://labs.geocaching.com/Adventures/Details/11111111-2222-3333-4444-555555555555?adventureId=66666666-7777-8888-9999-000000000000"));
    }

    @Test
    public void otherUrlsMatchNoPattern() throws Exception {
        assertNull(adventureId("https://adventurelab.page.link/abcd"));
        // The same Details URL over http matches nothing, so the patterns need https as well as
        // the path.
        assertNull(adventureId("http://labs.geocaching.com/Adventures/Details/0a1b2c3d-4e5f-6a7b-8c9d-0e1f2a3b4c5d"));
    }
}
