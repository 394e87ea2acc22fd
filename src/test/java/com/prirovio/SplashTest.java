/*
 * Robolectric tests of the splash screens: how the server's splash list fills AppConfig's end and
 * middle lists, how offline splashes are cached for a start with no answer, and how
 * Pandora_Display and its page bridge report, close and move on. The helpers reach the displayed
 * WebView and the SplashInterface it exposes to its page as "Pandora", so tests call the bridge
 * methods a page would. Some tests fill AppConfig's static lists, indexes and flags by hand and
 * open Pandora_Display directly; others start the whole app and wait for splashReceived.
 */
package com.prirovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenralia.zardi.AppTest;
import com.fenralia.zardi.HomeAct;
import com.fenralia.zardi.StartAct;
import com.prirovio.Interfaces.Pandora_Display;
import com.prirovio.config.AdConstants.AdPlacement;
import com.prirovio.config.AppConfig;
import com.prirovio.core.OfflineCache;
import com.prirovio.core.ProductInfo;
import com.prirovio.splash.SplashInterface;
import com.prirovio.util.EventReporter;
import com.prirovio.util.OfflineStore;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import adserver.AdServer;

public class SplashTest extends AppTest {

    /**
     * The page's WebView is taken as the first child of the activity's content view; a cast
     * exception follows if that child is anything else.
     */
    static WebView web(Activity display) {
        return (WebView) ((ViewGroup) display.findViewById(android.R.id.content)).getChildAt(0);
    }

    static SplashInterface page(Activity display) {
        return (SplashInterface) shadowOf(web(display)).getJavascriptInterface("Pandora");
    }

    /**
     * Opens Pandora_Display for one placement, passing the enum's name under the extra key
     * "activity_extera_adType", the same extra theMiddleSplashShowsOnceTheListArrives finds on the
     * started intent.
     */
    private Pandora_Display display(AdPlacement placement) {
        return Robolectric.buildActivity(Pandora_Display.class,
                new Intent(app, Pandora_Display.class).putExtra("activity_extera_adType", placement.toString())).setup().get();
    }

    /**
     * Builds a splash record whose page is the server's pages/middle.html; callers set uuid and
     * reqTime themselves where a test needs them.
     */
    private static ProductInfo splash(String adId, String display) {
        ProductInfo splash = new ProductInfo();
        splash.adId = adId;
        splash.display = display;
        splash.url = AdServer.ADDRESS + "pages/middle.html";
        return splash;
    }

    @Test
    public void onlineSplashesAreKeptAndOfflineOnesCachedForAStartWithNoAnswer() throws Exception {
        startApp(() -> AppConfig.splashReceived);
        assertEquals("end-1", AppConfig.endSplashes.get(0).adId);
        assertEquals("middle-1", AppConfig.middleSplashes.get(0).adId);
        // The cached splashOfflineJson is a JSON array; the uuid of its first entry names the
        // saved page, getSplashPath(uuid) plus ".html".
        String uuid = new JSONArray(new OfflineCache("splashOfflineJson").read()).getJSONObject(0).getString("uuid");
        File page = new File(AppConfig.getSplashPath(uuid) + ".html");
        assertTrue(page.exists());

        AdServer.answer("splash_request", "");
        AppConfig.splashReceived = false;
        HomeAct home = startApp(() -> AppConfig.splashReceived);
        assertEquals("offline-1", AppConfig.endSplashes.get(0).adId);
        home.onBackPressed();
        assertEquals("file://" + page, shadowOf(web(next(Pandora_Display.class))).getLastLoadedUrl());
    }

    @Test
    public void theMenusBackButtonShowsTheEndSplashAndCloses() {
        HomeAct home = startApp(() -> AppConfig.splashReceived);
        // Back on the menu both finishes HomeAct and starts Pandora_Display on the online end
        // page, reporting end-1 at field 2 of EndSplash_PreView.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        Pandora_Display end = next(Pandora_Display.class);
        assertEquals(AdServer.ADDRESS + "pages/end.html", shadowOf(web(end)).getLastLoadedUrl());
        assertEquals("end-1", waitForRequest("EndSplash_PreView").get(0).fields().get(2));
    }

