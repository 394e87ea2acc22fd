/*
 * An ImageView banner that loads the current banner image from shared AppConfig state while it is
 * on screen, and reports how long it was seen once it goes away. parseBanner, run from the banner
 * request, stores the server's answer in AppConfig.bannerSettings and makes it the current banner.
 * Attach, detach and visibility changes all go through update(), which uses shownSince to mark a
 * viewing in progress. A tap reports a click and hands the banner's link to AdLauncher.
 */
package com.prirovio.Banner;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.prirovio.config.AdConstants;
import com.prirovio.config.AppConfig;
import com.prirovio.util.AdLauncher;
import com.prirovio.util.EventReporter;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * The SDK's banner: shows the ad server's banner while it is on screen and opens its link on a tap.
 */
public class ad extends ImageView implements View.OnClickListener {
    /**
     * Start of the current viewing in elapsedRealtime milliseconds, or 0 when the banner isn't
     * being shown.
     */
    private long shownSince;

    public ad(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /** Takes the ad server's banner answer: {"BannerId", "Image", "Link", "Tracking": online or offline}. */
    public static void parseBanner(String answer) {
        try {
            JSONObject json = new JSONObject(answer);
            AppConfig.BannerSetting banner = new AppConfig.BannerSetting();
            banner.imageUrl = json.getString("Image");
            banner.link = json.getString("Link");
            // A missing Tracking key counts as online, and the value is lowercased so that
            // "Offline" matches "offline".
            banner.trackingMode = json.optString("Tracking", "online").toLowerCase();
            AppConfig.bannerSettings.put(json.getString("BannerId"), banner);
            AppConfig.currentBannerId = json.getString("BannerId");
        } catch (Exception e) {
            // Any parse failure leaves the previous banner setting and the current id as they
            // were.
            EventReporter.reportLog(AdConstants.AdPlacement.banner.toString(), AdConstants.ErrorLevel.high, "1020", "Banner", "Banner json is not valid", false);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        update(isShown());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        update(isShown());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Runs before super, so a banner removed while visible still ends its viewing and reports
        // it.
        update(false);
        super.onDetachedFromWindow();
    }

    /** Shows the banner while it is on screen; when it leaves the screen, reports how long it was seen. */
    private void update(boolean onScreen) {
        AppConfig.BannerSetting banner = AppConfig.bannerSettings.get(AppConfig.currentBannerId);
        boolean show = banner != null && AppConfig.bannerActive && onScreen;
        // The shownSince checks make repeated calls with the same state do nothing, so overlapping
        // attach and visibility events neither reload the image nor report twice. For example,
        // shown at 1000 ms and hidden at 4500 ms reports 3500 ms.
        if (show && shownSince == 0) {
            shownSince = SystemClock.elapsedRealtime();
            Picasso.with(getContext()).load(banner.imageUrl).into(this);
        } else if (!show && shownSince != 0) {
            EventReporter.reportBannerView(AppConfig.currentBannerId, SystemClock.elapsedRealtime() - shownSince);
            shownSince = 0;
        }
    }

    @Override
    public void onClick(View view) {
        // Without a stored setting for the current id, a tap does nothing.
        AppConfig.BannerSetting banner = AppConfig.bannerSettings.get(AppConfig.currentBannerId);
        if (banner != null) {
            EventReporter.reportBannerClick(AppConfig.currentBannerId);
            new AdLauncher().launch(banner.link, "open", "", AdConstants.AdPlacement.banner, false, null, -1, AppConfig.currentBannerId);
        }
    }
}
