/*
 * Tests of how EventReporter's reports reach the ad server as requests with positional fields, and
 * how counts made without a network are kept in OfflineStore and sent at the next start. Online
 * reports are read back through waitForRequest on AdServer's recorded requests; kept counts are
 * read from OfflineStore by nextRecordId, which the tests expect to be -1 once nothing is kept.
 * AppConfig.reportLogLevel and splashReceived are static state these tests set.
 */
package com.prirovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenralia.zardi.AppTest;
import com.fenralia.zardi.StartAct;
import com.prirovio.config.AdConstants.AdPlacement;
import com.prirovio.config.AdConstants.ErrorLevel;
import com.prirovio.config.AppConfig;
import com.prirovio.util.EventReporter;
import com.prirovio.util.OfflineStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import adserver.AdServer;

public class ReportTest extends AppTest {

    @Test
    public void onlineReportsReachTheAdServer() {
        // Each report goes to its own path: an Endsplash view start to EndSplash_PreView, an
        // OnlineApplist view to applist_view, an Applist_Direct click to directapplist_click, the
        // exchange URL itself to track/click with its query as field 0, an event to Event_Type and
        // a log to Log_Type. The id sits at field 2, the event name at 5 and the log level at 4.
        EventReporter.reportViewStart("end-1", AdPlacement.Endsplash);
        EventReporter.reportAdView("apps", AdPlacement.OnlineApplist);
        EventReporter.reportAdClick("com.example.puzzle", AdPlacement.Applist_Direct);
        EventReporter.reportExchangeClick(AdServer.ADDRESS + "track/click?ad=end-1");
        EventReporter.reportEvent("com.example.puzzle", AdPlacement.Endsplash, "installed");
        EventReporter.reportLog("Endsplash", ErrorLevel.low, "1030", "Test", "forced", true);

        assertEquals("end-1", waitForRequest("EndSplash_PreView").get(0).fields().get(2));
        assertEquals("apps", waitForRequest("applist_view").get(0).fields().get(2));
        assertEquals("com.example.puzzle", waitForRequest("directapplist_click").get(0).fields().get(2));
        assertEquals("ad=end-1", waitForRequest("track/click").get(0).fields().get(0));
        assertEquals("installed", waitForRequest("Event_Type").get(0).fields().get(5));
        assertEquals("low", waitForRequest("Log_Type").get(0).fields().get(4));
    }

    @Test
    public void offlineCountsAreSentAtTheNextOnlineStartOnlyOnce() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network the reports below are kept on the device and none reaches
        // applist_view; the old NetworkInfo is saved to restore it.
        shadowOf(manager).setActiveNetworkInfo(null);
        // Worked example: two views and one click of com.example.puzzle on OnlineApplist plus one
        // com.example.gardener view on OfflineApplist should come back as two Offline_View_Type
        // requests, the puzzle one with count "2" at field 4, and an Offline_Click_Type with count
        // "1".
        EventReporter.reportAdView("com.example.puzzle", AdPlacement.OnlineApplist);
        EventReporter.reportAdView("com.example.puzzle", AdPlacement.OnlineApplist);
        EventReporter.reportAdClick("com.example.puzzle", AdPlacement.OnlineApplist);
        EventReporter.reportAdView("com.example.gardener", AdPlacement.OfflineApplist);
        assertEquals(0, AdServer.requests("applist_view").size());

        shadowOf(manager).setActiveNetworkInfo(network);
        // With the network back, starting StartAct sends the kept counts, after which nextRecordId
        // is -1.
        Robolectric.buildActivity(StartAct.class).setup();
        List<AdServer.Request> views = waitForRequest("Offline_View_Type");
        waitFor("both views", () -> AdServer.requests("Offline_View_Type").size() == 2);
        assertEquals("com.example.puzzle", views.get(0).fields().get(2));
        assertEquals("OnlineApplist", views.get(0).fields().get(3));
        assertEquals("2", views.get(0).fields().get(4));
        assertEquals("1", waitForRequest("Offline_Click_Type").get(0).fields().get(4));
        assertEquals(-1, new OfflineStore().nextRecordId());

