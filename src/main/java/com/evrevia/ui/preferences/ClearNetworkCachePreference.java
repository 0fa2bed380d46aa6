/*
 * A preference entry that, when clicked, recursively deletes the directory returned by
 * CacheDirs.getPicassoCacheDir and confirms with a long toast. Its constructors only pass through
 * to Preference.
 */
package com.evrevia.ui.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import com.evrevia.R;
import com.evrevia.util.CacheDirs;
import com.evrevia.util.StorageDirs;

public class ClearNetworkCachePreference extends Preference {
    public ClearNetworkCachePreference(Context context) {
        super(context);
    }

    public ClearNetworkCachePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearNetworkCachePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick() {
        // Deletion runs on the calling thread and finishes before the toast is shown.
        StorageDirs.deleteRecursively(CacheDirs.getPicassoCacheDir());
        Toast.makeText(getContext(), R.string.network_cache_cleared, Toast.LENGTH_LONG).show();
    }
}
