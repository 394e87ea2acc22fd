/*
 * Static helpers for the SDK. Most of them read AppConfig.appContext, so it must be set before
 * they run. The ad checks build on each other. isProductValid and isInstallRequirementMet both end
 * in isPackageInstalled, which asks the package manager for the installed version. markKeyOnce and
 * unmarkKey share one set under the class lock, so any caller in the process can claim a key at
 * most once until it is released. Deletion removes a folder's children before the folder itself,
 * and hasRoomForDownload only checks a fixed free-space floor.
 */
package com.prirovio.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.URLUtil;

import com.prirovio.config.AdConstants;
import com.prirovio.config.AppConfig;
import com.prirovio.core.ProductInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashSet;

/**
 * Helpers of the SDK.
 */
public class AppUtils {
    private static final String TAG = "Pandora";
    /**
     * 20 × 1024 × 1024 = 20,971,520 bytes of usable space required in the download folder.
     */
    private static final long MIN_FREE_SPACE = 20L * 1024 * 1024;
    /**
     * Shared by the whole process and only touched inside the synchronized markKeyOnce and
     * unmarkKey. A key stays until unmarkKey removes it.
     */
    private static final HashSet<String> markedKeys = new HashSet<String>();

    public static void logDebug(String tag, String message) {
        Log.d(TAG, tag + message);
    }

    public static void logError(String tag, Exception e) {
        Log.e(TAG, tag, e);
    }

    public static String getStringResource(String name) {
        Context context = AppConfig.appContext;
        // getIdentifier returns 0 when no string resource has that name, and getString(0) then
        // throws Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public static String encodeForUrl(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            // Any failure, including a null text, yields an empty string instead of an exception.
            return "";
        }
    }

    public static String sanitizeForFileName(String text) {
        // Every character that is not a letter, digit, dot, underscore or hyphen becomes an
        // underscore, so "a b/c.apk" gives "a_b_c.apk". Null gives an empty string.
        return text == null ? "" : text.replaceAll("[^\\p{L}\\p{N}._-]", "_");
    }

    public static AdConstants.ConnectStatus getConnectionState() {
        ConnectivityManager manager = (ConnectivityManager) AppConfig.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as disconnect.
        return network != null && network.isConnected() ? AdConstants.ConnectStatus.connect : AdConstants.ConnectStatus.disconnect;
    }

    public static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies up to 8192 bytes at a time until read reports the end with -1. The stream is left
        // open for the caller.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // The bytes are decoded as UTF-8 only after all are collected, so a multi-byte character
        // split across two reads still decodes whole.
        return out.toString("UTF-8");
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static void deleteFile(String path) {
        deleteRecursively(new File(path));
    }

    public static void deleteRecursively(File file) {
        // Children go first because File.delete fails on a folder that is not empty. For a plain
        // file, listFiles returns null and only the file itself is deleted.
        deleteChildren(file);
        file.delete();
    }

    private static void deleteChildren(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
    }

    /** Empties the app's cache folder of what earlier runs left there. */
    public static void clearCacheDirectory() {
        deleteChildren(AppConfig.appContext.getCacheDir());
    }

    /** True when the folder of downloaded apps has room for the download of the url. */
    public static boolean hasRoomForDownload(String url) {
        // The download folder is taken as the parent of an apk path built with an empty package
        // name. mkdirs creates it so getUsableSpace measures a real folder rather than returning 0
        // for a missing one.
        File folder = new File(AppConfig.getApkPath("", 0)).getParentFile();
        folder.mkdirs();
        // Only the fixed MIN_FREE_SPACE floor is compared. The url is used for the log line, not
        // for any size.
        if (folder.getUsableSpace() >= MIN_FREE_SPACE) {
            return true;
        }
        logDebug("no room to download ", url);
        return false;
    }

    /** True when the key was marked already; else marks it. */
    public static synchronized boolean markKeyOnce(String key) {
        // HashSet.add returns false for a key already present. So the first call for a key returns
        // false and marks it, and each later call returns true until unmarkKey.
        return !markedKeys.add(key);
    }

    public static synchronized void unmarkKey(String key) {
        markedKeys.remove(key);
    }

    /** True when the package is installed at the given version code or a later one (any version for -1). */
    public static boolean isPackageInstalled(String packageName, int versionCode, String versionName, Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // Either test is enough. With versionCode -1 any installed version passes, and an
            // installed versionName equal to the given text also passes. For example, asking for
            // 12 with code 10 installed under the name "12" gives true.
            return info.versionCode >= versionCode || versionName.equals(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // A package the manager does not know counts as not installed.
            return false;
        }
    }

    private static boolean isInstalled(String packageName) {
        return isPackageInstalled(packageName, -1, "", AppConfig.appContext);
    }

    /** A splash stays while the app it advertises is not installed at its version. */
    public static boolean isInstallRequirementMet(ProductInfo product) {
        if (product.targetPackage.equals("")) {
            return true;
        }
        int version;
        try {
            // A targetVersion that is not a whole number, such as "1.2" or empty, turns into -1,
            // so any installed version satisfies it.
            version = Integer.parseInt(product.targetVersion);
        } catch (NumberFormatException e) {
            version = -1;
        }
        // The result is inverted. It stays true while the advertised app is missing or older than
        // the version asked for.
        return !isPackageInstalled(product.targetPackage, version, product.targetVersion, AppConfig.appContext);
    }

    /** True for a splash page that has no call to close it. */
    public static boolean lacksCloseCall(String html) {
        // A plain substring test, so the word anywhere in the page counts as a close call.
        return !html.contains("closeSplash");
    }

    /** A splash needs a valid url, its MustAPP installed and its MustNotAPP not. */
    public static boolean isProductValid(ProductInfo product) {
        // Each package condition is skipped when its field is empty. URLUtil.isNetworkUrl accepts
        // only http and https, so an empty url or a market: link makes the entry invalid.
        return URLUtil.isNetworkUrl(product.url)
                && (product.mustApp.equals("") || isInstalled(product.mustApp))
                && (product.mustNotApp.equals("") || !isInstalled(product.mustNotApp));
    }
}
