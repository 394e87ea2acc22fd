/*
 * Exercises the ad SDK's banner and app list through the app's menu, against the local ad server.
 * A normal banner opens its link and reports its click and view. A banner with offline tracking
 * counts on the device instead. The app list page reports its view and taps. Requests the SDK
 * sends are read back with waitForRequest and checked by field position, with the ad id in field
 * 2.
 */
package com.prirovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.fenralia.zardi.AppTest;
import com.fenralia.zardi.HomeAct;
import com.fenralia.zardi.R;
import com.prirovio.Banner.ad;
import com.prirovio.Interfaces.Pandora_Display;
import com.prirovio.config.AppConfig;
import com.prirovio.util.OfflineStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import adserver.AdServer;

public class BannerTest extends AppTest {

    @Test
    public void theBannerShowsOpensItsLinkAndReportsItsClickAndView() {
        // Waits until both the splash answer and the banner settings have arrived, so a menu built
        // afterwards can show a banner.
        startApp(() -> AppConfig.splashReceived && !AppConfig.bannerSettings.isEmpty());
        // A second menu is built with a controller so its lifecycle can be driven below. The menu
        // from startApp is not used.
        ActivityController<HomeAct> home = Robolectric.buildActivity(HomeAct.class).setup();
        ad banner = home.get().findViewById(R.id.pandora_banner);
        assertTrue(banner.isShown());
        // The picture arrives asynchronously, so the click waits until it is set.
        waitFor("the banner's picture", () -> banner.getDrawable() != null);
        banner.performClick();
        assertEquals("market://details?id=com.example.gardener", nextIntent(Intent.ACTION_VIEW).getDataString());
        // Online tracking sends the click at once, with the banner id in field 2.
        assertEquals("banner-1", waitForRequest("banner_click").get(0).fields().get(2));

        // Seven seconds of looper time pass while the banner is on screen. The view report must
        // then carry at least 7000 in field 4.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        home.pause().stop().destroy();
        // The view report is only awaited after the activity has been destroyed.
        List<String> view = waitForRequest("banner_view").get(0).fields();
        assertEquals("banner-1", view.get(2));
        assertTrue(Long.parseLong(view.get(4)) >= 7000);
    }

    @Test
    public void offlineTrackingCountsOnTheDeviceAndCloseBannerTurnsBannersOff() {
        // Set before the app starts, so the SDK receives this banner, with offline tracking and
        // another link, in place of the default answer.
        AdServer.answer("banner_request", "{\"BannerId\":\"banner-2\",\"Image\":\"" + AdServer.ADDRESS
                + "files/banner.png\",\"Link\":\"market://details?id=com.example.puzzle\",\"Tracking\":\"offline\"}");
        HomeAct home = startApp(() -> AppConfig.splashReceived && !AppConfig.bannerSettings.isEmpty());
        ad shown = home.findViewById(R.id.pandora_banner);
        waitFor("the banner's picture", () -> shown.getDrawable() != null);
        shown.performClick();
        // With offline tracking the click is stored in the device's table, so no banner_click
        // request reaches the server.
        OfflineStore store = new OfflineStore();
        int record = store.nextRecordId();
        assertEquals("banner-2", store.getBannerName(record));
        assertEquals(1, store.getClickCount(record));
        assertTrue(AdServer.requests("banner_click").isEmpty());

        // Calls closeBanner through the object SplashTest.page returns for a middle splash page.
        // Afterwards a new menu's banner shows no picture.
        SplashTest.page(Robolectric.buildActivity(Pandora_Display.class, new Intent(app, Pandora_Display.class)
                .putExtra("activity_extera_adType", "Middlesplash")).setup().get()).closeBanner();
        ad banner = Robolectric.buildActivity(HomeAct.class).setup().get().findViewById(R.id.pandora_banner);
        assertNull(banner.getDrawable());
    }

    @Test
    public void theAppListOpensAndReportsItsViewAndTaps() {
        HomeAct home = startApp(() -> AppConfig.splashReceived);
        home.findViewById(R.id.apps).performClick();
        // The apps button opens the display activity, whose web view loads the list page from the
        // server.
        WebView page = SplashTest.web(next(Pandora_Display.class));
        assertEquals(AdServer.ADDRESS + "pages/applist.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("applist", waitForRequest("applist_view").get(0).fields().get(2));

        // A true result means the web view does not load the market link itself. The SDK opens it
        // as an ACTION_VIEW intent and reports the tap with the package name in field 2.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=com.example.gardener"));
        assertEquals("market://details?id=com.example.gardener", nextIntent(Intent.ACTION_VIEW).getDataString());
        assertEquals("com.example.gardener", waitForRequest("applist_click").get(0).fields().get(2));
    }
}
