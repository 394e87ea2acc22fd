/*
 * The entry point for the host app. create() stores the context, channel and saved client id in
 * AppConfig and starts registration on a background thread. The other methods return the
 * singleton, so feature switches can be chained after create(). The registration answer, handled
 * by AsyncRequestTask, then starts the splash and banner requests, depending on which switches are
 * on at that moment. The getters read AppConfig fields that the registration answer fills. Several
 * of them pair with an is_..._Ready method whose flag says whether that answer has arrived, so
 * callers should check it before trusting the value.
 */
package com.prirovio;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.coolerfall.download.DownloadManager;
import com.prirovio.Interfaces.Pandora_Display;
import com.prirovio.cache.AsyncRequestTask;
import com.prirovio.cache.DeviceRegistrar;
import com.prirovio.config.AdConstants;
import com.prirovio.config.AppConfig;
import com.prirovio.core.PrefStore;
import com.prirovio.splash.SplashTask;
import com.prirovio.util.AppUtils;
import com.prirovio.util.EventReporter;

/**
 * The SDK as the app sees it: started once by create, then asked through get().
 */
public class Pandora {
    private static final Pandora instance = new Pandora();

    public static Pandora get() {
        return instance;
    }

    /** Starts the SDK: registers with the ad server, which then gives the splash list, and sends offline reports. */
    public static Pandora create(Activity activity, String channelId) {
        // Keeps the application context rather than the activity, since AppConfig holds it in a
        // static field.
        AppConfig.appContext = activity.getApplicationContext();
        AppConfig.channelId = channelId;
        // A client id saved by an earlier run is used until registration returns a new one.
        AppConfig.clientId = new PrefStore(AdConstants.PREF_NAME).read();
        AppConfig.downloadManager = new DownloadManager();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Device facts must be collected before the fields are built, because deviceFields
                // copies the report fields at that moment.
                DeviceRegistrar.collectDeviceInfo();
                // Switches such as active_end_splash that are set after create() still take effect
                // if set before the register answer arrives, since onPostExecute reads them then.
                new AsyncRequestTask("register", DeviceRegistrar.deviceFields("reg3"), true, false)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                if (AppUtils.getConnectionState() == AdConstants.ConnectStatus.connect) {
                    // Offline reports are flushed only when a connection is present at this
                    // moment.
                    EventReporter.flushOfflineReports();
                }
            }
        });
        return instance;
    }

    public Pandora active_end_splash() {
        AppConfig.endSplashEnabled = true;
        return this;
    }

    public Pandora active_middle_splash() {
        AppConfig.middleSplashEnabled = true;
        return this;
    }

    public Pandora active_app_list() {
        AppConfig.applistActive = true;
        return this;
    }

    public Pandora active_banner() {
        AppConfig.bannerActive = true;
        // Turns on both the banner switch and bannerVisible.
        AppConfig.bannerVisible = true;
        return this;
    }

    public int get_Splash_Code() {
        return AppConfig.splashCode;
    }

    public int get_Banner_Code() {
        return AppConfig.bannerCode;
    }

    public boolean is_Banner_Code_Ready() {
        return AppConfig.bannerSet;
    }

    public int get_Applist_Code() {
        return AppConfig.applistCode;
    }

    public boolean get_ApplistStatus() {
        return AppConfig.applistEnabled;
    }

    public boolean is_ApplistStatus_Ready() {
        return AppConfig.applistSet;
    }

    public boolean get_spacialApplist() {
        return AppConfig.settings.Spacial_AppList;
    }

    public boolean is_SpacialApplist_Ready() {
        return AppConfig.applistSet;
    }

    public String get_RateAddress() {
        // Returns null when the registration answer carried no rate link.
        return AppConfig.hasRateLink ? AppConfig.settings.RateAppLink : null;
    }

    public boolean is_RateAddress_Ready() {
        return AppConfig.shareSet;
    }

    public String get_ShareAddress() {
        return AppConfig.hasShareLink ? AppConfig.settings.ShareAppLink : null;
    }

    public boolean is_ShareAddress_Ready() {
        return AppConfig.shareSet;
    }

    public boolean showExchangeAds() {
        // Returns the value that the registration answer's Flag set.
        return AppConfig.flagTrue;
    }

    /** Shows the end splash that is pending, if any. */
    public void displayEndSplash() {
        if (AppConfig.endSplashPending) {
            SplashTask.startEndSplash();
        }
    }

    /** Shows the ad server's app list. */
    public void displayAppList() {
        // Needs both the app's switch and the server's permission.
        if (AppConfig.applistActive && AppConfig.applistEnabled) {
            Intent intent = new Intent(AppConfig.appContext, Pandora_Display.class);
            intent.putExtra("activity_extera_adType", AdConstants.AdPlacement.OnlineApplist.toString());
            // NEW_TASK is needed because the application context, not an activity, starts the
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppConfig.appContext.startActivity(intent);
        }
    }
}
