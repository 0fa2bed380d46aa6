/*
 * GcCodeEncoder writes ids up to 65535 in hex, so 65535 gives GCFFFF, while 65536 starts a new
 * range at GCG000 and 65537 gives GCG001. The test also checks the app name string resolves.
 */
package com.evrevia.api;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;

import com.evrevia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcCodeEncoderTest {
    @Test
    public void idsBecomeHexThenBase31Codes() {
        assertEquals("GCFFFF", GcCodeEncoder.encode(65535));
        assertEquals("GCG000", GcCodeEncoder.encode(65536));
        assertEquals("GCG001", GcCodeEncoder.encode(65537));
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("EvreVia", context.getString(R.string.app_name));
    }
}
