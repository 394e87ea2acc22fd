/*
 * Builds and sends the splash ad request, and opens the splash display activity for a chosen
 * placement. startSplashRequest refreshes device data through DeviceRegistrar, collects it into an
 * ordered list headed by the tag "gs3", and runs an AsyncRequestTask with it. doInBackground lets
 * the same request be started as a task. startEndSplash and startMiddleSplash open Pandora_Display
 * with the placement name as an extra.
 */
package com.prirovio.splash;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.prirovio.Interfaces.Pandora_Display;
import com.prirovio.cache.AsyncRequestTask;
import com.prirovio.cache.DeviceRegistrar;
import com.prirovio.config.AdConstants;
import com.prirovio.config.AppConfig;
import com.prirovio.util.AppUtils;

import java.util.ArrayList;

/**
 * Splash call async task
 */
public class SplashTask extends AsyncTask {

    public static SplashTask instance = null;

    /**
     * Creates a new task on every call and overwrites instance, since an AsyncTask can be executed
     * only once.
     */
    public static SplashTask getInstance() {
        instance = new SplashTask();
        return instance;
    }

    public static void startSplashRequest() {

        // Cleared before the request is built; it stays false if building the request throws.
        AppConfig.splashReceived = false;

        // The list order is the order of fields in the request, so inserting or removing an entry
        // shifts every later field.
        ArrayList<String> listParts = new ArrayList<String>();

        listParts.add("gs3");

        try {
            // Must run before the reads below so the AppConfig device fields hold current values.
            DeviceRegistrar.collectDeviceInfo();
            listParts.add(AppUtils.encodeForUrl(AppUtils.getStringResource(AdConstants.appKey)));
            listParts.add(AppConfig.deviceId);
            listParts.add(AppConfig.androidId);
            listParts.add(AppConfig.advertisingId);
            listParts.add(AppConfig.deviceModel);
            listParts.add(AppConfig.deviceBrand);
            listParts.add(AppConfig.osVersion);
            listParts.add(AppConfig.screenWidth);
            listParts.add(AppConfig.screenHeight);
            listParts.add(AppConfig.networkType);
            listParts.add(AppConfig.operatorName);
            listParts.add(AppConfig.deviceLanguage);
            listParts.add(AppConfig.appVersion);
            listParts.add(AppConfig.appPackageName);
            listParts.add(AppConfig.appVersionCode);
            listParts.add(AppConfig.sdkVersion);
            listParts.add(AppConfig.channelId);
            // The request counter is turned into a string by concatenation with "".
            listParts.add("" + AppConfig.requestCount);

            AsyncRequestTask art = new AsyncRequestTask("splash_request", listParts, true, false);
            // From Honeycomb on, executeOnExecutor with the thread pool lets this task run
            // alongside others instead of waiting on the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                art.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                art.execute();

        } catch (Exception e) {
            AppUtils.logError(" ", e);
        }


    }

    /**
     * Any failure to start the activity is dropped without a log.
     */
    public static void startEndSplash() {
        try {
            Intent endSplashLaunchIntent = new Intent(AppConfig.appContext, Pandora_Display.class);
            endSplashLaunchIntent.putExtra("activity_extera_adType", AdConstants.AdPlacement.Endsplash.toString());
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context, not from an activity.
            endSplashLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppConfig.appContext.startActivity(endSplashLaunchIntent);
        } catch (Exception e) {
        }
    }

    public static void startMiddleSplash() {
        try {

            Intent middleSplashLaunchIntent = new Intent(AppConfig.appContext, Pandora_Display.class);
            middleSplashLaunchIntent.putExtra("activity_extera_adType", AdConstants.AdPlacement.Middlesplash.toString());
            middleSplashLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppConfig.appContext.startActivity(middleSplashLaunchIntent);
        } catch (Exception e) {
        }
    }


    @Override
    protected Object doInBackground(Object[] params) {
        startSplashRequest();
        return null;
    }


}
