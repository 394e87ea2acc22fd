/*
 * Initializes the AppBrain SDK and Mobile Ads, the latter with the admob_appid string, when the
 * application process is created.
 */
package com.fenralia.zardi;

import android.app.Application;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.MobileAds;

public class Book extends Application {

	
	@Override
	public void onCreate() {
		super.onCreate();

		AppBrain.init(this);
		MobileAds.initialize(this, getResources().getString(R.string.admob_appid));
	  }
	
	
}
