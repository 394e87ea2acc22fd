/*
 * Shows the favourites of the "book" table as a list with AppBrain ad rows mixed in, and opens the
 * detail screen for a tapped title. ReLoad_Data reads the liked titles from Mydb into the Title
 * array, which FavListAdapter renders and whose indexes the click handlers use, so the array and
 * the adapter are rebuilt together on every change. Each row's delete icon clears that title's
 * like value and reloads. On resume, one banner view is chosen from Pandora's ad settings.
 */
package com.fenralia.zardi;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AdListAdapter;
import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.google.android.gms.ads.AdView;
import com.prirovio.Banner.ad;
import com.prirovio.Pandora;

public class FavAct extends ListActivity {

	/**
	 * Opened and closed around each group of reads or writes rather than held open.
	 */
	private Mydb Mydb;
	private String[] Title, Like;
	ListView listView;

	AdListAdapter adAdapter;
	private AdView mAdView;
	private AppBrainBanner appBrain;
	ImageView appbrain_icon;
	ad pandora_banner ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_act);
		pandora_banner = (ad) findViewById(R.id.pandora_banner);
		appBrain = (AppBrainBanner) findViewById(R.id.appbrain);
		mAdView = (AdView) findViewById(R.id.adView);
		appbrain_icon = (ImageView) findViewById(R.id.ads_logo);
		Mydb = new Mydb(this);
		ReLoad_Data();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent(FavAct.this, MatalebDetails_Act.class);
		// The wrapped adapter interleaves ad rows, so the list position is mapped back to the
		// index in Title before the name is looked up.
		i.putExtra("name", Title[adAdapter.getItemPosition(position)]);
		startActivity(i);
	}

	private void ReLoad_Data() {
		Mydb.open();
		int s = Mydb.get_like_count("book");
		// With no favourites the activity is finished and a toast is shown; finish() returns at
		// once, so the rest of the method still runs and builds zero-length arrays and an empty
		// list.
		if (s == 0) {
			finish();
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.like_list),
					Toast.LENGTH_LONG).show();
		}
		Title = new String[s];
		Like = new String[s];
		// Rows are fetched one by one for indexes 0 to s-1, passing 1 for the Title value and 3
		// for the Like value.
		for (int i = 0; i < s; i++) {
			Title[i] = Mydb.getlike_Mataleb("book", i, 1);
			Like[i] = Mydb.getlike_Mataleb("book", i, 3);
		}

		listView=getListView();
		// A new wrapper is made on each reload because FavListAdapter is built over the current
		// Title array.
		adAdapter = AppBrain.getAds().wrapListAdapter(this, new FavListAdapter(), R.layout.ads_item, R.id.icon, R.id.title, R.id.description);
		listView.setAdapter(adAdapter);

		Mydb.close();
	}

	class FavListAdapter extends ArrayAdapter<String> {

		public FavListAdapter() {
			// Backs the adapter with Title itself, so the item count is Title's length when the
			// adapter is constructed.
			super(FavAct.this, R.layout.row_fav, Title);

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.row_fav, parent,false);
			TextView name = (TextView) row.findViewById(R.id.fav);
			ImageView del = (ImageView) row.findViewById(R.id.omit);
			// Text size and typeface come from HomeAct's static fields set in its Style_txt; until
			// HomeAct has been created they are still 0 and null.
			name.setTextSize(HomeAct.size_txt);
			name.setTypeface(HomeAct.typeface);
			del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Writes "0" as the like value for this title, then reloads so Title, the
					// adapter and the indexes used by clicks stay in step; removing the last
					// favourite takes the zero-count path and closes the screen.
					Mydb.open();
					Mydb.like_update("book", Title[position], "0");
					Mydb.close();
					ReLoad_Data();

				}
			});
			name.setText(Title[position]);
			name.setTypeface(HomeAct.typeface);
			return row;
		}
	}
	@Override
	protected void onResume() {
		
		// Exchange ads on: a ready banner code of 1 shows the Pandora banner, while any other
		// ready code or a code not yet ready shows AppBrain. Exchange ads off: this branch is
		// reached only with a positive code, which shows the Pandora banner.
		if (Pandora.get().get_Banner_Code() > 0 || Pandora.get().showExchangeAds()) {
			if(Pandora.get().showExchangeAds()){
				if(Pandora.get().is_Banner_Code_Ready()){
					if (Pandora.get().get_Banner_Code() == 1) {
						pandora_banner.setVisibility(View.VISIBLE);
						appBrain.setVisibility(View.GONE);
						appbrain_icon.setVisibility(View.GONE);
					} else {
						appBrain.setVisibility(View.VISIBLE);
						appbrain_icon.setVisibility(View.VISIBLE);
						pandora_banner.setVisibility(View.GONE);
					}
				}else{
					pandora_banner.setVisibility(View.GONE);
					appBrain.setVisibility(View.VISIBLE);
					appbrain_icon.setVisibility(View.VISIBLE);
				}
			
			}else{
				if (Pandora.get().get_Banner_Code() > 0) {
					pandora_banner.setVisibility(View.VISIBLE);
					appBrain.setVisibility(View.GONE);
					appbrain_icon.setVisibility(View.GONE);
				}
				
			}
		} else {
			// With neither a banner code nor exchange ads, the visibilities stay as the layout
			// sets them.
			Log.i("checkAds", "No_Ads");
		}
		
		super.onResume();
	}
}