    @Test
    public void theMiddleSplashShowsOnceTheListArrives() {
        Robolectric.buildActivity(StartAct.class).setup();
        waitFor("the splash list", () -> AppConfig.splashReceived);
        Intent shown = nextIntent(Pandora_Display.class.getName());
        assertEquals("Middlesplash", shown.getStringExtra("activity_extera_adType"));
    }

    @Test
    public void thePageReportsOpensAndClosesThroughTheBridge() {
        Robolectric.buildActivity(StartAct.class).setup();
        waitFor("the splash list", () -> AppConfig.splashReceived);
        Pandora_Display middle = next(Pandora_Display.class);
        SplashInterface page = page(middle);
        // InitLoad takes six strings in this order: splash id, a blank second value, view-tracking
        // URL, click-tracking URL, package name and version; the page stays open after it.
        page.InitLoad(new String[]{"middle-1", "", AdServer.ADDRESS + "track/view", AdServer.ADDRESS + "track/click", "com.example.gardener", "1"});
        assertFalse(middle.isFinishing());
        // After one onPreClick and two openIntent calls the display finishes on the market page,
        // and the reports awaited below are two MiddleSplash_click and two track/click requests
        // but only one MiddleSplash_view and one track/view.
        page.onPreClick();
        page.openIntent(new String[]{"market://details?id=com.example.gardener", "open", "", "com.example.gardener"});
        page.openIntent(new String[]{"market://details?id=com.example.gardener", "open", "", "com.example.gardener"});
        assertEquals("market://details?id=com.example.gardener", nextIntent(Intent.ACTION_VIEW).getDataString());
        assertTrue(middle.isFinishing());
        // closeBanner clears bannerActive; the two Event_Type requests must read First_Click then
        // SplashKilledByUser at field 5.
        page.closeBanner();
        assertFalse(AppConfig.bannerActive);

        waitFor("the reports", () -> AdServer.requests("MiddleSplash_click").size() == 2 && AdServer.requests("track/click").size() == 2
                && AdServer.requests("Event_Type").size() == 2);
        assertEquals(1, AdServer.requests("MiddleSplash_view").size());
        assertEquals(1, AdServer.requests("track/view").size());
        assertEquals("First_Click", AdServer.requests("Event_Type").get(0).fields().get(5));
        assertEquals("SplashKilledByUser", AdServer.requests("Event_Type").get(1).fields().get(5));
    }

    @Test
    public void closingAMiddleSplashMovesToTheNext() {
        // Two online middle splashes at index 0: closing the first must finish the display, move
        // middleSplashIndex to 1 and report MiddleSplashClosedByUser.
        AppConfig.middleSplashEnabled = true;
        AppConfig.middleSplashes.add(splash("m-1", "online"));
        AppConfig.middleSplashes.add(splash("m-2", "online"));
        AppConfig.middleSplashIndex = 0;
        Pandora_Display middle = display(AdPlacement.Middlesplash);
        page(middle).closeSplash();
        assertTrue(middle.isFinishing());
        assertEquals(1, AppConfig.middleSplashIndex);
        assertEquals("MiddleSplashClosedByUser", waitForRequest("Event_Type").get(0).fields().get(5));
    }

    @Test
    public void aNextSplashWhosePageFailsToDownloadIsDroppedAndReported() {
        AppConfig.middleSplashEnabled = true;
        AppConfig.middleSplashes.add(splash("m-1", "online"));
        // The second splash points at pages/missing.html; closing the first must drop it, leaving
        // one splash, clear middleSplashPending and log an error whose field 5 starts with 1016.
        ProductInfo broken = splash("m-2", "online");
        broken.url = AdServer.ADDRESS + "pages/missing.html";
        broken.uuid = "m-2";
        broken.reqTime = -1;
        AppConfig.middleSplashes.add(broken);
        AppConfig.middleSplashIndex = 0;
        page(display(AdPlacement.Middlesplash)).closeSplash();
        assertEquals(1, AppConfig.middleSplashes.size());
        assertFalse(AppConfig.middleSplashPending);
        assertTrue(waitForRequest("Log_Type").get(0).fields().get(5).startsWith("1016"));
    }

