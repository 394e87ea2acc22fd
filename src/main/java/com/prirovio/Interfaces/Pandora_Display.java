/*
 * An activity that shows either the online app list or a stored splash in a WebView, chosen by the
 * "activity_extera_adType" extra. For the app list, every link the page tries to follow is handed
 * to AdLauncher instead, with the link's id query parameter as the ad id. For a splash, it picks
 * the end or middle splash at the current AppConfig index and exposes SplashInterface to the page
 * as "Pandora". After each page load, it passes the page's HTML to that interface. The activity
 * records itself in AppConfig.displayActivity and the type in currentSplashType.
 */
package com.prirovio.Interfaces;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirovio.config.AdConstants;
import com.prirovio.config.AdConstants.AdPlacement;
import com.prirovio.config.AppConfig;
import com.prirovio.core.ProductInfo;
import com.prirovio.splash.SplashInterface;
import com.prirovio.util.AdLauncher;
import com.prirovio.util.AppUtils;
import com.prirovio.util.EventReporter;

/**
 * Shows a splash, or the app list, in a WebView whose page talks to the SDK through SplashInterface.
 */
public class Pandora_Display extends Activity {

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String adType = getIntent().getStringExtra("activity_extera_adType");
        AppConfig.displayActivity = this;
        AppConfig.currentSplashType = adType;
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        setContentView(web);
        // The extra is required, because equals is called on it directly.
        if (adType.equals(AdPlacement.OnlineApplist.toString())) {
            web.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true keeps the WebView from navigating, so the list page stays in
                    // place while the link is launched.
                    new AdLauncher().launch(url, "open", "", AdPlacement.OnlineApplist, true, null, -1, Uri.parse(url).getQueryParameter("id"));
                    return true;
                }
            });
            web.loadUrl(AppUtils.getStringResource(AdConstants.serverAddressRes) + "pages/applist.html");
            EventReporter.reportAdView("applist", AdPlacement.OnlineApplist);
            return;
        }
        // valueOf needs the extra to match an AdPlacement name exactly. Any placement other than
        // Endsplash uses the middle splash list.
        AdPlacement placement = AdPlacement.valueOf(adType);
        ProductInfo splash = placement == AdPlacement.Endsplash
                ? AppConfig.endSplashes.get(AppConfig.endSplashIndex)
                : AppConfig.middleSplashes.get(AppConfig.middleSplashIndex);
        web.addJavascriptInterface(new SplashInterface(this), "Pandora");
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each page finishes loading, including redirects, and sends the whole
                // document's markup to SplashInterface.processHTML.
                view.loadUrl("javascript:Pandora.processHTML(document.documentElement.outerHTML);");
            }
        });
        EventReporter.reportViewStart(splash.adId, placement);
        // An "offline" splash loads the file that ResourceCacher saved under the splash's uuid.
        // Any other display value loads the live url.
        if (splash.display.equals("offline")) {
            web.loadUrl("file://" + AppConfig.getSplashPath(splash.uuid) + ".html");
        } else {
            web.loadUrl(splash.url);
        }
    }
}
