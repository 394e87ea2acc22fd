package com.prirovio.util;

import android.content.Intent;
import android.net.Uri;

import com.prirovio.config.AdConstants;
import com.prirovio.config.AppConfig;

import java.io.File;

/**
 * Follows an ad's link: downloads and installs the advertised app in the download modes, else opens the link.
 */
public class AdLauncher {

    /**
     * @param reportClick the caller has not reported the click yet
     * @param listener    told of the download, or null
     * @param versionCode the advertised app's version, -1 for any
     */
    public void launch(String url, String mode, String packageName, AdConstants.AdPlacement placement, boolean reportClick,
                       AppConfig.DownloadListener listener, int versionCode, String adId) {
        if (reportClick) {
            EventReporter.reportAdClick(adId, placement);
        }
        if (mode.equals(AdConstants.DownloadKeys.download_install.toString())
                || mode.equals(AdConstants.DownloadKeys.download_install_splash.toString())) {
            AppConfig.DownloadItem item = new AppConfig.DownloadItem();
            item.packageName = packageName;
            item.versionCode = versionCode;
            item.downloadUrl = url;
            item.iconUrl = AppUtils.getStringResource(AdConstants.serverAddressRes) + "icon/" + packageName;
            item.iconPath = new File(AppConfig.appContext.getFilesDir(), "pandora_icons/" + packageName + ".png").getAbsolutePath();
            item.title = packageName;
            item.adType = placement.toString();
            AppConfig.downloadItems.add(item);
            DownloadNotifier notifier = new DownloadNotifier(AppConfig.downloadItems.size() - 1, AppConfig.appContext);
            if (listener != null) {
                AppConfig.downloadListeners.add(listener);
                notifier.setListenerIndex(AppConfig.downloadListeners.size() - 1);
            }
            notifier.downloadAndInstall();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppConfig.appContext.startActivity(intent);
        }
    }
}
