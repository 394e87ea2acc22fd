/*
 * Base class for the app's Robolectric tests. Before each test it starts the local ad server and
 * resets it, then puts the static AppConfig fields back, so one test's state does not reach the
 * next. Tests then drive activities and poll with waitFor. waitFor advances the main looper's
 * clock and also sleeps in real time, so background threads and server answers can arrive.
 * nextIntent consumes the started intents in order, so each expected start is checked once.
 */
package com.fenralia.zardi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.coolerfall.download.DownloadManager;
import com.prirovio.config.AppConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/** Runs the app under Robolectric with the stand-in ad server, the SDK's state as at a first start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void startAdServer() throws Exception {
        AdServer.start();
        // Runs before every test body, so answers a test sets with AdServer.answer come after this
        // reset.
        AdServer.reset();
        app = RuntimeEnvironment.getApplication();
        // Set before anything else, because the SDK helpers and stores read appContext when they
        // run or are built.
        AppConfig.appContext = app;
        AppConfig.downloadManager = new DownloadManager();
        AppConfig.clientId = "";
        AppConfig.settings = new AppConfig.Settings();
        AppConfig.splashCode = AppConfig.bannerCode = AppConfig.applistCode = 0;
        AppConfig.splashEnabled = AppConfig.bannerEnabled = AppConfig.applistEnabled = false;
        AppConfig.splashSet = AppConfig.bannerSet = AppConfig.applistSet = AppConfig.shareSet = false;
        AppConfig.flagTrue = AppConfig.hasRateLink = AppConfig.hasShareLink = false;
        AppConfig.endSplashEnabled = AppConfig.middleSplashEnabled = AppConfig.applistActive = false;
        AppConfig.bannerActive = AppConfig.bannerVisible = AppConfig.splashReceived = false;
        AppConfig.endSplashes.clear();
        AppConfig.middleSplashes.clear();
        // -1 is the index before any splash list is filled. DownloadTest sets 0 after adding one
        // entry.
        AppConfig.endSplashIndex = AppConfig.middleSplashIndex = -1;
        AppConfig.endSplashPending = AppConfig.middleSplashPending = false;
        AppConfig.bannerSettings.clear();
        AppConfig.currentBannerId = "";
        // Cleared with downloadListeners, so a test's first download sits at index 0, as
        // DownloadTest reads with downloadItems.get(0).
        AppConfig.downloadItems.clear();
        AppConfig.downloadListeners.clear();
        AppConfig.reportLogLevel = "high";
    }

    /** Lets time pass for background work and the ad server's answers, running the main looper, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // 400 rounds of 25 ms looper time plus a 25 ms sleep. That gives about 10 s of looper time
        // and at least 10 s of real time before the test fails.
        for (int i = 0; i < 400; i++) {
            // Advancing the clock runs posted and delayed main-thread work. The real sleep after
            // it gives other threads time, which looper time alone does not.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static List<AdServer.Request> waitForRequest(String path) {
        // Returns every request for the path recorded so far, which is at least one.
        waitFor(path, () -> !AdServer.requests(path).isEmpty());
        return AdServer.requests(path);
    }

    /** Starts the app from its launcher, waits until the SDK is ready, and passes the start screen's 3 s. */
    protected HomeAct startApp(BooleanSupplier sdkReady) {
        Robolectric.buildActivity(StartAct.class).setup();
        waitFor("the SDK's start", sdkReady);
        // Advances looper time past the start screen's delay, so the activity it starts is
        // recorded for next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next(HomeAct.class);
    }

    /** The next activity of the type that the app started, created and shown. */
    protected <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, nextIntent(type.getName())).setup().get();
    }

    protected Intent nextIntent(String componentOrAction) {
        // Intents are taken in start order. Ones that match neither the action nor the class name
        // are dropped, so a later call cannot find them.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (componentOrAction.equals(intent.getAction())
                    || intent.getComponent() != null && componentOrAction.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        fail("not started: " + componentOrAction);
        // Unreached, since fail throws AssertionError.
        return null;
    }
}
