/*
 * Downloads each splash page over HTTP into the splash cache directory, naming it by its uuid plus
 * ".html", so Pandora_Display can load it from file when a splash is offline. A failed page
 * doesn't stop the others. The returned list has one entry per page, in the given order, marking
 * which pages were saved.
 */
package com.prirovio.cache;

import android.util.Pair;

import com.prirovio.config.AdConstants;
import com.prirovio.config.AppConfig;
import com.prirovio.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Saves the pages of a placement on the device, for showing them with no connection.
 */
public class ResourceCacher {
    private final AdConstants.AdPlacement placement;

    public ResourceCacher(AdConstants.AdPlacement placement) {
        this.placement = placement;
    }

    /** Saves each page (url, uuid) to the splash path of its uuid; one entry a page, in order. */
    public ArrayList<CacheEntry> cachePages(ArrayList<Pair<String, String>> pages) {
        ArrayList<CacheEntry> entries = new ArrayList<CacheEntry>();
        for (Pair<String, String> page : pages) {
            CacheEntry entry = new CacheEntry();
            try {
                File file = new File(AppConfig.getSplashPath(page.second) + ".html");
                // Creates the cache directory on the first save.
                file.getParentFile().mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(page.first).openConnection();
                try {
                    // A non-200 answer leaves cached false and writes no file.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        FileOutputStream out = new FileOutputStream(file);
                        // The page is written out as UTF-8 text.
                        out.write(AppUtils.readAll(in).getBytes("UTF-8"));
                        out.close();
                        entry.cached = true;
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                // Logs the failure and moves on; the entry stays with cached false.
                AppUtils.logError(placement + " page not cached: " + page.first, e);
            }
            entries.add(entry);
        }
        return entries;
    }

    public static class CacheEntry {
        public boolean cached;
    }
}
