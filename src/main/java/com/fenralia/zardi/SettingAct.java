/*
 * Lets the user pick one of two fonts, a text size and a line spacing, then saves them to the
 * "setting" preferences and to HomeAct's static fields. load() puts the saved size and spacing
 * onto the seek bars. The two font labels act as a two-way choice that sets sfont. The save button
 * writes everything, finishes HomeAct.fa and starts a new HomeAct. onResume uses the same banner
 * choice as MatalebDetails_Act.
 */
package com.fenralia.zardi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrainBanner;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.prirovio.Banner.ad;
import com.prirovio.Pandora;

public class SettingAct extends Activity {

    private SeekBar seekBar_size, seekBar_space;
    private SharedPreferences sp;
    private TextView font1, font2, font_size, space_size, save, select_font;
    private Typeface font;
    /**
     * Asset name of the chosen font, without path or extension. It starts as the saved value
     * (font1 when unset) and changes on each font label click.
     */
    private String sfont;
    ad pandora_banner;
    ImageView appbrain_icon;
    private AdView mAdView;
    private AppBrainBanner appBrain;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_act);

        pandora_banner = (ad) findViewById(R.id.pandora_banner);
        appBrain = (AppBrainBanner) findViewById(R.id.appbrain);
        mAdView = (AdView) findViewById(R.id.adView);
        appbrain_icon = (ImageView) findViewById(R.id.ads_logo);

        set();
        // set() must run first, because load() and the lines below use the views it looks up.
        load();

        // Each font label is drawn in the font it selects, so the font1 label shows font2. The
        // other labels use font1.
        font1.setTypeface(Typeface.createFromAsset(getAssets(), "font/font2.ttf"));
        font2.setTypeface(Typeface.createFromAsset(getAssets(), "font/font1.ttf"));
        font_size.setTypeface(Typeface.createFromAsset(getAssets(), "font/font1.ttf"));
        space_size.setTypeface(Typeface.createFromAsset(getAssets(), "font/font1.ttf"));
        select_font.setTypeface(Typeface.createFromAsset(getAssets(), "font/font1.ttf"));


        seekBar_size
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {


                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {


                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                        // Only reaching 0 acts at once: it stores size 16 and updates
                        // HomeAct.size_txt. Other positions are read only when save is clicked.
                        if (progress == 0) {
                            sp = getApplicationContext().getSharedPreferences(
                                    "setting", Context.MODE_PRIVATE);
                            sp.edit().putInt("size", 16).apply();

                            HomeAct.size_txt = 16;
                        }

                    }
                });
        seekBar_space
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {


                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {


                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                    }
                });

        // Highlights this label and clears the other one. The font1 label selects font2, matching
        // the typeface it is drawn in.
        font1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                font1.setBackgroundResource(R.drawable.font_select);
                font2.setBackgroundResource(R.drawable.font);
                font = Typeface.createFromAsset(getAssets(), "font/" + "font2"
                        + ".ttf");
                sfont = "font2";

            }
        });
        // The font2 label selects font1, the reverse of the listener above.
        font2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                font2.setBackgroundResource(R.drawable.font_select);
                font1.setBackgroundResource(R.drawable.font);
                font = Typeface.createFromAsset(getAssets(), "font/" + "font1"
                        + ".ttf");
                sfont = "font1";

            }
        });

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The activity held in HomeAct.fa is finished here and a new HomeAct is started at
                // the end, so the home screen is rebuilt with the saved values.
                HomeAct.fa.finish();
                sp = getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();

                edit.putString("font", sfont);

                // "titr" sets the static typeface to null instead of loading an asset. The labels
                // only pick font1 or font2, so this branch runs only for a value already in
                // preferences.
                if (sfont.equals("titr")) {
                    HomeAct.typeface = null;
                } else {
                    HomeAct.typeface = Typeface.createFromAsset(getAssets(),
                            "font/" + sfont + ".ttf");
                }

                // Progress 0 saves size 18 and spacing 1 and ignores the spacing bar; for example,
                // bars at 0 and 5 store 18 and 1. This also replaces the 16 written when the bar
                // reached 0. Otherwise both bar values are stored as they are, such as 24 and 3.
                if (seekBar_size.getProgress() == 0) {
                    edit.putInt("size", 18);

                    HomeAct.size_txt = 18;

                    edit.putInt("space", 1);
                    HomeAct.space_txt = 1;

                    // commit is synchronous, so the values are on disk before HomeAct is restarted
                    // and reads them.
                    edit.commit();
                } else {

                    edit.putInt("size", seekBar_size.getProgress());
                    HomeAct.size_txt = seekBar_size.getProgress();

                    edit.putInt("space", seekBar_space.getProgress());
                    HomeAct.space_txt = seekBar_space.getProgress();
                    edit.commit();
                }
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.save_setting),
                        Toast.LENGTH_LONG).show();
                startActivity(new Intent(SettingAct.this, HomeAct.class));
                finish();

            }
        });

    }

    /**
     * For "titr" the bars keep their layout values. Otherwise size defaults to 22 and spacing to 2
     * when unset.
     */
    private void load() {
        sp = getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE);

        sfont = sp.getString("font", "font1");

        if (!sfont.equals("titr")) {
            seekBar_size.setProgress(sp.getInt("size", 22));
            seekBar_space.setProgress(sp.getInt("space", 2));
        }

    }

    private void set() {
        font1 = (TextView) findViewById(R.id.font1);
        font2 = (TextView) findViewById(R.id.font2);
        select_font = (TextView) findViewById(R.id.select_font);
        font_size = (TextView) findViewById(R.id.size);
        space_size = (TextView) findViewById(R.id.space);
        seekBar_size = (SeekBar) findViewById(R.id.setting_sb_size);
        seekBar_space = (SeekBar) findViewById(R.id.setting_sb_space);
        save = (TextView) findViewById(R.id.save);
    }

    @Override
    protected void onResume() {

        if (Pandora.get().get_Banner_Code() > 0 || Pandora.get().showExchangeAds()) {
            if (Pandora.get().showExchangeAds()) {
                // The AdMob request starts first, and its failure listener falls back to Pandora
                // if its code is ready, or to AppBrain and its logo otherwise.
                AdRequest adRequest = new AdRequest.Builder().setMaxAdContentRating(getResources().getString(R.string.content_rating)).build();
                mAdView.loadAd(adRequest);

                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (Pandora.get().is_Banner_Code_Ready()) {
                            mAdView.setVisibility(View.GONE);
                            pandora_banner.setVisibility(View.VISIBLE);
                            appBrain.setVisibility(View.GONE);
                            appbrain_icon.setVisibility(View.GONE);
                        } else {
                            appBrain.setVisibility(View.VISIBLE);
                            appbrain_icon.setVisibility(View.VISIBLE);
                            pandora_banner.setVisibility(View.GONE);
                            mAdView.setVisibility(View.GONE);
                        }
                    }
                });
                // Code 1 shows Pandora. Another ready code shows AdMob while loading, and Pandora
                // otherwise. A code that isn't ready shows AdMob.
                if (Pandora.get().is_Banner_Code_Ready()) {
                    if (Pandora.get().get_Banner_Code() == 1) {

                        pandora_banner.setVisibility(View.VISIBLE);
                        mAdView.setVisibility(View.GONE);
                        appBrain.setVisibility(View.GONE);
                        appbrain_icon.setVisibility(View.GONE);
                    } else {

                        if (mAdView.isLoading()) {
                            mAdView.setVisibility(View.VISIBLE);
                            pandora_banner.setVisibility(View.GONE);
                            appBrain.setVisibility(View.GONE);
                            appbrain_icon.setVisibility(View.GONE);
                        } else {
                            pandora_banner.setVisibility(View.VISIBLE);
                            mAdView.setVisibility(View.GONE);
                            appBrain.setVisibility(View.GONE);
                            appbrain_icon.setVisibility(View.GONE);
                        }
                    }
                } else {
                    mAdView.setVisibility(View.VISIBLE);
                    pandora_banner.setVisibility(View.GONE);
                    appBrain.setVisibility(View.GONE);
                    appbrain_icon.setVisibility(View.GONE);
                }
            } else {
                // Without exchange ads, a positive banner code shows only the Pandora banner.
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

}
