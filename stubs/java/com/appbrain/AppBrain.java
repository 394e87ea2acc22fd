/*
 * Stand-in for the AppBrain ad SDK (not served by any registry): an ad service with no ads to give.
 */
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class AppBrain {
    private static final AdService ads = new AdService();

    public static void init(Context context) {
        Log.i("AppBrain", "stand-in: no ad service");
    }

    public static AdService getAds() {
        return ads;
    }

    public static class AdService {
        /** Inserts no ads: the wrapped adapter shows as it is. */
        public AdListAdapter wrapListAdapter(Context context, android.widget.ListAdapter adapter, int layout, int iconId, int titleId, int descriptionId) {
            return new AdListAdapter(adapter);
        }
    }
}
