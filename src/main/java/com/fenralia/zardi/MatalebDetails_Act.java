/*
 * Shows one title's text and picture, chosen by the "name" extra sent from the list screen.
 * onCreate applies HomeAct's static font, size and spacing, then load() reads the body text and an
 * asset path for the picture from Mydb's "book" table. The share button sends the shown title and
 * text through the system chooser. When the screen is left, the current name is written to the
 * "user" preferences, and onResume decides which of the AdMob, Pandora or AppBrain banners is
 * visible.
 */
package com.fenralia.zardi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.appbrain.AppBrainBanner;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.prirovio.Banner.ad;
import com.prirovio.Pandora;

import java.io.IOException;
import java.io.InputStream;

public class MatalebDetails_Act extends Activity {
    private ImageView image;
    private TextView title, matn;
    private String name;
    private Mydb Mydb;
    ImageView appbrain_icon;
    ad pandora_banner;
    private AdView mAdView;
    private AppBrainBanner appBrain;
    private ImageView ShareBtn;

    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mataleb_details_act);


        pandora_banner = (ad) findViewById(R.id.pandora_banner);
        appBrain = (AppBrainBanner) findViewById(R.id.appbrain);
        mAdView = (AdView) findViewById(R.id.adView);
        appbrain_icon = (ImageView) findViewById(R.id.ads_logo);

        ShareBtn = (ImageView) findViewById(R.id.share);
        title = (TextView) findViewById(R.id.title);
        matn = (TextView) findViewById(R.id.matn);
        image = (ImageView) findViewById(R.id.image);
        // getExtras() must be non-null, so this activity has to be started with the "name" extra.
        name = getIntent().getExtras().getString("name");
        Mydb = new Mydb(this);


        matn.setTypeface(HomeAct.typeface);
        matn.setTextSize(HomeAct.size_txt);
        // setLineSpacing adds space_txt pixels per line and keeps the multiplier at 1. For
        // example, 3 adds three pixels between lines.
        matn.setLineSpacing(HomeAct.space_txt, 1);
        title.setTypeface(HomeAct.typeface);
        title.setTextSize(HomeAct.size_txt);
        title.setLineSpacing(HomeAct.space_txt, 1);


        load(name);

        ShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharing = new Intent(Intent.ACTION_SEND);
                sharing.setType("text/plain");


                sharing.putExtra(Intent.EXTRA_SUBJECT, title.getText().toString());
                sharing.putExtra(Intent.EXTRA_TEXT, matn.getText().toString());
                // The subject carries the title and the body carries the text; the chooser title
                // is left empty.
                startActivity(Intent.createChooser(sharing, ""));

            }
        });


    }

    private void load(String Name) {

        Mydb.open();

        title.setText(name);
        matn.setText(Mydb.get_Mataleb_Details("book", Name));


        String s = Mydb.get_Mataleb_Details("book", Name);
        // The picture path is opened relative to the app's assets folder.
        String p = Mydb.getpic("book", Name);

        InputStream is = null;

        AssetManager assetManager = getAssets();

        // If the asset can't be opened, the trace is printed and is stays null. decodeStream then
        // returns null, and the image view is left without a bitmap.
        try {
            is = assetManager.open(p);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = BitmapFactory.decodeStream(is);
        // decodeStream doesn't close its stream, so it is closed here after decoding.
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        image.setImageBitmap(bitmap);

        matn.setText(s);


        Mydb.close();

    }

    @Override
    public void onBackPressed() {
        // Saves the last viewed name under "user"/"name" with a synchronous commit before
        // finishing. onPause saves the same value, so the name is also kept when the screen is
        // left another way.
        sharedPreferences = getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString("name", name);
        ed.commit();
        finish();
    }


    @Override
    protected void onPause() {
        sharedPreferences = getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString("name", name);
        ed.commit();
        super.onPause();
    }

    @Override
    protected void onResume() {

        if (Pandora.get().get_Banner_Code() > 0 || Pandora.get().showExchangeAds()) {
            if (Pandora.get().showExchangeAds()) {
                // With exchange ads, an AdMob banner request starts first. If it fails, the
                // listener shows the Pandora banner when its code is ready, or AppBrain and its
                // logo otherwise.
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
                // The initial choice works like this: code 1 shows Pandora; another ready code
                // shows AdMob while its request is still loading, and Pandora otherwise; a code
                // that isn't ready shows AdMob.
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
