/*
 * Downloads and installs the app described by AppConfig.downloadItems at itemIndex, showing a
 * progress notification. downloadAndInstall launches the app if it is already installed and stops
 * if there is no room. Otherwise it loads the icon through Picasso on the main thread. The icon
 * callback saves the icon, then either starts InstallTask for an APK already on disk or queues a
 * DownloadRequest and prepares the notification. DownloadProgressCallback then updates the
 * notification on start, progress, success or failure and starts InstallTask on success, while an
 * optional listener in AppConfig.downloadListeners hears of start, completion and failure.
 */
package com.prirovio.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.Priority;
import com.prirovio.PandoraService;
import com.prirovio.config.AdConstants;
import com.prirovio.config.AppConfig;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/**
 * Downloader
 */

public class DownloadNotifier {
    /**
     * Set up in onBitmapLoaded before a download is queued, then read by DownloadProgressCallback
     * on every update.
     */
    RemoteViews remoteViews;
    Context context;
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    /**
     * Index into AppConfig.downloadItems; every item field is read through it at the moment of
     * use, not copied.
     */
    int itemIndex;
    int listenerIndex = -1; // index of the download listener, -1 for none.
    /**
     * Copied from the download id in onStart and reused as the notification id.
     */
    int notificationId;

    /**
     * Resource ids are looked up by name at runtime with getIdentifier, which returns 0 when a
     * name is not found.
     */
    int layoutId;
    int imageViewId;
    int titleViewId;
    int messageViewId;
    int progressViewId;
    // Picasso keeps its targets weakly: each icon target is held here until Picasso calls it back
    static final HashSet<Target> iconTargets = new HashSet<Target>();

    /**
     * Only stores the index and context; nothing starts until downloadAndInstall is called.
     */
    public DownloadNotifier(int index, Context context) {
        this.context = context;
        this.itemIndex = index;
    }

