/*
 * Gathers device and app facts into AppConfig and builds the field list that the registration and
 * banner requests send. collectDeviceInfo fills the named fields, then copies them into
 * reportField1 through reportField14, which deviceFields reads. A request built before
 * collectDeviceInfo has run carries the empty defaults. The client id copied into reportField1 is
 * the one known at the moment of the copy.
 */
package com.prirovio.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.prirovio.config.AdConstants;
import com.prirovio.config.AppConfig;
import com.prirovio.util.AppUtils;
import com.prirovio.util.DeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Collects the facts of the device and the app that the ad server is told.
 */
public class DeviceRegistrar {

    /** Fills AppConfig's device and app fields; call it off the main thread, for the advertising id. */
    public static void collectDeviceInfo() {
        Context context = AppConfig.appContext;
        AppConfig.deviceId = Build.DEVICE;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, so it is stored as an empty string instead.
        AppConfig.androidId = androidId == null ? "" : androidId;
        try {
            // The advertising id lookup can block, which is why this must run off the main thread.
            // Any failure leaves the id empty.
            AppConfig.advertisingId = DeviceInfo.getAdvertisingInfo(context).getAdvertisingId();
        } catch (Exception e) {
            AppConfig.advertisingId = "";
        }
        AppConfig.deviceModel = Build.MODEL;
        AppConfig.deviceBrand = Build.BRAND;
        AppConfig.osVersion = Build.VERSION.RELEASE;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Sizes are stored as strings in pixels, for example "1080".
        AppConfig.screenWidth = "" + metrics.widthPixels;
        AppConfig.screenHeight = "" + metrics.heightPixels;
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // "none" when no network is active.
        AppConfig.networkType = network == null ? "none" : network.getTypeName();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Concatenating with "" turns a null operator name into the text "null".
        AppConfig.operatorName = telephony == null ? "" : "" + telephony.getNetworkOperatorName();
        AppConfig.deviceLanguage = Locale.getDefault().getLanguage();
        AppConfig.appPackageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(AppConfig.appPackageName, 0);
            // appVersion and appVersionName both receive the version name. If the lookup fails,
            // they and the version code keep their earlier values.
            AppConfig.appVersion = AppConfig.appVersionName = "" + info.versionName;
            AppConfig.appVersionCode = "" + info.versionCode;
        } catch (Exception e) {
            AppUtils.logError(" ", e);
        }
        // Holds the client id as of this call, which is the one loaded in create(), not one that
        // registration sets later.
        AppConfig.reportField1 = AppConfig.clientId;
        AppConfig.reportField2 = AppConfig.deviceId;
        AppConfig.reportField3 = AppConfig.androidId;
        AppConfig.reportField4 = AppConfig.advertisingId;
        AppConfig.reportField5 = AppConfig.deviceModel;
        AppConfig.reportField6 = AppConfig.deviceBrand;
        AppConfig.reportField7 = AppConfig.osVersion;
        AppConfig.reportField8 = AppConfig.screenWidth;
        AppConfig.reportField9 = AppConfig.screenHeight;
        AppConfig.reportField10 = AppConfig.networkType;
        AppConfig.reportField11 = AppConfig.operatorName;
        AppConfig.reportField12 = AppConfig.deviceLanguage;
        AppConfig.reportField13 = AppConfig.appPackageName;
        AppConfig.reportField14 = AppConfig.appVersionCode;
    }

    /** The fields of a request that carries the device facts: its code, the app's key, then the report fields. */
    public static ArrayList<String> deviceFields(String code) {
        // The order is positional: code, URL-encoded app key, the fourteen report fields, SDK
        // version and channel id, 18 entries in all.
        return new ArrayList<String>(Arrays.asList(code, AppUtils.encodeForUrl(AppUtils.getStringResource(AdConstants.appKey)),
                AppConfig.reportField1, AppConfig.reportField2, AppConfig.reportField3, AppConfig.reportField4,
                AppConfig.reportField5, AppConfig.reportField6, AppConfig.reportField7, AppConfig.reportField8,
                AppConfig.reportField9, AppConfig.reportField10, AppConfig.reportField11, AppConfig.reportField12,
                AppConfig.reportField13, AppConfig.reportField14, AppConfig.sdkVersion, AppConfig.channelId));
    }
}
