/*
 * Robolectric checks of the SDK's registration with the ad server and of how its answer shapes the
 * home screen. A test may set a canned register reply with AdServer.answer, then starts the app
 * through AppTest's startApp with a condition to wait on. It reads the outcome from the Pandora
 * singleton, AppConfig's static fields, the HomeAct views, the started intents and the requests
 * AdServer recorded.
 */
package com.prirovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fenralia.zardi.AppTest;
import com.fenralia.zardi.HomeAct;
import com.fenralia.zardi.MatalebAct;
import com.fenralia.zardi.R;
import com.prirovio.config.AdConstants;
import com.prirovio.config.AppConfig;
import com.prirovio.core.PrefStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import adserver.AdServer;

public class RegistrationTest extends AppTest {
    /**
     * Register reply with two format slots, Banner_Code then Flag; String.format(REGISTRATION,
     * "1", "false") gives Banner_Code "1" and Flag "false", with blank share and rate links in
     * every filled copy.
     */
    private static final String REGISTRATION = "{\"Registration\":\"client-7\",\"Splash_Code\":\"0\",\"Banner_Code\":\"%s\","
            + "\"Applist_Code\":\"1\",\"Flag\":\"%s\",\"Spacial_AppList\":true,\"ShareAppLink\":\"\",\"RateAppLink\":\"\"}";

    @Test
    public void theSdkRegistersAndItsGettersGiveTheAnswer() {
        // Read before the start, so the later asserts show what the register answer changed.
        assertFalse(Pandora.get().is_Banner_Code_Ready());
        assertNull(Pandora.get().get_RateAddress());
        startApp(() -> AppConfig.splashReceived);

        // Register fields are positional: "reg3" first, "zardi-app" second and "identity" last;
        // the fields between them are not checked here.
        List<String> fields = AdServer.requests("register").get(0).fields();
        assertEquals("reg3", fields.get(0));
        assertEquals("zardi-app", fields.get(1));
        assertEquals("identity", fields.get(fields.size() - 1));
        assertTrue(AppConfig.clientId.length() > 0);
        // The client id is also kept in PrefStore under AdConstants.PREF_NAME, not only in
        // AppConfig.
        assertEquals(AppConfig.clientId, new PrefStore(AdConstants.PREF_NAME).read());
        // These values come from the default register reply, since this test sets no
        // AdServer.answer.
        assertEquals(1, Pandora.get().get_Splash_Code());
        assertEquals(1, Pandora.get().get_Banner_Code());
        assertTrue(Pandora.get().is_Banner_Code_Ready());
        assertTrue(Pandora.get().get_ApplistStatus());
        assertEquals("market://details?id=com.fenralia.zardi", Pandora.get().get_RateAddress());
        assertEquals("market://details?id=com.fenralia.zardi", Pandora.get().get_ShareAddress());
        assertFalse(Pandora.get().showExchangeAds());
    }

    @Test
    public void theMenuShowsAndFollowsTheLinksOfTheAnswer() {
        HomeAct home = startApp(() -> AppConfig.splashReceived);
        assertTrue(home.findViewById(R.id.apps).isShown());
        // Rate must start ACTION_VIEW on the rate address; share starts a chooser whose wrapped
        // EXTRA_INTENT carries the share address as EXTRA_TEXT.
        home.findViewById(R.id.rate).performClick();
        assertEquals(Pandora.get().get_RateAddress(), nextIntent(Intent.ACTION_VIEW).getDataString());
        home.findViewById(R.id.share).performClick();
        Intent shared = nextIntent(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Pandora.get().get_ShareAddress(), shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutLinksTheMenuHidesThemAndAnimatesTheSpecialAppList() {
        AdServer.answer("register", String.format(REGISTRATION, "1", "false"));
        // Waits on applistSet rather than splashReceived, because the menu's link and applist
        // state is what this test checks.
        HomeAct home = startApp(() -> AppConfig.applistSet);
        assertFalse(home.findViewById(R.id.rate).isShown());
        assertFalse(home.findViewById(R.id.share).isShown());
        // Moves the main looper 20 s on, so tasks posted with delays up to then have run before
        // the apps view's animation is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNotNull(home.findViewById(R.id.apps).getAnimation());
    }

    @Test
    public void withTheExchangeFlagTheStandInAdsAreAskedForAndFallBack() {
        AdServer.answer("register", String.format(REGISTRATION, "0", "true"));
        HomeAct home = startApp(() -> AppConfig.bannerSet);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ads).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.pandora_banner).getVisibility());

        // Only the third opening of list_mataleb, and below only the fifth article click, should
        // ask for an interstitial; ShadowLog is cleared before each click so interstitialAsked
        // sees that click's logs alone.
        for (int opening = 1; opening <= 3; opening++) {
            ShadowLog.clear();
            home.findViewById(R.id.list_mataleb).performClick();
            assertEquals(opening == 3, interstitialAsked());
        }
        // commit writes at once, so the list's article clicks are counted from empty "counter"
        // preferences.
        app.getSharedPreferences("counter", Context.MODE_PRIVATE).edit().clear().commit();
        MatalebAct list = Robolectric.buildActivity(MatalebAct.class).setup().get();
        for (int article = 1; article <= 5; article++) {
            ShadowLog.clear();
            shadowOf(list.getListView()).performItemClick(0);
            assertEquals(article == 5, interstitialAsked());
        }
    }

    /**
     * True when any log under the AppBrain tag mentions "interstitial".
     */
    private static boolean interstitialAsked() {
        return ShadowLog.getLogsForTag("AppBrain").stream().anyMatch(log -> log.msg.contains("interstitial"));
    }

    @Test
    public void anAnswerThatIsNotJsonLeavesTheAppRunningWithoutAds() {
        AdServer.answer("register", "<html>busy</html>");
        // The start waits for a Log_Type request rather than a flag; after it the app must still
        // show list_mataleb while the banner, apps and ads views stay hidden.
        HomeAct home = startApp(() -> !AdServer.requests("Log_Type").isEmpty());
        assertTrue(AdServer.requests("Log_Type").get(0).fields().contains("Registration_json_is_not_valid"));
        assertFalse(home.findViewById(R.id.pandora_banner).isShown());
        assertFalse(home.findViewById(R.id.apps).isShown());
        assertFalse(home.findViewById(R.id.ads).isShown());
        assertTrue(home.findViewById(R.id.list_mataleb).isShown());
    }
}
