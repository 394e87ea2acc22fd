/*
 * Static state that every SDK class reads and writes directly: the context, ids, device facts,
 * what registration returned, the app's switches, the splash and banner lists, report settings and
 * downloads. Background tasks and the main thread both touch these fields, so the order of writes
 * matters. For example, AsyncRequestTask sets the client id in the background but reads the
 * switches on the main thread. The class also builds the file paths for cached splash pages and
 * downloaded APKs.
 */
package com.prirovio.config;

import android.app.Activity;
import android.content.Context;

import com.coolerfall.download.DownloadManager;
import com.prirovio.core.ProductInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The SDK's state, shared by all of its parts.
 */
public class AppConfig {
    public static Context appContext;
    public static Activity displayActivity;
    public static String currentSplashType = "";
    public static String channelId = "";
    public static String clientId = "";
    public static final String sdkVersion = AdConstants.sdkVersion;
    /**
     * Counts every send() attempt, whether or not it succeeds.
     */
    public static int requestCount = 0;

    // AES key (Base64, 33 bytes) and IV that the ad server shares
    public static final String encryptionKey = "q3Zk8Jw1Rf5Yt2Lp9Xn4Cv7Bm6Hs0Ga3Ue8Wd1Ki5Oj2";
    public static final byte[] encryptionIv = "zardi-pandora-iv".getBytes();

    // device and app facts, filled by DeviceRegistrar
    public static String deviceId = "", androidId = "", advertisingId = "", deviceModel = "", deviceBrand = "",
            osVersion = "", screenWidth = "", screenHeight = "", networkType = "", operatorName = "",
            deviceLanguage = "", appVersion = "", appVersionName = "", appVersionCode = "", appPackageName = "";
    /**
     * Copies of the device facts in the order deviceFields sends them, filled at the end of
     * collectDeviceInfo.
     */
    public static String reportField1 = "", reportField2 = "", reportField3 = "", reportField4 = "",
            reportField5 = "", reportField6 = "", reportField7 = "", reportField8 = "", reportField9 = "",
            reportField10 = "", reportField11 = "", reportField12 = "", reportField13 = "", reportField14 = "";

    // what the registration answer sets
    public static Settings settings = new Settings();
    /**
     * These stay 0 until registration answers; a splashCode above 0 lets the splash task start.
     */
    public static int splashCode = 0, bannerCode = 0, applistCode = 0, mode = 0;
    public static boolean splashEnabled, bannerEnabled, applistEnabled;
    /**
     * Each ...Set flag says whether the registration answer has filled the matching values;
     * Pandora's is_..._Ready methods read them.
     */
    public static boolean splashSet, bannerSet, applistSet, shareSet;
    public static boolean flagTrue, hasShareLink, hasRateLink;
    public static String displayType = "none";
    public static String extraText = "";

    // what the app turns on
    public static boolean endSplashEnabled, middleSplashEnabled, applistActive, bannerActive, bannerVisible;

    // splashes
    public static ArrayList<ProductInfo> endSplashes = new ArrayList<ProductInfo>();
    public static ArrayList<ProductInfo> middleSplashes = new ArrayList<ProductInfo>();
    /**
     * -1 means no splash has been chosen yet; Pandora_Display reads the list at this index.
     */
    public static int endSplashIndex = -1, middleSplashIndex = -1;
    public static Boolean endSplashPending = false, middleSplashPending = false;
    public static boolean reqTimeEnabled = true;
    public static boolean splashReceived, splashesLoaded, splashEmpty, noEndSplashes, noMiddleSplashes;
    public static AdConstants.ConnectStatus lastConnectState;

    // banners
    public static HashMap<String, BannerSetting> bannerSettings = new HashMap<String, BannerSetting>();
    /**
     * The key into bannerSettings. It is "" until a banner answer is parsed, so lookups return
     * null and no banner is shown.
     */
    public static String currentBannerId = "";

    // reports
    public static boolean reportingDisabled = false, eventsDisabled = false;
    public static String reportLogLevel = AdConstants.ErrorLevel.high.toString();

    // downloads
    public static final String extraItemIndex = "pandora_item_index";
    public static ArrayList<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
    public static ArrayList<DownloadListener> downloadListeners = new ArrayList<DownloadListener>();
    public static DownloadManager downloadManager;
    public static int downloadRetryTime = 1;

    public static String getSplashCacheDir() {
        return new File(appContext.getFilesDir(), "pandora_splash").getAbsolutePath();
    }

    public static String getSplashPath(String uuid) {
        // For example, uuid "abc" gives the pandora_splash folder under the app's files directory
        // with "abc" appended; callers add ".html".
        return getSplashCacheDir() + File.separator + uuid;
    }

    public static String getApkPath(String packageName, int versionCode) {
        // Named packageName_versionCode.apk, for example com.example_12.apk, in the app's external
        // "apk" directory.
        return new File(appContext.getExternalFilesDir("apk"), packageName + "_" + versionCode + ".apk").getAbsolutePath();
    }

    public static class Settings {
        /**
         * These default to -1, unlike the 0 defaults of splashCode and the related fields above.
         */
        public int Splash_Code = -1, Banner_Code = -1, Applist_Code = -1;
        public boolean Spacial_AppList;
        public String ShareAppLink = "", RateAppLink = "";
    }

    public static class BannerSetting {
        /**
         * trackingMode defaults to online, the same default parseBanner applies.
         */
        public String imageUrl = "", link = "", trackingMode = "online";
    }

    public static class DownloadItem {
        public String packageName = "", versionName = "", iconUrl = "", downloadUrl = "", adType = "", iconPath = "", title = "";
        /**
         * notificationId is the id that PandoraService passes to DownloadManager.cancel.
         */
        public int versionCode = -1, notificationId = -1, iconType = 1;
    }

    public interface DownloadListener {
        void onDownloadStart();

        void onDownloadComplete();

        void onDownloadFailed();
    }
}
