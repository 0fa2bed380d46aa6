// Stand-in for com.google.android.gms.ads.MobileAds (ads, not served): no ad service starts.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
