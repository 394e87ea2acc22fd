/*
 * Connects script in the splash ad page to the app. Each JavaScript-callable method picks the end
 * or middle splash record by comparing AppConfig.currentSplashType with the Endsplash placement
 * name; any other value counts as middle. It then reads or updates the record at
 * AppConfig.endSplashIndex or AppConfig.middleSplashIndex. InitLoad fills the record from page
 * data and closes the activity unless the install requirement check passes; openIntent reports a
 * view once and a click on every call, then launches the target. The close methods report an event
 * and finish AppConfig.displayActivity. The current type and index must already be set in
 * AppConfig before the page calls in, and all methods except onPreClick catch exceptions and only
 * log them.
 */
package com.prirovio.splash;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.prirovio.config.AdConstants;
import com.prirovio.config.AppConfig;
import com.prirovio.b.parser.SplashParser;
import com.prirovio.util.AdLauncher;
import com.prirovio.util.AppUtils;
import com.prirovio.util.EventReporter;

public class SplashInterface {
    /**
     * The Context argument is accepted but not stored; the bridge keeps no state of its own.
     */
    public SplashInterface(Context context) {
    }

    /**
     * Receives the page's HTML from script. If AppUtils.lacksCloseCall is true, the splash is
     * closed at once and a high-level log with code "1024" is sent for the current record's ad id.
     */
    @JavascriptInterface
    public void processHTML(final String html) {

        try {

            AppUtils.logDebug("html ", html);

            if (AppUtils.lacksCloseCall(html)) {
                // The activity is finished before the report, so it closes even if the record
                // lookup below throws; the catch only logs.
                AppConfig.displayActivity.finish();


                // A null currentSplashType throws on this call and ends up in the catch, after the
                // activity was already finished.
                if (AppConfig.currentSplashType.equals(AdConstants.AdPlacement.Endsplash.toString())) {
                    int endIndex = AppConfig.endSplashIndex;

                    EventReporter.reportLog(
                            AdConstants.AdPlacement.Endsplash.toString(),
                            AdConstants.ErrorLevel.high,
                            "1024",
                            AppConfig.endSplashes.get(endIndex).adId,
                            "invalid end splash html page, no close function.",
                            true);

                } else {
                    int midIndex = AppConfig.middleSplashIndex;

                    EventReporter.reportLog(
                            AdConstants.AdPlacement.Middlesplash.toString(),
                            AdConstants.ErrorLevel.high,
                            "1024",
                            AppConfig.middleSplashes.get(midIndex).adId,
                            "invalid middle splash html page, no close function.",
                            true);

                }
            }

        } catch (Exception e) {
            AppUtils.logError(" ", e);
        }

    }


