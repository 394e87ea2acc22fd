/*
 * Turns ad and app events into ordered string lists and hands each list to an AsyncRequestTask
 * started in the background. When a placement is tracked offline, or the device reports a
 * disconnected state, the event is counted in an OfflineStore instead. Most entry points first
 * check AppConfig.reportingDisabled and AppUtils.getConnectionState, and the splash and banner
 * methods read the currently selected splash or banner entry from AppConfig to choose between
 * online and offline tracking. flushOfflineReports later turns the stored counts into aggregate
 * view and click requests. Every public method except reportEventByName wraps its body in a catch
 * of Exception, so reporting failures do not reach the caller.
 */
package com.prirovio.util;

import android.os.AsyncTask;
import android.os.Build;

import com.prirovio.cache.AsyncRequestTask;
import com.prirovio.config.AdConstants;
import com.prirovio.config.AppConfig;

import java.util.ArrayList;

/**
 * Has no fields and only static methods. All the state it reads, such as flags, indexes, tracking
 * modes and the fourteen report fields, comes from AppConfig at the moment of each call.
 */
public class EventReporter {
    /**
     * Starts a request only when the connection state is connect and the placement is Endsplash or
     * Middlesplash. Any other placement returns before a task is created, and a disconnected
     * device records nothing, because this method has no OfflineStore fallback.
     */
    public static void reportViewStart(String medType, AdConstants.AdPlacement fromPlace) {
        try {
             // Unlike the other report methods, this one does not check
             // AppConfig.reportingDisabled. It sends whenever the device is connected.
             if (AppUtils.getConnectionState() == AdConstants.ConnectStatus.connect) {
                // The list is positional: a literal tag, the URL-encoded tracking key string
                // resource, the sanitized media type, the sanitized placement name, and then
                // reportField1 through reportField14. Reordering these lines changes what
                // AsyncRequestTask receives at each index.
                ArrayList<String> fields = new ArrayList<String>();
                fields.add("viwstart3");
                fields.add(AppUtils.encodeForUrl(AppUtils.getStringResource(AdConstants.trackingKeyRes)));
                fields.add(AppUtils.sanitizeForFileName(medType));
                fields.add(AppUtils.sanitizeForFileName(fromPlace.toString()));
                fields.add(AppConfig.reportField1);
                fields.add(AppConfig.reportField2);
                fields.add(AppConfig.reportField3);
                fields.add(AppConfig.reportField4);
                fields.add(AppConfig.reportField5);
                fields.add(AppConfig.reportField6);
                fields.add(AppConfig.reportField7);
                fields.add(AppConfig.reportField8);
                fields.add(AppConfig.reportField9);
                fields.add(AppConfig.reportField10);
                fields.add(AppConfig.reportField11);
                fields.add(AppConfig.reportField12);
                fields.add(AppConfig.reportField13);
                fields.add(AppConfig.reportField14);
                try {

                    AsyncRequestTask asyncTask = null;
                    // Picks the request name from the placement. Both cases pass true and false as
                    // the two flags. The default branch leaves the method without starting
                    // anything.
                    switch (fromPlace) {
                        case Endsplash:
                            asyncTask = new AsyncRequestTask("EndSplash_PreView", fields, true, false);
                            break;
                        case Middlesplash:
                            asyncTask = new AsyncRequestTask("MiddleSplash_PreView", fields, true, false);
                            break;
                        default:
                            return;
                    }
                    // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks. On
                    // API 11 and later, plain execute() runs tasks one at a time. Below API 11,
                    // executeOnExecutor does not exist, so execute() is the only option there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        asyncTask.execute();
                    }

                } catch (Exception ex) {
                    AppUtils.logError(" ", ex);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * First decides whether the click is tracked online. If it is and the device is connected, it
     * sends the click now. If it is online but the device is disconnected, or if it is tracked
     * offline, it adds the click to the OfflineStore for a later flushOfflineReports. If the
     * connection state is online but neither connect nor disconnect, nothing is recorded.
     */
    public static void reportAdClick(String medType, AdConstants.AdPlacement fromPlace) {
        try {
            if (!AppConfig.reportingDisabled) {
                boolean doOnline = false;
                // Splash placements read the display mode of the splash currently selected by
                // endSplashIndex or middleSplashIndex, and only the exact string "online" makes
                // them online. Any placement not listed here keeps doOnline false and goes to the
                // offline store. For example, OfflineApplist leads straight to saveClick.
                switch (fromPlace) {
                    case Endsplash:
                        doOnline = (AppConfig.endSplashes.get(AppConfig.endSplashIndex).display
                                .equals("online"));
                        break;
                    case Middlesplash:
                        doOnline = (AppConfig.middleSplashes.get(AppConfig.middleSplashIndex).display
                                .equals("online"));
                        break;
                    case OnlineApplist:
                        doOnline = true;
                        break;
                    case OfflineApplist:
                        doOnline = false;
                        break;
                    case Applist_Direct:
                        doOnline = true;
                        break;
                    default:
                        break;
                }
                try {

                    if (doOnline) {
                        // The state is read once and compared twice, so both branches below act on
                        // the same snapshot.
                        AdConstants.ConnectStatus connectState = AppUtils.getConnectionState();
                        if (connectState == AdConstants.ConnectStatus.connect) {
                            ArrayList<String> fields = new ArrayList<String>();
                            fields.add("clk3");
                            fields.add(AppUtils.encodeForUrl(AppUtils.getStringResource(AdConstants.trackingKeyRes)));
                            fields.add(AppUtils.sanitizeForFileName(medType));
                            fields.add(AppUtils.sanitizeForFileName(fromPlace.toString()));
                            fields.add(AppConfig.reportField1);
                            fields.add(AppConfig.reportField2);
                            fields.add(AppConfig.reportField3);
                            fields.add(AppConfig.reportField4);
                            fields.add(AppConfig.reportField5);
                            fields.add(AppConfig.reportField6);
                            fields.add(AppConfig.reportField7);
                            fields.add(AppConfig.reportField8);
                            fields.add(AppConfig.reportField9);
                            fields.add(AppConfig.reportField10);
                            fields.add(AppConfig.reportField11);
                            fields.add(AppConfig.reportField12);
                            fields.add(AppConfig.reportField13);
                            fields.add(AppConfig.reportField14);
                            try {
                                AsyncRequestTask asyncTask = null;

                                // Click requests pass true for both flags, while the view requests
                                // in this class pass true and false.
                                switch (fromPlace) {
                                    case Endsplash:
                                        asyncTask = new AsyncRequestTask("EndSplash_click", fields, true, true);
                                        break;
                                    case Middlesplash:
                                        asyncTask = new AsyncRequestTask("MiddleSplash_click", fields, true, true);
                                        break;
                                    case OnlineApplist:
                                        asyncTask = new AsyncRequestTask("applist_click", fields, true, true);
                                        break;
                                    case Applist_Direct:
                                        asyncTask = new AsyncRequestTask("directapplist_click", fields, true, true);
                                        break;
                                    default:
                                        return;
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    asyncTask.execute();
                                }
                            } catch (Exception ex) {
                                AppUtils.logError(" ", ex);
                            }
                        } else if (connectState == AdConstants.ConnectStatus.disconnect) {
                            // The placement is stored under its toString name. flushOfflineReports
                            // later sends that name back as the placement field.
                            new OfflineStore().saveClick(medType, fromPlace.toString());
                        }
                    } else {
                        // An offline placement is always stored, whatever the connection state,
                        // and is only sent later as part of a count.
                        OfflineStore store = new OfflineStore();
                        store.saveClick(medType, fromPlace.toString());
                    }
                } catch (Exception ex) {
                    AppUtils.logError(" ", ex);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Mirrors reportAdClick but for views. It uses a different tag and request names and calls
     * saveView. Applist_Direct has no case here, so its views are always stored offline rather
     * than sent directly.
     */
    public static void reportAdView(String medType, AdConstants.AdPlacement fromPlace) {
        try {
            if (!AppConfig.reportingDisabled) {
                boolean doOnline = false;
                // For example, an Endsplash whose current entry has display "offline" gives
                // doOnline false, and the view goes to saveView without the connection being
                // checked.
                switch (fromPlace) {
                    case Endsplash:
                        doOnline = AppConfig.endSplashes.get(AppConfig.endSplashIndex).display
                                .equals("online");
                        break;
                    case Middlesplash:
                        doOnline = AppConfig.middleSplashes.get(AppConfig.middleSplashIndex).display
                                .equals("online");
                        break;
                    case OnlineApplist:
                        doOnline = true;
                        break;
                    case OfflineApplist:
                        doOnline = false;
                        break;
                    default:
                        break;
                }
                try {

                    if (doOnline) {
                        AdConstants.ConnectStatus connectState = AppUtils.getConnectionState();
                        // Only this branch builds the field list. The disconnect branch below
                        // stores just the media type and placement name.
                        if (connectState == AdConstants.ConnectStatus.connect) {
                            ArrayList<String> fields = new ArrayList<String>();
                            fields.add("viw3");
                            fields.add(AppUtils.encodeForUrl(AppUtils.getStringResource(AdConstants.trackingKeyRes)));
                            fields.add(AppUtils.sanitizeForFileName(medType));
                            fields.add(AppUtils.sanitizeForFileName(fromPlace.toString()));
                            fields.add(AppConfig.reportField1);
                            fields.add(AppConfig.reportField2);
                            fields.add(AppConfig.reportField3);
                            fields.add(AppConfig.reportField4);
                            fields.add(AppConfig.reportField5);
                            fields.add(AppConfig.reportField6);
                            fields.add(AppConfig.reportField7);
                            fields.add(AppConfig.reportField8);
                            fields.add(AppConfig.reportField9);
                            fields.add(AppConfig.reportField10);
                            fields.add(AppConfig.reportField11);
                            fields.add(AppConfig.reportField12);
                            fields.add(AppConfig.reportField13);
                            fields.add(AppConfig.reportField14);
                            try {
                                AsyncRequestTask asyncTask = null;

                                switch (fromPlace) {
                                    case Endsplash:
                                        asyncTask = new AsyncRequestTask("EndSplash_view", fields, true, false);
                                        break;
                                    case Middlesplash:
                                        asyncTask = new AsyncRequestTask("MiddleSplash_view", fields, true, false);
                                        break;
                                    case OnlineApplist:
                                        asyncTask = new AsyncRequestTask("applist_view", fields, true, false);
                                        break;
                                    default:
                                        return;
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    asyncTask.execute();
                                }
                            } catch (Exception ex) {
                                AppUtils.logError(" ", ex);
                            }
                        } else if (connectState == AdConstants.ConnectStatus.disconnect) {
                            // Here the device is disconnected although the placement is tracked
                            // online, so the view is kept for a later flush instead of being lost.
                            new OfflineStore().saveView(medType, fromPlace.toString());
                        }
                    } else {
                        OfflineStore store = new OfflineStore();
                        store.saveView(medType, fromPlace.toString());
                    }
                } catch (Exception ex) {
                    AppUtils.logError(" ", ex);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Sends a single-field request carrying the raw app name, unsanitized, with both flags false.
     * It is sent only when reporting is enabled, the name is non-empty and the device is
     * connected, and nothing is stored offline. A null appName throws at equals, and the outer
     * catch ends the call with nothing sent.
     */
    public static void reportExchangeClick(String appName) {
        try {
            if (!AppConfig.reportingDisabled && !appName.equals("")) {
                try {

                    if (AppUtils.getConnectionState() == AdConstants.ConnectStatus.connect) {
                        ArrayList<String> fields = new ArrayList<String>();
                        fields.add(appName);
                        try {

                            AsyncRequestTask asyncTask = new AsyncRequestTask("Click_View_Exchange_Report", fields, false, false);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                asyncTask.execute();
                            }
                        } catch (Exception ex) {
                            AppUtils.logError(" ", ex);
                        }
                    }
                } catch (Exception ex) {
                    AppUtils.logError(" ", ex);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * This method has no try block. An eventName that matches no AdPlacement constant makes
     * valueOf throw IllegalArgumentException to the caller, and a null state throws
     * NullPointerException. It checks reportingDisabled here, and reportEvent checks it again.
     */
    public static void reportEventByName(String appName, String eventName, InstallState state) {
        if (!AppConfig.reportingDisabled)
            reportEvent(appName, AdConstants.AdPlacement.valueOf(eventName), state.toString());
    }

    /**
     * Unlike the ad reports, this list carries the client id as given, unsanitized, followed by
     * the app name, placement, state, the package name and the version name and code. It carries
     * none of the reportField values. Events are sent only while connected and are never stored
     * offline.
     */
    public static void reportEvent(String appName, AdConstants.AdPlacement placement, String state) {
        try {
            if (!AppConfig.reportingDisabled) {
                if (AppUtils.getConnectionState() == AdConstants.ConnectStatus.connect) {
                    ArrayList<String> fields = new ArrayList<String>();
                    fields.add("evt3");
                    fields.add(AppUtils.encodeForUrl(AppUtils.getStringResource(AdConstants.trackingKeyRes)));
                    fields.add(AppConfig.clientId);
                    fields.add(AppUtils.sanitizeForFileName(appName));
                    fields.add(AppUtils.sanitizeForFileName(placement.toString()));
                    fields.add(AppUtils.sanitizeForFileName(state));
                    fields.add(AppUtils.sanitizeForFileName(AppConfig.appContext.getPackageName()));
                    fields.add(AppUtils.sanitizeForFileName(AppConfig.appVersionName));
                    fields.add(AppUtils.sanitizeForFileName(AppConfig.appVersionCode));
                    try {

                        // Both flags are false here, as in reportExchangeClick and reportLog.
                        AsyncRequestTask asyncTask = new AsyncRequestTask("Event_Type", fields, false, false);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            asyncTask.execute();
                        }
                    } catch (Exception ex) {
                        AppUtils.logError(" ", ex);
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Negative durations are ignored. For a duration of zero or more, the current banner's
     * trackingMode decides the path: "online" sends the event when connected and stores it when
     * disconnected, "offline" always stores it, and any other mode records nothing.
     */
    public static void reportBannerView(String medType, long duration) {
        try {
            if (!AppConfig.reportingDisabled) {
                try {
                    AppUtils.logDebug("coolBanner_reporter ", medType + " " + duration);
                    AppUtils.logDebug("myseq", "_______________________");
                    if (duration >= 0) {
                        // The banner entry is looked up again for the offline comparison below. A
                        // change to currentBannerId or bannerSettings between the two lookups can
                        // therefore send the two checks to different entries.
                        if (AppConfig.bannerSettings.get(AppConfig.currentBannerId).trackingMode
                                .equals("online")) {
                            AdConstants.ConnectStatus connectState = AppUtils.getConnectionState();
                            if (connectState == AdConstants.ConnectStatus.connect) {
                                // The duration is added as the fifth field, so every reportField
                                // here sits one index later than in the splash and applist lists.
                                // For example, a duration of 1500 becomes "1500" before
                                // sanitizing.
                                ArrayList<String> fields = new ArrayList<String>();
                                fields.add("viwb3");
                                fields.add(AppUtils.encodeForUrl(AppUtils.getStringResource(AdConstants.trackingKeyRes)));
                                fields.add(AppUtils.sanitizeForFileName(medType));
                                fields.add(AppUtils.sanitizeForFileName(AdConstants.AdPlacement.banner.toString()));
                                fields.add(AppUtils.sanitizeForFileName(duration+""));
                                fields.add(AppConfig.reportField1);
                                fields.add(AppConfig.reportField2);
                                fields.add(AppConfig.reportField3);
                                fields.add(AppConfig.reportField4);
                                fields.add(AppConfig.reportField5);
                                fields.add(AppConfig.reportField6);
                                fields.add(AppConfig.reportField7);
                                fields.add(AppConfig.reportField8);
                                fields.add(AppConfig.reportField9);
                                fields.add(AppConfig.reportField10);
                                fields.add(AppConfig.reportField11);
                                fields.add(AppConfig.reportField12);
                                fields.add(AppConfig.reportField13);
                                fields.add(AppConfig.reportField14);
                                try {
                                    AppUtils.logDebug("Send_to_Server_Async", "reporter");
                                    AsyncRequestTask asyncTask = new AsyncRequestTask("banner_view", fields, true, false);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        asyncTask.execute();
                                    }
                                } catch (Exception ex) {
                                    AppUtils.logError(" ", ex);
                                }
                            } else if (connectState == AdConstants.ConnectStatus.disconnect) {
                                // The offline store gets no duration, only one more banner view
                                // under the banner placement name.
                                new OfflineStore().saveView(medType, AdConstants.AdPlacement.banner.toString());
                            }
                        } else if (AppConfig.bannerSettings.get(AppConfig.currentBannerId).trackingMode
                                .equals("offline")) {
                            OfflineStore store = new OfflineStore();
                            store.saveView(medType, AdConstants.AdPlacement.banner.toString());
                        }
                    }
                } catch (Exception ex) {
                    AppUtils.logError(" ", ex);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Follows the same online/offline choice as reportBannerView, with no duration gate. The click
     * is sent with the same leading tag as reportAdClick, with the placement fixed to the banner
     * name and both flags true.
     */
    public static void reportBannerClick(String medType) {
        try {
            if (!AppConfig.reportingDisabled) {

                try {
                    AppUtils.logDebug("myseq", "reporter " + medType + " click");
                    if (AppConfig.bannerSettings.get(AppConfig.currentBannerId).trackingMode
                            .equals("online")) {
                        AdConstants.ConnectStatus connectState = AppUtils.getConnectionState();
                        // When the device is connected, the click is sent at once and not added to
                        // the offline store.
                        if (connectState == AdConstants.ConnectStatus.connect) {
                            ArrayList<String> fields = new ArrayList<String>();
                            fields.add("clk3");
                            fields.add(AppUtils.encodeForUrl(AppUtils.getStringResource(AdConstants.trackingKeyRes)));
                            fields.add(AppUtils.sanitizeForFileName(medType));
                            fields.add(AppUtils.sanitizeForFileName(AdConstants.AdPlacement.banner.toString()));
                            fields.add(AppConfig.reportField1);
                            fields.add(AppConfig.reportField2);
                            fields.add(AppConfig.reportField3);
                            fields.add(AppConfig.reportField4);
                            fields.add(AppConfig.reportField5);
                            fields.add(AppConfig.reportField6);
                            fields.add(AppConfig.reportField7);
                            fields.add(AppConfig.reportField8);
                            fields.add(AppConfig.reportField9);
                            fields.add(AppConfig.reportField10);
                            fields.add(AppConfig.reportField11);
                            fields.add(AppConfig.reportField12);
                            fields.add(AppConfig.reportField13);
                            fields.add(AppConfig.reportField14);
                            try {
                                AppUtils.logDebug("Send_to_Server_Async", "reporter");
                                AsyncRequestTask asyncTask = new AsyncRequestTask("banner_click", fields, true, true);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    asyncTask.execute();
                                }
                            } catch (Exception ex) {
                                AppUtils.logError(" ", ex);
                            }
                        } else if (connectState == AdConstants.ConnectStatus.disconnect) {
                            // A disconnected device keeps the click so that flushOfflineReports
                            // can send it as part of a click count.
                            new OfflineStore().saveClick(medType, AdConstants.AdPlacement.banner.toString());
                        }
                    } else if (AppConfig.bannerSettings.get(AppConfig.currentBannerId).trackingMode
                            .equals("offline")) {
                        OfflineStore store = new OfflineStore();
                        store.saveClick(medType, AdConstants.AdPlacement.banner.toString());
                    }
                } catch (Exception ex) {
                    AppUtils.logError(" ", ex);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Filters log messages by comparing the configured AppConfig.reportLogLevel, matched against
     * each ErrorLevel constant's toString, with the message level given as a literal name. Each
     * configured level passes its own level and everything listed above it. For example, with
     * "medium" configured, a "low" message is dropped and a "high" message passes. A "critical"
     * setting passes only "critical", and "none" or an unrecognised setting passes nothing.
     */
    private static boolean shouldReport(String level) {
        boolean shouldReport = false;
        // When the setting is "none", every level is skipped and the method returns false.
        if (!AppConfig.reportLogLevel.equals("none")) {
            if (AppConfig.reportLogLevel.equals(AdConstants.ErrorLevel.verylow.toString())) {
                shouldReport = true;
            } else if (AppConfig.reportLogLevel.equals(AdConstants.ErrorLevel.low.toString())) {
                if (!(level.equals("verylow"))) {
                    shouldReport = true;
                }
            } else if (AppConfig.reportLogLevel.equals(AdConstants.ErrorLevel.medium.toString())) {
                if (!(level.equals("verylow") || level.equals("low"))) {
                    shouldReport = true;
                }
            } else if (AppConfig.reportLogLevel.equals(AdConstants.ErrorLevel.high.toString())) {
                // With "high" configured, any level other than the three lower names passes,
                // including names that are not in the chain at all.
                if (!(level.equals("verylow")
                        || level.equals("low")
                        || level.equals("medium"))) {
                    shouldReport = true;
                }
            } else if (AppConfig.reportLogLevel.equals(AdConstants.ErrorLevel.critical.toString())) {
                if (level.equals("critical")) {
                    shouldReport = true;
                }
            }
        }

        return shouldReport;
    }

    /**
     * Sends a log record when reporting is enabled, either forceToReport is true or the level
     * passes shouldReport, and the device is connected. Nothing is stored offline, so logs
     * produced while disconnected are dropped.
     */
    public static void reportLog(String message, AdConstants.ErrorLevel currentErrorLevel, String file, String line, String adPlace, Boolean forceToReport){
        try {
            if (!AppConfig.reportingDisabled) {
                // forceToReport is a Boolean that is unboxed here. A null value throws
                // NullPointerException, and the outer catch ends the call silently.
                if (forceToReport || shouldReport(currentErrorLevel.toString())) {

                    if (AppUtils.getConnectionState() == AdConstants.ConnectStatus.connect) {
                        ArrayList<String> fields = new ArrayList<String>();
                        fields.add("log3");
                        fields.add(AppUtils.encodeForUrl(AppUtils.getStringResource(AdConstants.trackingKeyRes)));
                        fields.add(AppConfig.clientId);
                        fields.add(AppUtils.sanitizeForFileName(message));
                        fields.add(AppUtils.sanitizeForFileName(currentErrorLevel.toString()));
                        // The file and line are joined before sanitizing. For example, "Main.java"
                        // and "42" become "Main.java,42" and take up one field.
                        fields.add(AppUtils.sanitizeForFileName(file + "," + line));
                        fields.add(AppUtils.sanitizeForFileName(AppConfig.appContext.getPackageName()));
                        fields.add(AppUtils.sanitizeForFileName(AppConfig.appVersionName));
                        fields.add(AppUtils.sanitizeForFileName(AppConfig.appVersionCode));
                        // Unlike the other lists, this one also carries the SDK version and the ad
                        // place, after the app version fields.
                        fields.add(AppUtils.sanitizeForFileName(AdConstants.sdkVersion));
                        fields.add(AppUtils.sanitizeForFileName(adPlace));

                        try {
                            AsyncRequestTask asyncTask = new AsyncRequestTask("Log_Type", fields, false, false);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                asyncTask.execute();
                            }
                        } catch (Exception ex) {
                            AppUtils.logError(" ", ex);
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
    }
    /**
     * Drains the OfflineStore one record at a time until nextRecordId returns -1. For each record
     * it sends one aggregate view request and one aggregate click request for whichever counts are
     * positive, then resets the view count and marks the record reported before asking for the
     * next id. It does not check the connection state, so it runs whenever reporting is enabled.
     */
    public static void flushOfflineReports() {
        try {
            try {
                if (!AppConfig.reportingDisabled) {
                    OfflineStore store = new OfflineStore();
                    // The loop ends only when the store returns -1 for the next id.
                    int nextId = store.nextRecordId();
                    while (nextId != -1) {
                        String medType = store.getBannerName(nextId);
                        String placeType = store.getBannerType(nextId);

                        // Empty names are replaced with the literal text "null", so the request
                        // fields are never empty strings.
                        if (medType.equals(""))
                            medType = "null";
                        if (placeType.equals(""))
                            placeType = "null";
                        int count = store.getViewCount(nextId);
                        // A record with no stored views skips this request but still goes through
                        // the reset and the click step below.
                        if (count > 0) {
                            try {
                                ArrayList<String> fields = new ArrayList<String>();
                                fields.add("viwof3");
                                fields.add(AppUtils.encodeForUrl(AppUtils.getStringResource(AdConstants.trackingKeyRes)));
                                fields.add(AppUtils.sanitizeForFileName(medType));
                                fields.add(AppUtils.sanitizeForFileName(placeType));
                                // The stored count takes the fifth position, the same slot the
                                // duration takes in reportBannerView. For example, three stored
                                // views become "3".
                                fields.add(AppUtils.sanitizeForFileName(count + ""));
                                fields.add(AppConfig.reportField1);
                                fields.add(AppConfig.reportField2);
                                fields.add(AppConfig.reportField3);
                                fields.add(AppConfig.reportField4);
                                fields.add(AppConfig.reportField5);
                                fields.add(AppConfig.reportField6);
                                fields.add(AppConfig.reportField7);
                                fields.add(AppConfig.reportField8);
                                fields.add(AppConfig.reportField9);
                                fields.add(AppConfig.reportField10);
                                fields.add(AppConfig.reportField11);
                                fields.add(AppConfig.reportField12);
                                fields.add(AppConfig.reportField13);
                                fields.add(AppConfig.reportField14);
                                AsyncRequestTask asyncTaskview = new AsyncRequestTask("Offline_View_Type", fields, true, false);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    asyncTaskview.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    asyncTaskview.execute();
                                }

                            } catch (Exception ex) {
                                AppUtils.logError(" ", ex);
                            }
                        }
                        // This reset runs whether or not the view request above was started,
                        // because failures in that block are caught and only logged.
                        store.resetViewCount(nextId);

                        // The click block has no try of its own. An exception while building or
                        // starting this request leaves the loop through the outer catches before
                        // markReported runs for this record, which ends the whole flush.
                        int clickCount = store.getClickCount(nextId);
                        if (clickCount > 0) {

                            ArrayList<String> fields = new ArrayList<String>();
                            fields.add("clkof3");
                            fields.add(AppUtils.encodeForUrl(AppUtils.getStringResource(AdConstants.trackingKeyRes)));
                            fields.add(AppUtils.sanitizeForFileName(medType));
                            fields.add(AppUtils.sanitizeForFileName(placeType));
                            fields.add(AppUtils.sanitizeForFileName(clickCount + ""));
                            fields.add(AppConfig.reportField1);
                            fields.add(AppConfig.reportField2);
                            fields.add(AppConfig.reportField3);
                            fields.add(AppConfig.reportField4);
                            fields.add(AppConfig.reportField5);
                            fields.add(AppConfig.reportField6);
                            fields.add(AppConfig.reportField7);
                            fields.add(AppConfig.reportField8);
                            fields.add(AppConfig.reportField9);
                            fields.add(AppConfig.reportField10);
                            fields.add(AppConfig.reportField11);
                            fields.add(AppConfig.reportField12);
                            fields.add(AppConfig.reportField13);
                            fields.add(AppConfig.reportField14);
                            // Offline click counts are sent with the flags true and false, unlike
                            // live clicks, which use true for both.
                            AsyncRequestTask asyncTaskclick = new AsyncRequestTask("Offline_Click_Type", fields, true, false);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                asyncTaskclick.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                asyncTaskclick.execute();
                            }

                        }
                        // Marking the record and then fetching the next id is what moves the loop
                        // forward. Each record's counts are read before it is marked.
                        store.markReported(nextId);
                        nextId = store.nextRecordId();
                    }
                }
            } catch (Exception ex) {

            }
        } catch (Exception ex) {

        }
    }

    /**
     * The outcome names passed to reportEventByName. Each constant's toString is sent, after
     * sanitizing, as the state field of an event request.
     */
    public enum InstallState {
        installed,
        downloaded_not_installed,
        download_canceled_by_user,
        downloadFailed,
        alreadyInstalled,
        ImageDownloadingFailed
    }
}