    @Test
    public void aPageWithoutCloseAndASplashForAnInstalledAppAreDropped() {
        AppConfig.middleSplashes.add(splash("m-1", "online"));
        AppConfig.middleSplashIndex = 0;
        Pandora_Display noClose = display(AdPlacement.Middlesplash);
        // A page that calls Pandora.closeSplash() keeps the display open; a page without such a
        // call finishes it and logs a code starting with 1024.
        page(noClose).processHTML("<html><body><button onclick=\"Pandora.closeSplash()\">x</button></body></html>");
        assertFalse(noClose.isFinishing());
        page(noClose).processHTML("<html><body>no way out</body></html>");
        assertTrue(noClose.isFinishing());
        assertTrue(waitForRequest("Log_Type").get(0).fields().get(5).startsWith("1024"));

        // Worked example: com.example.gardener is installed at versionCode 3; InitLoad asking
        // version 4 keeps the splash, asking version 3 finishes it.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.gardener";
        installed.versionCode = 3;
        shadowOf(app.getPackageManager()).installPackage(installed);
        Pandora_Display forInstalled = display(AdPlacement.Middlesplash);
        page(forInstalled).InitLoad(new String[]{"m-1", "", "", "", "com.example.gardener", "4"});
        assertFalse(forInstalled.isFinishing());
        page(forInstalled).InitLoad(new String[]{"m-1", "", "", "", "com.example.gardener", "3"});
        assertTrue(forInstalled.isFinishing());
    }

    @Test
    public void viewsAndClicksGoOnlineOrOfflineByTheSplashsDisplayMode() {
        // With display "offline" the view and click of end-9 land in one OfflineStore record, one
        // of each.
        AppConfig.endSplashes.add(splash("end-9", "offline"));
        AppConfig.endSplashIndex = 0;
        EventReporter.reportAdView("end-9", AdPlacement.Endsplash);
        EventReporter.reportAdClick("end-9", AdPlacement.Endsplash);
        OfflineStore store = new OfflineStore();
        int record = store.nextRecordId();
        assertEquals("end-9", store.getBannerName(record));
        assertEquals(1, store.getViewCount(record));
        assertEquals(1, store.getClickCount(record));

        // Switching the same splash to "online" sends the next view as an EndSplash_view request
        // and leaves the stored view count at 1.
        AppConfig.endSplashes.get(0).display = "online";
        EventReporter.reportAdView("end-9", AdPlacement.Endsplash);
        assertEquals("end-9", waitForRequest("EndSplash_view").get(0).fields().get(2));
        assertEquals(1, store.getViewCount(record));
    }

    @Test
    public void anEmptyListOrOneThatIsNotJsonLeavesTheAppWithoutSplashes() {
        // An empty JSON array leaves both lists empty, so back press starts no activity.
        AdServer.answer("splash_request", "[]");
        HomeAct home = startApp(() -> AppConfig.splashReceived);
        assertTrue(AppConfig.endSplashes.isEmpty() && AppConfig.middleSplashes.isEmpty());
        home.onBackPressed();
        assertNull(shadowOf(app).getNextStartedActivity());

        // A truncated JSON object also leaves both lists empty and is logged as
        // Splash_json_is_not_valid.
        AdServer.answer("splash_request", "{\"splashes\":");
        AppConfig.splashReceived = false;
        startApp(() -> AppConfig.splashReceived);
        assertTrue(AppConfig.endSplashes.isEmpty() && AppConfig.middleSplashes.isEmpty());
        assertTrue(waitForRequest("Log_Type").get(0).fields().contains("Splash_json_is_not_valid"));
    }
}
