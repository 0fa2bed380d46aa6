/*
 * A lab cache is stored as a Geocache whose short description is GeocacheModel's class name and
 * whose long description is the model's JSON. LabUtils reads that JSON: PlayableStatus 1 or 2
 * counts as active and 3 does not. The answer hash is returned as stored whatever the status.
 */
package com.evrevia.gcapi_labs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.evrevia.gcapi_labs.model.GeocacheModel;
import com.evrevia.geocache.Geocache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LabUtilsTest {
    /** A lab cache as the import stores it: the model's JSON and its class name. */
    private static Geocache labCache(int playableStatus) {
        Geocache cache = new Geocache("labs");
        // The class name in shortDescription names the model type that the JSON in longDescription
        // is read as.
        cache.shortDescription = GeocacheModel.class.getName();
        // Only PlayableStatus changes between calls; the hash field stays the same.
        cache.longDescription = "{\"PlayableStatus\":" + playableStatus + ",\"FindCodeHashBase16\":\"0CC175B9C0F1B6A8\"}";
        return cache;
    }

    @Test
    public void labTakesAnswersWhileActiveOrInGracePeriod() {
        assertTrue(LabUtils.isActive(labCache(1)));
        assertTrue(LabUtils.isActive(labCache(2)));
        assertFalse(LabUtils.isActive(labCache(3)));
        assertEquals("0CC175B9C0F1B6A8", LabUtils.getAnswerHash(labCache(3)));
    }
}
