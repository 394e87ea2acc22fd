/*
 * A service started by a download notification's delete action. For a CancelNoti request, it looks
 * up the download by the index carried in the intent, cancels it in the shared DownloadManager,
 * clears its mark and reports the cancel. Any other request just stops the service.
 */
package com.prirovio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.prirovio.config.AdConstants;
import com.prirovio.config.AppConfig;
import com.prirovio.util.AppUtils;
import com.prirovio.util.EventReporter;

/**
 * Takes the SDK's notification actions: deleting a download's notification cancels the download.
 */
public class PandoraService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && AdConstants.NotiAction.CancelNoti.toString().equals(intent.getStringExtra("PandoraServiceType"))) {
            // The index extra must be a valid position in downloadItems.
            AppConfig.DownloadItem item = AppConfig.downloadItems.get(intent.getIntExtra(AppConfig.extraItemIndex, -1));
            AppConfig.downloadManager.cancel(item.notificationId);
            AppUtils.unmarkKey(item.downloadUrl);
            EventReporter.reportEventByName(item.packageName, item.adType, EventReporter.InstallState.download_canceled_by_user);
        }
        // The service stops after each command. START_NOT_STICKY keeps it from being recreated
        // with a null intent after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
