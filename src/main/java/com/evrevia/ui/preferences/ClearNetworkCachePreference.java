package com.evrevia.ui.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import core.common.net.NetworkCache;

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

    /**
     * Empties the network cache on tap and confirms with a long toast.
     */
    @Override
    public void onClick() {
        NetworkCache.clear();
        Toast.makeText(getContext(), 2131755659, Toast.LENGTH_LONG).show();
    }
}
