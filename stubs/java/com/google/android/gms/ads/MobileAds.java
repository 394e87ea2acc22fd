/*
 * Stand-in for Google's mobile ads SDK (not served by any registry): an ad service with no ads to give.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String appId) {
        Log.i("Ads", "stand-in: no ad service for " + appId);
    }
}
