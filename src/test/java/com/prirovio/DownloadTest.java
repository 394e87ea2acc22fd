/*
 * Drives the SDK's download-and-install path from an end splash. Each test adds one end entry,
 * opens the display activity for it and calls openIntent in the download_install_splash mode. It
 * then checks notifications, started intents, files on disk and the requests the local ad server
 * received. The cases cover a full download that opens the installer, an app already installed, an
 * apk already on disk, a repeated tap, cancelling through the notification, and a file the server
 * does not have.
 */
package com.prirovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.fenralia.zardi.AppTest;
import com.fenralia.zardi.R;
import com.prirovio.Interfaces.Pandora_Display;
import com.prirovio.config.AppConfig;
import com.prirovio.core.ProductInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import adserver.AdServer;

public class DownloadTest extends AppTest {
    /**
     * Served from stubs/server/files/app.apk, whose length the first test compares with the saved
     * apk.
     */
    private static final String APK = AdServer.ADDRESS + "files/app.apk";

    /** Taps the end splash's download link for the app. */
    private Pandora_Display tapDownload(String url, String packageName) {
        ProductInfo end = new ProductInfo();
        end.adId = "end-1";
        end.display = "online";
        end.url = AdServer.ADDRESS + "pages/end.html";
        // Index 0 points at the entry just added, for the Endsplash display to use.
        AppConfig.endSplashes.add(end);
        AppConfig.endSplashIndex = 0;
        Pandora_Display splash = Robolectric.buildActivity(Pandora_Display.class,
                new Intent(app, Pandora_Display.class).putExtra("activity_extera_adType", "Endsplash")).setup().get();
        // The arguments are the link, the mode, an empty third value and the package name.
        SplashTest.page(splash).openIntent(new String[]{url, "download_install_splash", "", packageName});
        return splash;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Intent installer() {
        // The installer is started from a background task's result, so this waits until some
        // activity start is recorded before consuming it.
        waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        return nextIntent(Intent.ACTION_VIEW);
    }

    private static String event() {
        // Field 5 of the first Event_Type request carries the state name, for example
        // downloaded_not_installed.
        return waitForRequest("Event_Type").get(0).fields().get(5);
    }

    @Test
    public void aDownloadLinkDownloadsWithProgressAndOpensTheInstaller() {
        Pandora_Display splash = tapDownload(APK, "com.example.readerplus");
        // The splash stays open while the download runs.
        assertFalse(splash.isFinishing());
        // the icon is loaded first, by a target Picasso holds weakly: a collection must not lose the download
        waitFor("the download's notification", () -> {
            System.gc();
            return notifications().size() == 1;
        });
        Notification shown = notifications().getAllNotifications().get(0);
        assertEquals(R.layout.progress_noti, shown.contentView.getLayoutId());
        assertEquals(R.drawable.noti_icons_1, shown.getSmallIcon().getResId());

        Intent installer = installer();
        File apk = new File(AppConfig.getApkPath("com.example.readerplus", -1));
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getPath(), installer.getData().getPath());
        // The saved apk has the served file's byte count, and the icon file was written too.
        assertEquals(new File("stubs/server/files/app.apk").length(), apk.length());
        assertTrue(new File(AppConfig.downloadItems.get(0).iconPath).exists());
        // The progress notification is gone by the time the installer opens.
        assertEquals(0, notifications().size());
        assertEquals("downloaded_not_installed", event());
    }

    @Test
    public void anInstalledAppIsLaunchedInstead() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.gardener";
        // The package manager now knows the package, and the launcher filter below lets a launch
        // intent resolve to Main.
        shadowOf(app.getPackageManager()).installPackage(installed);
        ComponentName main = new ComponentName("com.example.gardener", "com.example.gardener.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        tapDownload(APK, "com.example.gardener");
        // An installed app is launched with ACTION_MAIN to its launcher activity, and the apk is
        // never requested.
        assertEquals(main, nextIntent(Intent.ACTION_MAIN).getComponent());
        assertEquals("alreadyInstalled", event());
        assertTrue(AdServer.requests("files/app.apk").isEmpty());
    }

    @Test
    public void aDownloadedAppIsInstalledWithoutDownloadingAgainAndADownloadStartsOnce() throws Exception {
        // Four bytes are enough, since InstallTask only checks that the apk has a non-zero length.
        File apk = new File(AppConfig.getApkPath("com.example.readerplus", -1));
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[]{'P', 'K', 3, 4});
        }
        tapDownload(APK, "com.example.readerplus");
        assertEquals(apk.getPath(), installer().getData().getPath());
        assertTrue(AdServer.requests("files/app.apk").isEmpty());

        // Two taps for one package end in one installer start and exactly one request of the apk,
        // so the second tap starts no second download.
        tapDownload(APK, "com.example.puzzle");
        tapDownload(APK, "com.example.puzzle");
        installer();
        assertEquals(1, AdServer.requests("files/app.apk").size());
    }

    @Test
    public void deletingTheNotificationCancelsTheDownload() throws Exception {
        tapDownload(APK, "com.example.readerplus");
        waitFor("the download's notification", () -> notifications().size() == 1);
        // The notification's delete intent is replayed into the service, as the system does when
        // the user dismisses it.
        Intent delete = shadowOf(notifications().getAllNotifications().get(0).deleteIntent).getSavedIntent();
        Robolectric.buildService(PandoraService.class, delete).create().startCommand(0, 1);

        assertEquals("download_canceled_by_user", event());
        File apk = new File(AppConfig.getApkPath("com.example.readerplus", -1));
        // A real pause gives the download thread time to act on the cancel before the files are
        // checked.
        Thread.sleep(1500);
        // Neither the partial .part file nor the apk remains after cancelling.
        waitFor("the download to stop", () -> !new File(apk.getPath() + ".part").exists());
        assertFalse(apk.exists());
        // No installer was started.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void aFailedDownloadIsReportedAndLeavesNoNotification() {
        // The server does not have this file, and download_apk_failed comes as the last field of
        // the Log_Type request.
        tapDownload(AdServer.ADDRESS + "files/missing.apk", "com.example.missing");
        List<String> log = waitForRequest("Log_Type").get(0).fields();
        assertEquals("download_apk_failed", log.get(log.size() - 1));
        // The missing file is requested exactly twice.
        assertEquals(2, AdServer.requests("files/missing.apk").size());
        // No notification remains after the failure.
        assertEquals(0, notifications().size());
    }
}
