/*
 * Checks the app's own screens on top of the base setup: the menu, the searchable title list with
 * per-title likes, the article page with sharing, the favourites list and the settings screen.
 * Each test builds the menu first, then builds the other activities directly. It asserts on their
 * views, the saved preferences, the intents they start and the toasts they show. Likes are checked
 * on freshly built rows and fresh activities, so only what was stored is seen.
 */
package com.fenralia.zardi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.appbrain.AdListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {
    /**
     * One title of the app's list, used to find, open, share and like the same entry across the
     * tests.
     */
    private static final String SLEEP = "خواب خوب شبانه";

    private HomeAct menu() {
        // Built directly, not through StartAct, so the start screen and its delay are skipped.
        return Robolectric.buildActivity(HomeAct.class).setup().get();
    }

    private MatalebDetails_Act article(String title) {
        return Robolectric.buildActivity(MatalebDetails_Act.class, new Intent(app, MatalebDetails_Act.class).putExtra("name", title)).setup().get();
    }

    private static boolean liked(ListView list, int position) {
        // A fresh row view is built for the position, so the check reflects what the adapter would
        // draw now.
        ImageView heart = list.getAdapter().getView(position, null, list).findViewById(R.id.fav);
        // A heart counts as liked when its drawable was created from the like_on resource.
        return shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.like_on;
    }

    private static void like(ListView list, int position) {
        // The click lands on a newly built row, so a later liked check can only pass if the change
        // was kept outside that view.
        list.getAdapter().getView(position, null, list).findViewById(R.id.fav).performClick();
    }

    @Test
    public void theMenuOpensEachScreenInTheSavedSize() {
        // Written before the menu is built, so the menu must read 25 when it is created.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("size", 25).commit();
        HomeAct menu = menu();
        assertEquals(25f, ((TextView) menu.findViewById(R.id.list_mataleb)).getTextSize(), 0.01);
        menu.findViewById(R.id.list_mataleb).performClick();
        // Each click must start its screen. nextIntent consumes that start before the next click.
        nextIntent(MatalebAct.class.getName());
        menu.findViewById(R.id.fav_mataleb).performClick();
        nextIntent(FavAct.class.getName());
        menu.findViewById(R.id.setting_mataleb).performClick();
        nextIntent(SettingAct.class.getName());
        // Called as the layout's click handler would call it, here with a null view.
        menu.privacyBtn(null);
        assertEquals(app.getString(R.string.privacy_link), nextIntent(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void theListSearchesAndKeepsEachTitlesOwnLikeAcrossVisits() {
        menu();
        MatalebAct list = Robolectric.buildActivity(MatalebAct.class).setup().get();
        // The full list holds five titles before any search.
        assertEquals(5, list.getListView().getAdapter().getCount());
        // Likes position 1, which the search below narrows to position 0. So SLEEP sits at
        // position 1 in the full list.
        like(list.getListView(), 1);
        assertTrue(liked(list.getListView(), 1));

        ((EditText) list.findViewById(R.id.txtSearch)).setText("خواب");
        assertEquals(1, list.getListView().getAdapter().getCount());
        // The filtered list is wrapped in AdListAdapter, whose getItem(0) still returns the title.
        assertTrue(list.getListView().getAdapter() instanceof AdListAdapter);
        assertEquals(SLEEP, list.getListView().getAdapter().getItem(0));
        assertTrue(liked(list.getListView(), 0));

        // A new list activity reads the like back from storage, and position 0 stays unliked.
        MatalebAct again = Robolectric.buildActivity(MatalebAct.class).setup().get();
        assertTrue(liked(again.getListView(), 1));
        assertTrue(!liked(again.getListView(), 0));
        // A second tap on a liked title removes the like, as the next fresh list shows.
        like(again.getListView(), 1);
        assertTrue(!liked(Robolectric.buildActivity(MatalebAct.class).setup().get().getListView(), 1));
    }

    @Test
    public void theArticlePageShowsSharesAndIsRemembered() {
        menu();
        MatalebDetails_Act page = article(SLEEP);
        assertEquals(SLEEP, ((TextView) page.findViewById(R.id.title)).getText().toString());
        // The body text is kept and compared with what the share sends.
        String text = ((TextView) page.findViewById(R.id.matn)).getText().toString();
        assertTrue(text.startsWith("خواب کافی"));
        assertNotNull(((ImageView) page.findViewById(R.id.image)).getDrawable());

        page.findViewById(R.id.share).performClick();
        // Sharing goes through a chooser, and the share itself is the chooser's EXTRA_INTENT.
        Intent shared = nextIntent(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(SLEEP, shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, shared.getStringExtra(Intent.EXTRA_TEXT));

        // Leaving the page with back stores its title under "name" in the "user" preferences.
        page.onBackPressed();
        assertEquals(SLEEP, app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("name", ""));
    }

    @Test
    public void favouritesOpenAndRemoveLikedTitlesThenClose() {
        menu();
        // Marks SLEEP liked through Mydb directly, so the favourites list starts with exactly one
        // row.
        Mydb db = new Mydb(app);
        db.open();
        db.like_update("book", SLEEP, "1");
        db.close();
        FavAct fav = Robolectric.buildActivity(FavAct.class).setup().get();
        ListView list = fav.getListView();
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the row opens the article with the title in its "name" extra.
        shadowOf(list).performItemClick(0);
        assertEquals(SLEEP, nextIntent(MatalebDetails_Act.class.getName()).getStringExtra("name"));

        // Removing the only favourite finishes the screen and shows the like_list toast.
        list.getAdapter().getView(0, null, list).findViewById(R.id.omit).performClick();
        assertTrue(fav.isFinishing());
        assertEquals(app.getString(R.string.like_list), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedSettingsReopenTheMenuAndStyleTheArticle() {
        menu();
        SettingAct settings = Robolectric.buildActivity(SettingAct.class).setup().get();
        // Tapping the font1 button leads to the value "font2" being saved.
        settings.findViewById(R.id.font1).performClick();
        ((SeekBar) settings.findViewById(R.id.setting_sb_size)).setProgress(30);
        ((SeekBar) settings.findViewById(R.id.setting_sb_space)).setProgress(5);
        // Saving writes font, size and space to the "setting" preferences and shows the
        // save_setting toast.
        settings.findViewById(R.id.save).performClick();

        SharedPreferences saved = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
        assertEquals("font2", saved.getString("font", ""));
        assertEquals(30, saved.getInt("size", 0));
        assertEquals(5, saved.getInt("space", 0));
        assertEquals(app.getString(R.string.save_setting), ShadowToast.getTextOfLatestToast());
        // Saving starts the menu again. That menu and a new article page both use the saved size
        // 30.
        assertEquals(30f, ((TextView) next(HomeAct.class).findViewById(R.id.list_mataleb)).getTextSize(), 0.01);
        assertEquals(30f, ((TextView) article(SLEEP).findViewById(R.id.matn)).getTextSize(), 0.01);
    }
}
