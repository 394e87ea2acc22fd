/*
 * Main menu screen: loads font and size settings into static fields that other screens read, sizes
 * the three menu buttons to the display, and routes them to the list, favourites and settings
 * screens. On each resume it decides from Pandora's flags which header buttons appear and which of
 * the AdMob, Pandora or AppBrain banners shows, and in the exchange-ads case creates and loads an
 * AdMob interstitial. That interstitial is shown on every third list opening and from the ads
 * button, with an AppBrain interstitial as the fallback when it is not loaded. Pressing back may
 * show Pandora's end splash before the activity closes.
 */
package com.fenralia.zardi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appbrain.AdId;
import com.appbrain.AppBrainBanner;
import com.appbrain.InterstitialBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.prirovio.Banner.ad;
import com.prirovio.Pandora;

public class HomeAct extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Read by other activities (FavAct uses size_txt); they are set in Style_txt, so they hold 0
	 * until this activity is created.
	 */
	public static int size_txt,space_txt;
	/**
	 * Holds the running HomeAct instance, assigned in onCreate.
	 */
	public static Activity fa;
	private Button mataleb_btn, fav_btn, setting_btn;
	/**
	 * sp1 is the "counter" preferences file holding the list-open count used in onClick.
	 */
	public SharedPreferences sp , sp1;
	private Mydb Mydb;
	private InterstitialBuilder interstitialBuilder;
	private SharedPreferences sharedPreferences;
	public static Typeface typeface;
	/**
	 * Created only in the exchange-ads branch of onResume; each use below sits behind the same
	 * showExchangeAds check.
	 */
	private InterstitialAd mInterstitialAd;
	private AdView mAdView;
	private AppBrainBanner appBrain;
	ImageView appbrain_icon;
	ad pandora_banner ;
	ImageView adsBtn,appBtn,shareBtn,rateBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_act);
		// Called before the buttons are styled because it sets the typeface and size_txt they use.
		Style_txt();
		
		sp1 = getApplicationContext().getSharedPreferences("counter",
				Context.MODE_PRIVATE);
		
		appBtn = (ImageView) findViewById(R.id.apps);
		adsBtn = (ImageView) findViewById(R.id.ads);
		shareBtn = (ImageView) findViewById(R.id.share);
		rateBtn = (ImageView) findViewById(R.id.rate);
		pandora_banner = (ad) findViewById(R.id.pandora_banner);
		appBrain = (AppBrainBanner) findViewById(R.id.appbrain);
		mAdView = (AdView) findViewById(R.id.adView);
		appbrain_icon = (ImageView) findViewById(R.id.ads_logo);
		fa = this;
		mataleb_btn = (Button) findViewById(R.id.list_mataleb);
		fav_btn = (Button) findViewById(R.id.fav_mataleb);
		setting_btn = (Button) findViewById(R.id.setting_mataleb);
		mataleb_btn.setOnClickListener(this);
		fav_btn.setOnClickListener(this);
		setting_btn.setOnClickListener(this);
		mataleb_btn.setTextSize(size_txt);
		fav_btn.setTextSize(size_txt);
		setting_btn.setTextSize(size_txt);
		mataleb_btn.setTypeface(typeface);
		setting_btn.setTypeface(typeface);
		fav_btn.setTypeface(typeface);
		Btn_size();
		Mydb = new Mydb(this);
		Mydb.useable();

	}

	private void Btn_size() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;

		// Each button is an eighth of the screen height and 60% of its width; for a 1080x1920
		// pixel display that is 648 by 240.
		int height_btn = height / 8;
		int width_btn = width - (width * 40 / 100);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width_btn, height_btn);
		mataleb_btn.setLayoutParams(params);
		fav_btn.setLayoutParams(params);
		setting_btn.setLayoutParams(params);

	}

	private void Style_txt() {
		sharedPreferences = getApplicationContext().getSharedPreferences(
				"setting", Context.MODE_PRIVATE);
		String name = sharedPreferences.getString("font", "font1");
		// The stored font name picks an asset file, so the default gives font/font1.ttf; size 18
		// and space 1 apply until settings are saved.
		typeface = Typeface.createFromAsset(getAssets(), "font/" + name + ".ttf");
		size_txt = sharedPreferences.getInt("size", 18);
		space_txt = sharedPreferences.getInt("space", 1);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.list_mataleb:
			startActivity(new Intent(this, MatalebAct.class));
			// Every third opening of the list shows an interstitial
			sp1.edit().putInt("counter", sp1.getInt("counter", 0)+1).apply();
			// The count is incremented and saved before the test, so it matches at 3, 6, 9 and so
			// on; an interstitial appears only when exchange ads are on, and a positive splash
			// code alone shows nothing.
			if(sp1.getInt("counter", 0)%3==0&&(Pandora.get().get_Splash_Code()>0 ||Pandora.get().showExchangeAds())){
				if(Pandora.get().showExchangeAds()){
					if(mInterstitialAd.isLoaded()){
						mInterstitialAd.show();
					}else{
						// Fallback when the AdMob interstitial is not loaded: an AppBrain
						// interstitial for the home-screen placement is preloaded and shown at
						// once.
						interstitialBuilder=InterstitialBuilder.create().setAdId(AdId.HOME_SCREEN).preload(this);
						interstitialBuilder.show(this);
					}
				}
			}
			break;

		case R.id.fav_mataleb:
			startActivity(new Intent(this, FavAct.class));

			break;

		case R.id.setting_mataleb:
			
			startActivity(new Intent(this, SettingAct.class));
			

			break;

		}
	}
	@Override
	protected void onResume() {
		

		// Header buttons are recomputed on every resume from Pandora's current flags.
		checkBtnAds();
		if (Pandora.get().get_Banner_Code() > 0 || Pandora.get().showExchangeAds()) {
			if(Pandora.get().showExchangeAds()){
				// The AdMob banner request is capped at the maximum content rating given by the
				// content_rating string.
				AdRequest adRequest = new AdRequest.Builder()
						.setMaxAdContentRating(getResources().getString(R.string.content_rating)).build();
				mAdView.loadAd(adRequest);
				// A new interstitial is created and loaded on each resume; the listener below
				// reloads it after it is closed, so the next show can find one already loaded.
				mInterstitialAd=new InterstitialAd(this);
				mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_fullscreen_banner));
						mInterstitialAd.loadAd(new AdRequest.Builder()
								.setMaxAdContentRating(getResources().getString(R.string.content_rating))
								.build());
				mInterstitialAd.setAdListener(new AdListener(){
					
					@Override
					public void onAdClosed() {
						mInterstitialAd.loadAd(new AdRequest.Builder().setMaxAdContentRating(getResources().getString(R.string.content_rating)).build());
					}});
				// If the AdMob banner fails to load, the Pandora banner takes its place when its
				// code is ready, and AppBrain otherwise.
				mAdView.setAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode) {
						if(Pandora.get().is_Banner_Code_Ready()){
							mAdView.setVisibility(View.GONE);
							pandora_banner.setVisibility(View.VISIBLE);
							appBrain.setVisibility(View.GONE);
							appbrain_icon.setVisibility(View.GONE);
						}else{
							appBrain.setVisibility(View.VISIBLE);
							appbrain_icon.setVisibility(View.VISIBLE);
							pandora_banner.setVisibility(View.GONE);
							mAdView.setVisibility(View.GONE);
						}
					}
				});
				
				// Initial choice before the AdMob load finishes: ready code 1 shows Pandora;
				// another ready code shows AdMob while its load is still in progress and Pandora
				// otherwise; a code not yet ready shows AdMob.
				if(Pandora.get().is_Banner_Code_Ready()){
					if (Pandora.get().get_Banner_Code() == 1) {
						pandora_banner.setVisibility(View.VISIBLE);
						mAdView.setVisibility(View.GONE);
						appBrain.setVisibility(View.GONE);
						appbrain_icon.setVisibility(View.GONE);
					} else{
						if(mAdView.isLoading()){
							mAdView.setVisibility(View.VISIBLE);
							pandora_banner.setVisibility(View.GONE);
							appBrain.setVisibility(View.GONE);
							appbrain_icon.setVisibility(View.GONE);
						}else{	
							pandora_banner.setVisibility(View.VISIBLE);
							mAdView.setVisibility(View.GONE);
							appBrain.setVisibility(View.GONE);
							appbrain_icon.setVisibility(View.GONE);
						}
					}
				}else{
					mAdView.setVisibility(View.VISIBLE);
					pandora_banner.setVisibility(View.GONE);
					appBrain.setVisibility(View.GONE);
					appbrain_icon.setVisibility(View.GONE);
				}
			
			}else{
				// Without exchange ads, only the Pandora banner can show, and only for a positive
				// code.
				if (Pandora.get().get_Banner_Code() > 0) {
					pandora_banner.setVisibility(View.VISIBLE);
					mAdView.setVisibility(View.GONE);
					appBrain.setVisibility(View.GONE);
					appbrain_icon.setVisibility(View.GONE);
				}
				
			}
		} else {
			Log.i("checkAds", "No_Ads");
		}
		
		
		super.onResume();
	}
	
	/**
	 * Same interstitial choice as the list button, but without the every-third counter.
	 */
	public void adsBtn(View view){
		if(Pandora.get().get_Splash_Code()>0 ||Pandora.get().showExchangeAds()){
			if(Pandora.get().showExchangeAds()){
				if(mInterstitialAd.isLoaded()){
					mInterstitialAd.show();
				}else{
					interstitialBuilder=InterstitialBuilder.create().setAdId(AdId.HOME_SCREEN).preload(this);
					interstitialBuilder.show(this);
				}
			}
		}
	}
	public void checkBtnAds(){
		// The ads button follows the exchange-ads flag; rate and share are only ever made visible
		// here, once their address is ready and non-null.
		if(Pandora.get().showExchangeAds()){
			adsBtn.setVisibility(View.VISIBLE);
		}else
			adsBtn.setVisibility(View.GONE);
		
		if(Pandora.get().is_RateAddress_Ready()&&Pandora.get().get_RateAddress() != null){
			rateBtn.setVisibility(View.VISIBLE);
		}
		if(Pandora.get().is_ShareAddress_Ready()&&Pandora.get().get_ShareAddress() != null) {
			shareBtn.setVisibility(View.VISIBLE);
		}
		// A positive applist code shows the apps button when its status is ready and true; if the
		// status is not ready yet, one recheck runs after 4 seconds. Separately, after 20 seconds
		// the button is shown and animated when the special list flag is ready and set.
		if(Pandora.get().get_Applist_Code()>0){
			if(Pandora.get().is_ApplistStatus_Ready()){
				if(Pandora.get().get_ApplistStatus())
				appBtn.setVisibility(View.VISIBLE);
			}else{
				// A Handler binds to the calling thread's looper, here the main thread, so the
				// runnable may change views.
				Handler displayApp_handler = new Handler();
			   	final Runnable displayApp_runnable = new Runnable() {
						@Override
						public void run() {
							if(Pandora.get().is_ApplistStatus_Ready()){
								if(Pandora.get().get_ApplistStatus())
									appBtn.setVisibility(View.VISIBLE);
							}
						}
				};
				displayApp_handler.postDelayed(displayApp_runnable,4000);
			}
			
			Handler spacialApp_handler = new Handler();
		   	final Runnable spacialApp_runnable = new Runnable() {
					@Override
					public void run() {
						if(Pandora.get().is_SpacialApplist_Ready()&&Pandora.get().get_spacialApplist()){
							appBtn.setVisibility(View.VISIBLE);
							Animation myAnim;
							myAnim = AnimationUtils.loadAnimation(HomeAct.this,R.anim.apps);
							appBtn.startAnimation(myAnim);
						}
					}
			};
			spacialApp_handler.postDelayed(spacialApp_runnable,20000);
		}else
			appBtn.setVisibility(View.GONE);
	}
	public void privacyBtn(View view){
		// Opens the privacy_link string with any app that handles ACTION_VIEW for that URI.
		String url = getString(R.string.privacy_link);
		Intent i1 = new Intent(Intent.ACTION_VIEW);
		i1.setData(Uri.parse(url));
		startActivity(i1);
	}

	public void rate(View view){
		// Uses the rate address that checkBtnAds required to be non-null before showing this
		// button.
		startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(Pandora.get().get_RateAddress())));

	}

	public void share(View view){
		// Sends the share address as plain text, with the suggest string as the subject, through a
		// chooser.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = Pandora.get().get_ShareAddress();
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.suggest));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	public void appBtn(View v){
		Pandora.get().displayAppList();
	}
	@Override
	public void onBackPressed() {
		// Exchange ads on: the end splash shows only with a positive splash code. Exchange ads
		// off: it is shown every time. The activity then closes in every case.
		if(Pandora.get().showExchangeAds()){
			if(Pandora.get().get_Splash_Code()>0){
				Pandora.get().displayEndSplash();
				super.onBackPressed();
			}else
				super.onBackPressed();
		}else{
			Pandora.get().displayEndSplash();
			super.onBackPressed();
		}
	}
}