    /**
     * Entry 0 is the URL and entry 1 the mode; both are required. Entry 2 is an optional exchange
     * ad id and entry 3 an optional package name. For example, ["u","open"] runs with exchId and
     * packagename left as "".
     */
    @JavascriptInterface
    public void openIntent(String[] intentData) {
        String pkgurl = "";
        String mode = "";
        String exchId = "";
        String packagename = "";


        // Both required entries share one try, so a null array or one of length 1 returns silently
        // before any report or launch.
        try {
            pkgurl = intentData[0];
            mode = intentData[1];
        } catch (Exception e) {
            return;
        }

        // Each optional entry keeps its "" default when absent; later checks treat "" as not
        // given.
        try {
            exchId = intentData[2];
        } catch (Exception e) {
        }

        try {
            packagename = intentData[3];
        } catch (Exception e) {
        }

        try {

            if (AppConfig.currentSplashType.equals(AdConstants.AdPlacement.Endsplash.toString())) {
                int endIndex = AppConfig.endSplashIndex;

                // A non-empty exchange id overwrites the stored ad id first, so the view report,
                // the click report and the launch all use it.
                if (!exchId.equals(""))
                    AppConfig.endSplashes.get(endIndex).adId = exchId;

                // The viewed flag limits the view report to once per record, even if the page
                // calls openIntent repeatedly. The click report below runs on every call.
                if (!AppConfig.endSplashes.get(endIndex).viewed) {
                    AppConfig.endSplashes.get(endIndex).viewed = true;
                    EventReporter.reportAdView(AppConfig.endSplashes.get(endIndex).adId, AdConstants.AdPlacement.Endsplash);
                    // The view tracking URL is pinged only when it is non-empty, right after the
                    // view report.
                    if (!AppConfig.endSplashes.get(endIndex).viewTrackingUrl.equals(""))
                        EventReporter.reportExchangeClick(AppConfig.endSplashes.get(endIndex).viewTrackingUrl);
                }
                EventReporter.reportAdClick(AppConfig.endSplashes.get(endIndex).adId, AdConstants.AdPlacement.Endsplash);
                if (!AppConfig.endSplashes.get(endIndex).clickTrackingUrl.equals(""))
                    EventReporter.reportExchangeClick(AppConfig.endSplashes.get(endIndex).clickTrackingUrl);
                // The launch uses the ad id as it stands after the possible exchange id overwrite.
                new AdLauncher().launch(pkgurl, mode, packagename, AdConstants.AdPlacement.Endsplash, false, null, -1, AppConfig.endSplashes.get(endIndex).adId);

            } else {
                int midIndex = AppConfig.middleSplashIndex;

                if (!exchId.equals(""))
                    AppConfig.middleSplashes.get(midIndex).adId = exchId;
                if (!AppConfig.middleSplashes.get(midIndex).viewed) {
                    AppConfig.middleSplashes.get(midIndex).viewed = true;
                    EventReporter.reportAdView(AppConfig.middleSplashes.get(midIndex).adId, AdConstants.AdPlacement.Middlesplash);
                    if (!AppConfig.middleSplashes.get(midIndex).viewTrackingUrl.equals(""))
                        EventReporter.reportExchangeClick(AppConfig.middleSplashes.get(midIndex).viewTrackingUrl);
                }
                EventReporter.reportAdClick(AppConfig.middleSplashes.get(midIndex).adId, AdConstants.AdPlacement.Middlesplash);
                if (!AppConfig.middleSplashes.get(midIndex).clickTrackingUrl.equals(""))
                    EventReporter.reportExchangeClick(AppConfig.middleSplashes.get(midIndex).clickTrackingUrl);
                new AdLauncher().launch(pkgurl, mode, packagename, AdConstants.AdPlacement.Middlesplash, false, null, -1, AppConfig.middleSplashes.get(midIndex).adId);
            }

            // For the two download-and-install modes the splash stays on screen; every other mode
            // closes it after the launch.
            if (!mode.equals(AdConstants.DownloadKeys.download_install_splash.toString()) && !mode.equals(AdConstants.DownloadKeys.download_install.toString())) {
                AppConfig.displayActivity.finish();
            }

        } catch (Exception e) {
            AppUtils.logError(" ", e);
        }
    }

    /**
     * Reports a closed-by-user event unless AppConfig.eventsDisabled is set, then finishes the
     * activity. For middle splashes it then advances the index.
     */
    @JavascriptInterface
    public void closeSplash() {
        try {
            if (AppConfig.currentSplashType.equals(AdConstants.AdPlacement.Endsplash.toString())) {
                int endIndex = AppConfig.endSplashIndex;
                if (!AppConfig.eventsDisabled) {
                    EventReporter.reportEvent(AppConfig.endSplashes.get(endIndex).adId, AdConstants.AdPlacement.Endsplash, "EndSplashClosedByUser");
                }
            } else {
                int midIndex = AppConfig.middleSplashIndex;
                if (!AppConfig.eventsDisabled) {
                    EventReporter.reportEvent(AppConfig.middleSplashes.get(midIndex).adId, AdConstants.AdPlacement.Middlesplash, "MiddleSplashClosedByUser");
                }
            }
            
            AppConfig.displayActivity.finish();

            // The index moves only after the event was reported under the old index; end splashes
            // keep theirs.
            if (!AppConfig.currentSplashType.equals(AdConstants.AdPlacement.Endsplash.toString())) {
                SplashParser.nextMiddleIndex(true);
            }

        } catch (Exception e) {
            AppUtils.logError(" ", e);
        }
    }

