/*
 * Opens the contact lookup with a query URI naming "Nobody" while READ_CONTACTS is still withheld.
 * It then grants the permission and delivers the permission result by hand, as the system would
 * after the user's choice. It waits for the screen to finish and checks the toast saying that no
 * contact matched.
 */
package com.evrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.evrevia.util.CameraStoragePermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A contact query opened without the contacts permission looks up once the user grants it. */
@RunWith(RobolectricTestRunner.class)
public class ContactLookupActivityTest {

    @Test
    public void aGrantLeadsToTheLookup() throws Exception {
        // the app's own permissions are granted, the contacts one not yet
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraStoragePermissions.requiredPermissions);
        ContactLookupActivity lookup = Robolectric.buildActivity(ContactLookupActivity.class,
                new Intent("com.evrevia.paf", Uri.parse("evrevia://query/Nobody"))).setup().get();

        // Granted on the application first, so a permission check made while the result is handled
        // passes too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        lookup.onRequestPermissionsResult(3006, new String[] { Manifest.permission.READ_CONTACTS },
                new int[] { PackageManager.PERMISSION_GRANTED });
        // Polls up to 500 times, 20 ms apart, running the main looper each time, until the screen
        // finishes.
        for (int i = 0; i < 500 && !lookup.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // no contact is called so: the lookup ran and said so
        assertEquals("No contact found for Nobody", ShadowToast.getTextOfLatestToast());
    }
}
