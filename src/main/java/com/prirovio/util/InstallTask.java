/*
 * Checks off the main thread whether the apk of one entry in AppConfig.downloadItems has any
 * bytes. Back on the main thread it either tells the listener and the event report of a failed
 * download, or starts the system installer on that file and reports it as downloaded but not
 * installed. Both indexes point into the shared AppConfig lists, so those entries must stay in
 * place while the task runs.
 */
package com.prirovio.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.prirovio.config.AppConfig;

import java.io.File;

/**
 * Hands a downloaded app to the system's installer and reports the download's state.
 */
public class InstallTask extends AsyncTask<Object, Void, Boolean> {
    private final Context context;
    private final int itemIndex;
    private final int listenerIndex;

    public InstallTask(Context context, int itemIndex, int listenerIndex) {
        this.context = context;
        this.itemIndex = itemIndex;
        this.listenerIndex = listenerIndex;
    }

    private File apk() {
        AppConfig.DownloadItem item = AppConfig.downloadItems.get(itemIndex);
        return new File(AppConfig.getApkPath(item.packageName, item.versionCode));
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        // File.length is 0 for a missing file, so a missing apk and an empty one both count as not
        // downloaded.
        return apk().length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        AppConfig.DownloadItem item = AppConfig.downloadItems.get(itemIndex);
        if (!downloaded) {
            // -1 means no listener was registered for this download.
            if (listenerIndex != -1)
                AppConfig.downloadListeners.get(listenerIndex).onDownloadFailed();
            EventReporter.reportEventByName(item.packageName, item.adType, EventReporter.InstallState.downloadFailed);
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(apk()), "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(install);
        EventReporter.reportEventByName(item.packageName, item.adType, EventReporter.InstallState.downloaded_not_installed);
    }
}
