/*
 * Stand-in for AppBrain's interstitial: it is asked for and logs that it has none to show.
 */
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class InterstitialBuilder {
    private AdId adId;

    public static InterstitialBuilder create() {
        return new InterstitialBuilder();
    }

    public InterstitialBuilder setAdId(AdId adId) {
        this.adId = adId;
        return this;
    }

    public InterstitialBuilder preload(Context context) {
        return this;
    }

    public boolean show(Context context) {
        Log.i("AppBrain", "interstitial " + adId + " asked: none to show");
        return false;
    }
}
