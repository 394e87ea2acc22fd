/*
 * Stand-in for AppBrain's banner view: an empty view, as the stand-in has no ads.
 */
package com.appbrain;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AppBrainBanner extends View {
    public AppBrainBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
