/*
 * Lists the titles read from Mydb's "book" table, with a heart icon on each row that toggles its
 * liked flag, and narrows the list as the user types in the search box. Data() and refresh() fill
 * the parallel Title and Like arrays. BookTitleAdapter reads those arrays by row index, and
 * AppBrain's wrapper interleaves ad rows around it, so clicked positions are translated with
 * getItemPosition before indexing Title. onResume picks which banner is visible and prepares the
 * AdMob interstitial that a counted title click may show.
 */
package com.fenralia.zardi;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appbrain.AdId;
import com.appbrain.AdListAdapter;
import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.appbrain.InterstitialBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.prirovio.Banner.ad;
import com.prirovio.Pandora;

public class MatalebAct extends ListActivity {
    /**
     * Font, text size and line spacing loaded by Style_txt from the "setting" preferences; the row
     * adapter applies this typeface last.
     */
    public static Typeface typeface;
    public static int size_txt;
    public static int space_txt;
    /**
     * Preferences file "counter", holding the persisted number of title clicks that paces the
     * interstitials.
     */
    public SharedPreferences sp;
    ImageView appbrain_icon;
    ListView listView;
    ad pandora_banner;
    /**
     * Parallel arrays indexed by the unwrapped row position. Title holds the name shown and sent
     * to the details screen; Like holds "1" for liked, and any other value counts as not liked.
     */
    private String[] Title;
    private String[] Like;
    /**
     * Created in onResume only when Pandora.get().showExchangeAds() is true, which is the same
     * condition onListItemClick checks before using it.
     */
    private InterstitialAd mInterstitialAd;
    private AppBrainBanner appBrain;
    private EditText search;
    private SharedPreferences sharedPreferences;
    private Mydb Mydb;
    private InterstitialBuilder interstitialBuilder;
    /**
     * Replaced on every refresh; its getItemPosition converts a list position back to the wrapped
     * adapter's index into Title.
     */
    AdListAdapter adAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mataleb_act);

        sp = getApplicationContext().getSharedPreferences("counter", Context.MODE_PRIVATE);

        pandora_banner = (ad) findViewById(R.id.pandora_banner);
        appBrain = (AppBrainBanner) findViewById(R.id.appbrain);
        appbrain_icon = (ImageView) findViewById(R.id.ads_logo);
        search = (EditText) findViewById(R.id.txtSearch);
        Mydb = new Mydb(this);
        Mydb.useable();

        // Style_txt must run before rows are drawn so the static typeface is set. Data must run
        // before BookTitleAdapter is constructed, because its constructor captures whatever array
        // Title holds at that moment.
        Style_txt();
        search.setTypeface(HomeAct.typeface);
        Data();


        listView = getListView();

        // Ad rows use ads_item and fill its icon, title and description views, while title rows
        // come from BookTitleAdapter.
        adAdapter = AppBrain.getAds().wrapListAdapter(
                this,
                new BookTitleAdapter(),
                R.layout.ads_item, // Custom layout
                R.id.icon,     // ImageView which will contain the icon
                R.id.title,    // TextView which will contain the title
                R.id.description    // TextView which will contain the description.
        );

        listView.setAdapter(adAdapter);

        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // A lone space keeps the current adapter. Any other text, including an empty box,
                // reruns the query on the Title field through refresh, which replaces adAdapter.
                if (search.getText().toString().equals(" ")) {
                    setListAdapter(adAdapter);
                } else {
                    refresh(search.getText().toString(), "Title");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Both this callback and afterTextChanged reattach adAdapter, so the list always
                // shows whichever adapter refresh built last.
                setListAdapter(adAdapter);
            }

            @Override
            public void afterTextChanged(Editable s) {
                setListAdapter(adAdapter);
            }
        });

    }

    /**
     * Defaults are font1, 22 and 1. With an unset "setting" file, the asset font/font1.ttf is
     * loaded, text is 22 and spacing is 1.
     */
    private void Style_txt() {
        sharedPreferences = getApplicationContext().getSharedPreferences(
                "setting", Context.MODE_PRIVATE);

        String name = sharedPreferences.getString("font", "font1");
        typeface = Typeface.createFromAsset(getAssets(), "font/" + name
                + ".ttf");
        size_txt = sharedPreferences.getInt("size", 22);
        space_txt = sharedPreferences.getInt("space", 1);
    }

    /**
     * For a count of 3, indices 0 to 2 are read, taking value index 1 as the title and 3 as the
     * like flag. The database is opened only around the loop.
     */
    private void Data() {
        Mydb.open();
        int s = Mydb.getCount("book");
        Title = new String[s];
        Like = new String[s];
        for (int i = 0; i < s; i++) {
            Title[i] = Mydb.getMataleb("book", i, 1);
            Like[i] = Mydb.getMataleb("book", i, 3);
        }
        Mydb.close();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent i = new Intent(this, MatalebDetails_Act.class);
        // The list position also counts ad rows, so getItemPosition converts it to the index in
        // Title; that title is sent as the "name" extra, which MatalebDetails_Act reads.
        i.putExtra("name", Title[adAdapter.getItemPosition(position)]);
        startActivity(i);

        // The counter is incremented before it is tested, so the 5th, 10th, 15th and later clicks
        // pass the modulo check, and the count survives restarts.
        sp.edit().putInt("counter", sp.getInt("counter", 0) + 1).apply();
        if (sp.getInt("counter", 0) % 5 == 0 && (Pandora.get().get_Splash_Code() > 0 || Pandora.get().showExchangeAds())) {
            if (Pandora.get().showExchangeAds()) {
                // Shows the AdMob interstitial if the load started in onResume has finished.
                // Otherwise an AppBrain interstitial is preloaded and shown at once.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
// AppBrain interstitial
                    interstitialBuilder = InterstitialBuilder.create().setAdId(AdId.HOME_SCREEN).preload(MatalebAct.this);
                    interstitialBuilder.show(MatalebAct.this);
                }
            }
        }
    }

    /**
     * Sizes both arrays from count_serach and fills them with get_search, using value indices 1
     * and 3 as Data does. A new wrapped adapter is then built, because the old BookTitleAdapter
     * still refers to the replaced Title array.
     */
    private void refresh(String word1, String field) {

        Mydb.open();

        int s = Mydb.count_serach(word1, field);
        Title = new String[s];
        Like = new String[s];
        for (int i = 0; i < s; i++) {
            Title[i] = Mydb.get_search(i, 1, word1, field);
            Like[i] = Mydb.get_search(i, 3, word1, field);
        }

        adAdapter = AppBrain.getAds().wrapListAdapter(
                this,
                new BookTitleAdapter(),
                R.layout.ads_item, // Custom layout
                R.id.icon,     // ImageView which will contain the icon
                R.id.title,    // TextView which will contain the title
                R.id.description    // TextView which will contain the description.
        );
        listView.setAdapter(adAdapter);


        Mydb.close();

    }

    /**
     * Row adapter over Title. getView reads Like at the same position, so both arrays must stay
     * the same length.
     */
    class BookTitleAdapter extends ArrayAdapter<String> {

        public BookTitleAdapter() {
            super(MatalebAct.this, R.layout.row_mataleb, Title);

        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            // A fresh row is inflated on every call instead of reusing convertView, so the heart
            // listener below always captures this row's own position.
            final View row = getLayoutInflater().inflate(R.layout.row_mataleb,
                    parent, false);



            TextView TitleBtn = (TextView) row.findViewById(R.id.title);
            // Size comes from HomeAct's static field. The HomeAct typeface set here is overwritten
            // further down by this activity's own typeface.
            TitleBtn.setTextSize(HomeAct.size_txt);
            TitleBtn.setTypeface(HomeAct.typeface);

            final ImageView FavBtn = (ImageView) row.findViewById(R.id.fav);

            if (Like[position].equals("1")) {
                FavBtn.setImageResource(R.drawable.like_on);
            } else {
                FavBtn.setImageResource(R.drawable.like_off);
            }

            FavBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The database, the icon and the Like array are flipped together, so a redrawn
                    // row shows the same state. The database is opened only for this single write.
                    Mydb.open();

                    if (Like[position].equals("1")) {
                        Mydb.like_update("book", Title[position], "0");

                        FavBtn.setImageResource(R.drawable.like_off);
                        Like[position] = "0";

                    } else {
                        Mydb.like_update("book", Title[position], "1");
                        FavBtn.setImageResource(R.drawable.like_on);
                        Like[position] = "1";
                    }
                    Mydb.close();

                }
            });

            TitleBtn.setText(Title[position]);
            TitleBtn.setTypeface(typeface);

            return row;
        }

    }

    @Override
    protected void onResume() {

        // No ad setup happens unless Pandora reports a positive banner code or exchange ads.
        if (Pandora.get().get_Banner_Code() > 0 || Pandora.get().showExchangeAds()) {
            if (Pandora.get().showExchangeAds()) {
                mInterstitialAd = new InterstitialAd(MatalebAct.this);
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_fullscreen_banner));
                // Each request carries the content rating from resources. The listener reloads the
                // ad after it is closed, so a later fifth click finds one ready.
                mInterstitialAd.loadAd(new AdRequest.Builder().setMaxAdContentRating(getResources().getString(R.string.content_rating)).build());
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        mInterstitialAd.loadAd(new AdRequest.Builder().setMaxAdContentRating(getResources().getString(R.string.content_rating)).build());
                    }
                });

                // Banner code 1 shows the Pandora banner. Any other ready code, or a code that is
                // not ready yet, shows the AppBrain banner and its logo instead.
                if (Pandora.get().is_Banner_Code_Ready()) {
                    if (Pandora.get().get_Banner_Code() == 1) {
                        pandora_banner.setVisibility(View.VISIBLE);
                        appBrain.setVisibility(View.GONE);
                        appbrain_icon.setVisibility(View.GONE);

                    } else {
                        appBrain.setVisibility(View.VISIBLE);
                        appbrain_icon.setVisibility(View.VISIBLE);
                        pandora_banner.setVisibility(View.GONE);
                    }
                } else {
                    pandora_banner.setVisibility(View.GONE);
                    appBrain.setVisibility(View.VISIBLE);
                    appbrain_icon.setVisibility(View.VISIBLE);
                }
            } else {
                // Without exchange ads, a positive banner code shows only the Pandora banner.
                if (Pandora.get().get_Banner_Code() > 0) {
                    pandora_banner.setVisibility(View.VISIBLE);
                    appBrain.setVisibility(View.GONE);
                    appbrain_icon.setVisibility(View.GONE);
                }
            }
        } else {Log.i("checkAds", "No_Ads");}
        super.onResume();

    }
}