    /**
     * Entry 0 is the ad id, kept only when non-empty; entry 1 is not read. Entries 2 to 5 are the
     * view URL, click URL, target package and target version. If entry 0 is missing, the outer
     * catch takes over and the activity is not finished.
     */
    @JavascriptInterface
    public void InitLoad(String[] splashdata) {
        try {

            if (AppConfig.currentSplashType.equals(AdConstants.AdPlacement.Endsplash.toString())) {
                int endIndex = AppConfig.endSplashIndex;

                if (!splashdata[0].equals(""))
                    AppConfig.endSplashes.get(endIndex).adId = splashdata[0];

                // Each of entries 2 to 5 has its own try, so a short array leaves the record's
                // earlier values in place instead of failing.
                try {
                    AppConfig.endSplashes.get(endIndex).viewTrackingUrl = splashdata[2];
                } catch (Exception e) {
                }
                try {
                    AppConfig.endSplashes.get(endIndex).clickTrackingUrl = splashdata[3];
                } catch (Exception e) {
                }
                try {
                    AppConfig.endSplashes.get(endIndex).targetPackage = splashdata[4];
                } catch (Exception e) {
                }
                try {
                    AppConfig.endSplashes.get(endIndex).targetVersion = splashdata[5];
                } catch (Exception e) {
                }

                // When the install requirement is met the method returns and the splash stays
                // open; otherwise control falls through to finish the activity.
                if (AppUtils.isInstallRequirementMet(AppConfig.endSplashes.get(endIndex)))
                    return;

            } else {
                int midIndex = AppConfig.middleSplashIndex;

                if (!splashdata[0].equals(""))
                    AppConfig.middleSplashes.get(midIndex).adId = splashdata[0];

                try {
                    AppConfig.middleSplashes.get(midIndex).viewTrackingUrl = splashdata[2];
                } catch (Exception e) {
                }
                try {
                    AppConfig.middleSplashes.get(midIndex).clickTrackingUrl = splashdata[3];
                } catch (Exception e) {
                }
                try {
                    AppConfig.middleSplashes.get(midIndex).targetPackage = splashdata[4];
                } catch (Exception e) {
                }
                try {
                    AppConfig.middleSplashes.get(midIndex).targetVersion = splashdata[5];
                } catch (Exception e) {
                }

                if (AppUtils.isInstallRequirementMet(AppConfig.middleSplashes.get(midIndex)))
                    return;
            }

            // Reached only when the requirement check is false; an exception before this line
            // leaves the splash showing.
            AppConfig.displayActivity.finish();

        } catch (Exception e) {
            AppUtils.logError(" ", e);
        }
    }

    /**
     * Reports "First Click" for the current record unless events are disabled. It has no
     * try/catch, so a bad index or null type surfaces to the bridge caller.
     */
    @JavascriptInterface
    public void onPreClick() {
        if (AppConfig.currentSplashType.equals(AdConstants.AdPlacement.Endsplash.toString())) {
            int endIndex = AppConfig.endSplashIndex;

            if (!AppConfig.eventsDisabled)
                EventReporter.reportEvent(AppConfig.endSplashes.get(endIndex).adId, AdConstants.AdPlacement.Endsplash, "First Click");

        } else {
            int midIndex = AppConfig.middleSplashIndex;

            if (!AppConfig.eventsDisabled)
                EventReporter.reportEvent(AppConfig.middleSplashes.get(midIndex).adId, AdConstants.AdPlacement.Middlesplash, "First Click");

        }
    }

    /**
     * Both banner flags are cleared and the activity is finished before the report, so the close
     * holds even if reporting fails. Unlike closeSplash, the middle index is not advanced.
     */
    @JavascriptInterface
    public void closeBanner() {
        try {
            AppConfig.bannerVisible = false;
            AppConfig.bannerActive = false;
            AppConfig.displayActivity.finish();
            if (AppConfig.currentSplashType.equals(AdConstants.AdPlacement.Endsplash.toString())) {
                int endIndex = AppConfig.endSplashIndex;
                if (!AppConfig.eventsDisabled) {
                    EventReporter.reportEvent(AppConfig.endSplashes.get(endIndex).adId, AdConstants.AdPlacement.Endsplash, "SplashKilledByUser");
                }
            } else {
                int midIndex = AppConfig.middleSplashIndex;
                if (!AppConfig.eventsDisabled) {
                    EventReporter.reportEvent(AppConfig.middleSplashes.get(midIndex).adId, AdConstants.AdPlacement.Middlesplash, "SplashKilledByUser");
                }
            }
            

        } catch (Exception e) {
            AppUtils.logError(" ", e);
        }
    }
}
