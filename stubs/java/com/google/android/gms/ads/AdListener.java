// Stand-in for com.google.android.gms.ads.AdListener (ads, not served): the callbacks the app
// overrides. The AdView stand-in never calls them, as no ad is ever loaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