        // The first start must finish before its requests are cleared and splashReceived is reset,
        // so the second wait needs a fresh answer; that start must send no Offline_View_Type
        // again.
        waitFor("the SDK's start", () -> AppConfig.splashReceived);
        AdServer.reset();
        AppConfig.splashReceived = false;
        Robolectric.buildActivity(StartAct.class).setup();
        waitFor("the SDK's second start", () -> AppConfig.splashReceived);
        assertTrue(AdServer.requests("Offline_View_Type").isEmpty());
    }

    @Test
    public void aClickTheServerDoesNotTakeIsCountedOnTheDevice() {
        // With an empty reply set for applist_click, the test waits for a kept record holding the
        // package name and one click.
        AdServer.answer("applist_click", "");
        EventReporter.reportAdClick("com.example.puzzle", AdPlacement.OnlineApplist);
        waitFor("the click to be kept", () -> new OfflineStore().nextRecordId() != -1);
        OfflineStore store = new OfflineStore();
        assertEquals("com.example.puzzle", store.getBannerName(store.nextRecordId()));
        assertEquals(1, store.getClickCount(store.nextRecordId()));
    }

    @Test
    public void countsMadeOnSeveralThreadsAtOnceAreAllKept() throws Exception {
        // Ten rounds on a freshly deleted pandora_offline.db; the latch releases the four threads
        // together, and count.get rethrows any exception a thread hit. Four saves of the same name
        // and placement must end as one record with four clicks.
        for (int round = 0; round < 10; round++) {
            app.deleteDatabase("pandora_offline.db");
            CountDownLatch start = new CountDownLatch(1);
            List<Future<?>> counts = new ArrayList<>();
            ExecutorService threads = Executors.newFixedThreadPool(4);
            for (int i = 0; i < 4; i++) {
                counts.add(threads.submit(() -> {
                    start.await();
                    new OfflineStore().saveClick("com.example.puzzle", "OnlineApplist");
                    return null;
                }));
            }
            start.countDown();
            for (Future<?> count : counts) {
                count.get();
            }
            threads.shutdown();
            OfflineStore store = new OfflineStore();
            assertEquals(4, store.getClickCount(store.nextRecordId()));
        }
    }

    @Test
    public void logsAreSentFromTheSetLevelUp() {
        // Worked example: at medium the low log is dropped and medium sent; at critical, high is
        // dropped and critical sent; at none, critical is dropped but the forced verylow is sent,
        // giving three Log_Type requests.
        AppConfig.reportLogLevel = "medium";
        EventReporter.reportLog("Splash", ErrorLevel.low, "1", "Test", "low", false);
        EventReporter.reportLog("Splash", ErrorLevel.medium, "2", "Test", "medium", false);
        AppConfig.reportLogLevel = "critical";
        EventReporter.reportLog("Splash", ErrorLevel.high, "3", "Test", "high", false);
        EventReporter.reportLog("Splash", ErrorLevel.critical, "4", "Test", "critical", false);
        AppConfig.reportLogLevel = "none";
        EventReporter.reportLog("Splash", ErrorLevel.critical, "5", "Test", "none", false);
        EventReporter.reportLog("Splash", ErrorLevel.verylow, "6", "Test", "forced", true);

        waitFor("the logs", () -> AdServer.requests("Log_Type").size() >= 3);
        StringBuilder sent = new StringBuilder();
        for (AdServer.Request log : AdServer.requests("Log_Type")) {
            sent.append(log.fields().get(4)).append(' ');
        }
        // The joined level fields are compared by length with "medium critical verylow ", and
        // shown as the failure message.
        assertTrue(sent.toString(), sent.length() == "medium critical verylow ".length());
    }
}
