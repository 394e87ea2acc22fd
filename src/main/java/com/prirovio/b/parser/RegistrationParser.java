/*
 * Reads a registration JSON object, stores its registration value through PrefStore and copies the
 * other keys into static AppConfig fields that turn splash, banner and app-list features on or off
 * and set a mode, display type, flags and share and rate links. Each key is read in its own try
 * block, so a missing or malformed key only resets that one field to a default. A document that
 * cannot be parsed at all is reported as a critical event. The method returns the registration
 * string, or "" when the input is null, empty, "[]", invalid or lacks that key.
 */
package com.prirovio.b.parser;

import com.prirovio.config.AdConstants;
import com.prirovio.config.AppConfig;
import com.prirovio.core.PrefStore;
import com.prirovio.util.EventReporter;

import org.json.JSONObject;

public class RegistrationParser {
    /**
     * Null, empty or "[]" input returns "" at once, before PrefStore or any AppConfig field is
     * touched.
     */
    public static String parse(String str) {
        String result = "";
        if (str == null || str.equals("") || str.equals("[]")) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(str);
            try {
                result = jsonObject.getString(AdConstants.REGISTRATION_KEY);
            } catch (Exception ignored) {
            }
            // The save runs even when the registration key was missing, so the stored value is
            // then overwritten with "".
            PrefStore prefStore = new PrefStore(AdConstants.PREF_NAME);
            prefStore.save(result);
            try {
                // An empty splash code leaves splashCode, splashEnabled and Splash_Code unchanged,
                // while a non-numeric one makes parseInt throw and reaches the outer catch, which
                // disables splash and sets Splash_Code to -1. For example, "0" disables splash and
                // "3" enables it with code 3.
                str = jsonObject.getString(AdConstants.SPLASH_CODE_KEY);
                if (!str.equals("")) {
                    AppConfig.splashCode = Integer.parseInt(str);
                    if (AppConfig.splashCode == 0) {
                        AppConfig.splashEnabled = false;
                    } else {
                        AppConfig.splashEnabled = true;
                    }
                    try {
                        AppConfig.settings.Splash_Code = AppConfig.splashCode;
                    } catch (Exception ignored) {
                        AppConfig.settings.Splash_Code = -1;
                    }
                }
            } catch (Exception ignored) {
                AppConfig.splashEnabled = false;
                AppConfig.splashCode = 0;
                AppConfig.settings.Splash_Code = -1;
            }
            // splashSet becomes true whichever branch ran, so it marks that registration was
            // handled, not that splash is on.
            AppConfig.splashSet = true;
            try {
                // Unlike splash and applist, there is no empty-string check here, so an empty
                // banner code fails parseInt and disables the banner.
                AppConfig.bannerCode = Integer.parseInt(jsonObject.getString(AdConstants.BANNER_CODE_KEY));
                if (AppConfig.bannerCode == 0) {
                    AppConfig.bannerEnabled = false;
                } else {
                    AppConfig.bannerEnabled = true;
                }
                try {
                    AppConfig.settings.Banner_Code = AppConfig.bannerCode;
                } catch (Exception ignored) {
                    AppConfig.settings.Banner_Code = -1;
                }
            } catch (Exception ignored) {
                AppConfig.bannerEnabled = false;
                AppConfig.bannerCode = 0;
                AppConfig.settings.Banner_Code = -1;
            }
            AppConfig.bannerSet = true;
            try {
                str = jsonObject.getString(AdConstants.APPLIST_CODE_KEY);
                if (!str.equals("")) {
                    AppConfig.applistCode = Integer.parseInt(str);
                    if (AppConfig.applistCode == 0) {
                        AppConfig.applistEnabled = false;
                    } else {
                        AppConfig.applistEnabled = true;
                    }
                    try {
                        AppConfig.settings.Applist_Code = AppConfig.applistCode;
                    } catch (Exception ignored) {
                        AppConfig.settings.Applist_Code = -1;
                    }
                } else {
                    // an empty applist code only resets the stored code
                    try {
                        AppConfig.settings.Applist_Code = -1;
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception ignored) {
                // This catch leaves settings.Applist_Code as it was, unlike the splash and banner
                // catches.
                AppConfig.applistEnabled = false;
                AppConfig.applistCode = 0;
            }
            AppConfig.applistSet = true;
            try {
                // A missing or non-numeric mode resets mode to 0, while an empty one keeps the
                // previous value.
                str = jsonObject.getString(AdConstants.MODE_KEY);
                if (!str.equals("")) {
                    AppConfig.mode = Integer.parseInt(str);
                }
            } catch (Exception ignored) {
                AppConfig.mode = 0;
            }
            try {
                str = jsonObject.getString(AdConstants.EXTRA_KEY);
                if (!str.equals("")) {
                    // The text is appended, not replaced, so each parse that carries this key adds
                    // to extraText.
                    AppConfig.extraText += str;
                }
            } catch (Exception ignored) {
            }
            try {
                AppConfig.flagTrue = jsonObject.getString(AdConstants.FLAG_KEY).toLowerCase().equals("true");
            } catch (Exception ignored) {
                AppConfig.flagTrue = false;
            }
            try {
                str = jsonObject.getString(AdConstants.DISPLAY_KEY).toLowerCase();
                AppConfig.displayType = str;
            } catch (Exception ignored) {
                AppConfig.displayType = "none";
            }
            try {
                AppConfig.settings.Spacial_AppList = jsonObject.getBoolean(AdConstants.SPECIAL_APPLIST_KEY);
            } catch (Exception ignored) {
                AppConfig.settings.Spacial_AppList = false;
            }
            AppConfig.shareSet = true;
            try {
                AppConfig.settings.ShareAppLink = jsonObject.getString(AdConstants.SHARE_LINK_KEY);
            } catch (Exception ignored) {
                AppConfig.settings.ShareAppLink = "";
            }
            // hasShareLink and hasRateLink below simply mirror whether a non-empty link was read.
            if (!AppConfig.settings.ShareAppLink.equals("")) {
                AppConfig.hasShareLink = true;
            } else {
                AppConfig.hasShareLink = false;
            }
            try {
                AppConfig.settings.RateAppLink = jsonObject.getString(AdConstants.RATE_LINK_KEY);
            } catch (Exception ignored) {
                AppConfig.settings.RateAppLink = "";
            }
            if (!AppConfig.settings.RateAppLink.equals("")) {
                AppConfig.hasRateLink = true;
            } else {
                AppConfig.hasRateLink = false;
            }
        } catch (Exception ignored) {
            // Fields assigned before the failure keep their new values, and result stays "".
            EventReporter.reportLog("", AdConstants.ErrorLevel.critical, "1010", "RegistrationParser", "Registration json is not valid", true);
        }
        return result;
    }
}