    public void downloadAndInstall() {
        // The installed check uses the package name, version code and version name; when it
        // passes, the else branch opens the app instead of downloading.
        if (!AppUtils.isPackageInstalled(AppConfig.downloadItems.get(itemIndex).packageName, AppConfig.downloadItems.get(itemIndex).versionCode, AppConfig.downloadItems.get(itemIndex).versionName, context)) {
            // fetch loads the icon into Picasso's cache ahead of the into() call posted below.
            Picasso.with(context).load(AppConfig.downloadItems.get(itemIndex).iconUrl).fetch();
            // With no room, only a "Not enough space" event is sent; the listener is not told.
            if (!AppUtils.hasRoomForDownload(AppConfig.downloadItems.get(itemIndex).downloadUrl)) {
                EventReporter.reportEvent(AppConfig.downloadItems.get(itemIndex).packageName, AdConstants.AdPlacement.valueOf(AppConfig.downloadItems.get(itemIndex).adType), "Not enough space");
            } else {

                final Target iconTarget = new Target() {
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // The target is released first, so it is dropped from the set whether or
                        // not saving the icon succeeds.
                        iconTargets.remove(this);
                        File f = new File(AppConfig.downloadItems.get(itemIndex).iconPath);
                        try {
                            // Creates the icon folder if needed and writes the bitmap as PNG; PNG
                            // is lossless, so the quality value 100 has no effect.
                            f.getParentFile().mkdirs();
                            f.createNewFile();
                            FileOutputStream fileOS = new FileOutputStream(f);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOS);
                            fileOS.close();

                            try {

                                // An APK already stored at the path for this package and version
                                // code is installed straight away, and the listener hears of
                                // completion without any download.
                                if (AppUtils.fileExists(AppConfig.getApkPath(AppConfig.downloadItems.get(itemIndex).packageName, AppConfig.downloadItems.get(itemIndex).versionCode))) {

                                    InstallTask installTask = new InstallTask(context, itemIndex, listenerIndex);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                        installTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    else
                                        installTask.execute();


                                    AppUtils.unmarkKey(AppConfig.downloadItems.get(itemIndex).downloadUrl);
                                    if (listenerIndex != -1)
                                        AppConfig.downloadListeners.get(listenerIndex).onDownloadComplete();

                                } else {
                                    try {

                                        // The request retries AppConfig.downloadRetryTime times at
                                        // 2-second intervals, reports progress every 2 seconds,
                                        // and writes to the same APK path checked above.
                                        DownloadRequest downloadRequest = new DownloadRequest.Builder().
                                                url(AppConfig.downloadItems.get(itemIndex).downloadUrl).
                                                retryTime(AppConfig.downloadRetryTime).
                                                downloadCallback(new DownloadProgressCallback()).
                                                retryInterval(2, TimeUnit.SECONDS).
                                                progressInterval(2, TimeUnit.SECONDS).
                                                destinationFilePath(AppConfig.getApkPath(AppConfig.downloadItems.get(itemIndex).packageName, AppConfig.downloadItems.get(itemIndex).versionCode)).
                                                priority(Priority.NORMAL).
                                                build();
                                        // When markKeyOnce returns true, the request is discarded
                                        // and the method returns before any notification setup or
                                        // toast.
                                        if (AppUtils.markKeyOnce(AppConfig.downloadItems.get(itemIndex).downloadUrl)) {
                                            return;
                                        }
                                        AppConfig.downloadManager.add(downloadRequest);
                                    } catch (Exception e) {
                                        // Failing to build or queue the request is only reported;
                                        // the notification setup and toast below still run.
                                        EventReporter.reportLog(
                                                AppConfig.downloadItems.get(itemIndex).adType,
                                                AdConstants.ErrorLevel.high,
                                                "1018",
                                                "DownloadInstall",
                                                "something is wrong in downloading apk",
                                                false);
                                    }

                                    // These fields are the ones DownloadProgressCallback reads
                                    // when it updates the notification.
                                    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                    layoutId = context.getResources().getIdentifier("progress_noti", "layout", context.getPackageName());
                                    imageViewId = context.getResources().getIdentifier("noti_image", "id", context.getPackageName());
                                    titleViewId = context.getResources().getIdentifier("noti_title", "id", context.getPackageName());
                                    messageViewId = context.getResources().getIdentifier("noti_message", "id", context.getPackageName());
                                    progressViewId = context.getResources().getIdentifier("download_progress", "id", context.getPackageName());

                                    remoteViews = new RemoteViews(context.getPackageName(), layoutId);

                                    remoteViews.setImageViewBitmap(imageViewId, bitmap);
                                    remoteViews.setTextViewText(titleViewId, AppConfig.downloadItems.get(itemIndex).title);
                                    remoteViews.setTextViewText(messageViewId, "به زودی دانلود آغاز می شود");
                                    // The bar starts at 0 of 100, and the message is the text
                                    // shown before the download begins.
                                    remoteViews.setProgressBar(progressViewId, 100, 0, false);

                                    Intent cancelIntent = new Intent(context, PandoraService.class);
                                    cancelIntent.putExtra("PandoraServiceType", AdConstants.NotiAction.CancelNoti.toString());
                                    cancelIntent.putExtra(AppConfig.extraItemIndex, itemIndex);
                                    // Using itemIndex as the request code keeps each item's cancel
                                    // intent separate. FLAG_CANCEL_CURRENT replaces an earlier one
                                    // with the same code, and dismissing the notification sends
                                    // CancelNoti with the item index to PandoraService.
                                    PendingIntent cancelPendingIntent = PendingIntent.getService(context, itemIndex, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                                    notificationBuilder = new NotificationCompat.Builder(AppConfig.appContext);

                                    // Auto-cancel removes the notification when it is tapped; it
                                    // is first posted in onStart, not here.
                                    notificationBuilder.setContent(remoteViews)
                                            .setSmallIcon(getSmallIconResId())
                                            .setDeleteIntent(cancelPendingIntent)
                                            .setAutoCancel(true);

                                    Toast.makeText(AppConfig.appContext, "دانلود به زودی آغاز می شود", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                AppUtils.logError(" ", e);
                            }

                        } catch (Exception e) {
                            AppUtils.logError(" ", e);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        iconTargets.remove(this);
                        if (listenerIndex != -1)
                            AppConfig.downloadListeners.get(listenerIndex).onDownloadFailed();
                        EventReporter.reportLog(
                                AppConfig.downloadItems.get(itemIndex).adType,
                                AdConstants.ErrorLevel.high,
                                "1018",
                                "DownloadInstall",
                                "picasso failed to download image.",
                                false);
                    }
                };

                // Picasso requires into() to be called on the main thread, so the load is posted
                // to the main looper.
                Handler uiHandler = new Handler(AppConfig.appContext.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Adding the target before loading keeps a strong reference until one
                            // of its callbacks removes it.
                            iconTargets.add(iconTarget);
                            Picasso.with(context).load(AppConfig.downloadItems.get(itemIndex).iconUrl).into(iconTarget);
                        } catch (Exception e) {
                            AppUtils.logError(" ", e);
                        }
                    }
                });

            }
        } else {
            try {

                // The already-installed event is sent only for a non-empty package name.
                if (!AppConfig.downloadItems.get(itemIndex).packageName.equals(""))
                    EventReporter.reportEventByName(AppConfig.downloadItems.get(itemIndex).packageName, AppConfig.downloadItems.get(itemIndex).adType, EventReporter.InstallState.alreadyInstalled);

                PackageManager pm = context.getPackageManager();
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity; the resulting failure is caught and logged.
                Intent startApp = pm.getLaunchIntentForPackage(AppConfig.downloadItems.get(itemIndex).packageName);
                context.startActivity(startApp);
            } catch (Exception e) {
                AppUtils.logError(" ", e);
            }

        }
    }

    /**
     * Must be set before downloadAndInstall to take effect, since the callbacks read it when they
     * fire; -1 means no listener.
     */
    public void setListenerIndex(int index) {
        listenerIndex = index;
    }

    /**
     * Builds the drawable name from the item's icon type, so an iconType of 2 gives
     * "noti_icons_2". A missing name yields 0, and -1 is returned only if the lookup throws.
     */
    public int getSmallIconResId() {
        int smallIconResId = -1;

        try {
            smallIconResId = context.getResources().getIdentifier("noti_icons_" + AppConfig.downloadItems.get(itemIndex).iconType, "drawable", context.getPackageName());
        } catch (Exception e) {
            AppUtils.logError(" ", e);
        }

        return smallIconResId;
    }

    /**
     * An inner class, so it shares the outer object's notification fields and item index.
     */
    class DownloadProgressCallback extends DownloadCallback {
        /**
         * Only increases, so repeated or lower progress values never redraw the notification.
         */
        long lastPercent = 0;

        public DownloadProgressCallback() {
        }

        @Override
        public void onStart(int downloadId, long totalBytes) {
            if (listenerIndex != -1)
                AppConfig.downloadListeners.get(listenerIndex).onDownloadStart();

            // The download id becomes the notification id and is also stored on the download item.
            notificationId = downloadId;
            AppConfig.downloadItems.get(itemIndex).notificationId = notificationId;
            remoteViews.setProgressBar(progressViewId, 100, 0, false);
            // This is the first time the notification is posted.
            notificationManager.notify(notificationId, notificationBuilder.build());
            lastPercent = 0;
        }

        @Override
        public void onSuccess(int downloadId, String filename) {

            // broadcast if listener is not -1.
            if (listenerIndex != -1)
                AppConfig.downloadListeners.get(listenerIndex).onDownloadComplete();

            // Shows the completed state, then cancels the notification right after the final
            // notify; the install task and URL unmark follow.
            AppConfig.downloadItems.get(itemIndex).notificationId = notificationId;
            remoteViews.setTextViewText(messageViewId, "دانلود کامل شد");
            remoteViews.setProgressBar(progressViewId, 0, 0, false);
            notificationManager.notify(notificationId, notificationBuilder.build());
            notificationManager.cancel(notificationId);

            InstallTask installTask = new InstallTask(context, itemIndex, listenerIndex);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                installTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                installTask.execute();

            AppUtils.unmarkKey(AppConfig.downloadItems.get(itemIndex).downloadUrl);
        }

        @Override
        public void onFailure(int downloadId, int statusCode, String errMsg) {
            if (listenerIndex != -1)
                AppConfig.downloadListeners.get(listenerIndex).onDownloadFailed();

            // The notification is cleared, posted once more and then cancelled. The URL mark is
            // removed just as on success.
            notificationBuilder.setProgress(0, 0, false);
            remoteViews.setProgressBar(progressViewId, 0, 0, false);
            notificationManager.notify(notificationId, notificationBuilder.build());
            notificationManager.cancel(notificationId);
            AppUtils.unmarkKey(AppConfig.downloadItems.get(itemIndex).downloadUrl);
            EventReporter.reportLog(
                    AppConfig.downloadItems.get(itemIndex).adType,
                    AdConstants.ErrorLevel.high,
                    "1018",
                    "DownloadInstall",
                    "download apk failed",
                    false);
        }

        @Override
        public void onProgress(int downloadId, long progress, long max) {
            // current download progress, it will callback every progressInterval settings

            long percent = 100 * progress / max;
            if (lastPercent < percent) {
                lastPercent = percent;

                remoteViews.setTextViewText(messageViewId, " " + percent + "%");
                remoteViews.setTextViewText(titleViewId, "در حال دانلود اپلیکیشن ...");
                remoteViews.setProgressBar(progressViewId, 100, (int) percent, false);
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        }
    }
}
