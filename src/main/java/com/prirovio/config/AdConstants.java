/*
 * Constant names and enums shared across the SDK: the names of the app's string resources that
 * hold server settings, the JSON keys read from the registration answer, and enums whose names are
 * sent or compared as strings.
 */
package com.prirovio.config;

/**
 * Names and values the SDK shares with the ad server and the app.
 */
public class AdConstants {
    public static final String sdkVersion = "3.0";

    // names of the app's string resources that hold the SDK's settings
    public static final String appKey = "pandora_app_key";
    public static final String trackingKeyRes = "pandora_tracking_key";
    public static final String serverAddressRes = "pandora_server";

    // keys of the registration answer
    public static final String REGISTRATION_KEY = "Registration";
    public static final String SPLASH_CODE_KEY = "Splash_Code";
    public static final String BANNER_CODE_KEY = "Banner_Code";
    public static final String APPLIST_CODE_KEY = "Applist_Code";
    public static final String MODE_KEY = "Mode";
    public static final String EXTRA_KEY = "Extra";
    public static final String FLAG_KEY = "Flag";
    public static final String DISPLAY_KEY = "Display";
    public static final String SPECIAL_APPLIST_KEY = "Spacial_AppList";
    public static final String SHARE_LINK_KEY = "ShareAppLink";
    public static final String RATE_LINK_KEY = "RateAppLink";

    /**
     * The preference file from which create() reads the saved client id.
     */
    public static final String PREF_NAME = "pandora_registration";

    public enum AdPlacement {
        /**
         * These names are compared with the intent extra and passed to valueOf, so renaming a
         * constant changes the strings the code matches.
         */
        splash, banner, Endsplash, Middlesplash, OnlineApplist, OfflineApplist, Applist_Direct
    }

    public enum ConnectStatus {
        connect, disconnect
    }

    public enum ErrorLevel {
        verylow, low, medium, high, critical
    }

    public enum AdMode {
        image
    }

    public enum SplashPosition {
        end, middle, both
    }

    public enum DownloadKeys {
        download_install, download_install_splash
    }

    public enum NotiAction {
        CancelNoti
    }
}
