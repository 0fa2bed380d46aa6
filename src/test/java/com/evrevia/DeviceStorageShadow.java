/*
 * Overrides the context's app-specific external folder methods. They build paths under
 * Environment.getExternalStorageDirectory() and create the folders on each call. The plural
 * methods return a one-volume array holding the singular result.
 */
package com.evrevia;

import android.content.Context;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

/**
 * Host setting: gives the app-specific external folders the layout a device has
 * ("<volume>/Android/data/<package>/files" and ".../cache", both under the external storage
 * directory), which the app's storage code derives volume roots from and its file sharing relies
 * on; Robolectric's own layout puts them elsewhere. Registered in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class DeviceStorageShadow extends ShadowContextImpl {
    @RealObject private Context context;

    @Implementation
    protected File getExternalFilesDir(String type) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/files");
        // A type names a subfolder: "Pictures" gives .../files/Pictures, and null returns the
        // files folder itself.
        if (type != null) dir = new File(dir, type);
        // mkdirs also creates missing parents and returns false for a folder that already exists;
        // either way the File is returned.
        dir.mkdirs();
        return dir;
    }

    @Implementation
    protected File[] getExternalFilesDirs(String type) {
        return new File[] { getExternalFilesDir(type) };
    }

    @Implementation
    protected File getExternalCacheDir() {
        // Unlike the files folder, this takes no type; the cache folder is the same on every call.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache");
        dir.mkdirs();
        return dir;
    }

    @Implementation
    protected File[] getExternalCacheDirs() {
        return new File[] { getExternalCacheDir() };
    }
}
