/*
 * Builds the end and middle splash ad lists in AppConfig from a JSON array and moves a rotating
 * index through each list. parseSplashes keeps the valid entries and sends "online" ones to
 * endSplashes or middleSplashes according to End_Middle. It writes "offline" ones, with reqtime
 * -1, to an OfflineCache named "splashOfflineJson". When the input is empty or "[]", it rebuilds
 * both lists from that cache instead. nextEndIndex and nextMiddleIndex pick the next entry that is
 * ready, using filterDownloads to cache a page through ResourceCacher and to drop entries whose
 * HTML file still does not exist. All of this state lives in static AppConfig fields, so the
 * indexes and pending flags must be reset to -1 and false before the first advance after a fresh
 * load.
 */
package com.prirovio.b.parser;

import android.util.Pair;

import com.prirovio.cache.ResourceCacher;
import com.prirovio.config.AdConstants;
import com.prirovio.config.AdConstants.AdMode;
import com.prirovio.config.AdConstants.AdPlacement;
import com.prirovio.config.AdConstants.ErrorLevel;
import com.prirovio.config.AdConstants.SplashPosition;
import com.prirovio.config.AppConfig;
import com.prirovio.core.OfflineCache;
import com.prirovio.core.ProductInfo;
import com.prirovio.util.AppUtils;
import com.prirovio.util.EventReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashParser {
    /**
     * Advances endSplashIndex cyclically and returns the chosen index, or -1. An entry qualifies
     * at once when its reqTime is not -1 or when download is false. Otherwise, with a connection,
     * filterDownloads tries to cache its page, and without one the index moves on. size counts
     * failed attempts and the loop runs while it is at least 0, so the list can be tried at most
     * size + 1 times. For example, 3 entries and index 2 give a next index of (2 + 1) % 3 = 0.
     */
    public static int nextEndIndex(Boolean download) {
        AppConfig.endSplashPending = false;
        if (!AppConfig.endSplashEnabled) {
            AppConfig.endSplashIndex = -1;
            return -1;
        } else if (AppConfig.endSplashes.size() < 1) {
            AppConfig.endSplashIndex = -1;
            return -1;
        } else {
            AppConfig.endSplashIndex = (AppConfig.endSplashIndex + 1) % AppConfig.endSplashes.size();
            int size = AppConfig.endSplashes.size();
            while (AppConfig.endSplashIndex < AppConfig.endSplashes.size() && size >= 0) {
                if (AppConfig.endSplashes.get(AppConfig.endSplashIndex).reqTime != -1 || !download) {
                    AppConfig.endSplashPending = true;
                    if (AppConfig.endSplashes.get(AppConfig.endSplashIndex).display.equals("online")) {
                        // Once an online entry is chosen it is marked ready with reqTime 0, so
                        // later passes pick it up without downloading.
                        AppConfig.endSplashes.get(AppConfig.endSplashIndex).reqTime = 0;
                    }
                    break;
                } else if (AppUtils.getConnectionState() != AdConstants.ConnectStatus.connect) {
                    AppConfig.endSplashIndex = (AppConfig.endSplashIndex + 1) % AppConfig.endSplashes.size();
                    size--;
                } else if (filterDownloads(AppConfig.endSplashes, AppConfig.endSplashIndex, 1, 1) != 1) {
                    size--;
                } else {
                    AppConfig.endSplashPending = true;
                    break;
                }
            }
            // When the attempts run out, the method returns -1 but leaves endSplashIndex at the
            // last position it tried.
            if (AppConfig.endSplashPending) {
                return AppConfig.endSplashIndex;
            }
            return -1;
        }
    }

    /** Caches the pages of the given range and drops entries whose page is still missing; returns how many of the range are left. Target 1 is end, 2 is middle. */
    private static int filterDownloads(ArrayList<ProductInfo> list, int start, int count, int target) {
        // min is the exclusive end of the range, clipped to the list size. For example, start 2,
        // count 1 and size 2 give min 2 and a result of 0.
        int min = Math.min(start + count, list.size());
        ArrayList<Pair<String, String>> pages = new ArrayList<Pair<String, String>>();
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        for (int index = start; index < min; index++) {
            // Only entries that are not ready yet (reqTime -1) or are offline go to the cacher,
            // and indexes records their list positions so the results can be matched back by
            // position.
            if (list.get(index).reqTime == -1 || list.get(index).display.equals("offline")) {
                pages.add(new Pair<String, String>(list.get(index).url, list.get(index).uuid));
                indexes.add(index);
            }
        }
        ArrayList<ResourceCacher.CacheEntry> results = new ResourceCacher(AdPlacement.splash).cachePages(pages);
        for (int index = 0; index < indexes.size(); index++) {
            if (results.get(index).cached) {
                // Target 0, which parseSplashes uses for the offline list, updates neither
                // AppConfig list.
                if (target == 1) {
                    AppConfig.endSplashes.get(indexes.get(index)).reqTime = 0;
                }
                if (target == 2) {
                    AppConfig.middleSplashes.get(indexes.get(index)).reqTime = 0;
                }
            }
        }
        // The second pass checks the disk. An entry still at -1 whose .html file is absent is
        // deleted and removed. index-- keeps the loop on the element that shifted into its place,
        // and min and count shrink so the return value counts only the survivors.
        for (int index = start; index < start + count && index < list.size(); index++) {
            if (list.get(index).reqTime == -1) {
                String path = AppConfig.getSplashPath(list.get(index).uuid);
                // The suffix check ignores case, so a path already ending in ".HTML" is left
                // unchanged.
                if (!path.toLowerCase().endsWith(".html")) {
                    path = path + ".html";
                }
                if (!new File(path).exists()) {
                    deleteSplashFile(list.get(index).uuid);
                    if (target == 1) {
                        EventReporter.reportLog(AdPlacement.Endsplash.toString(), ErrorLevel.high, "1016", "SplashJsonParser", "end splash (" + list.get(index).url + ") has a problem downloading", false);
                    }
                    if (target == 2) {
                        EventReporter.reportLog(AdPlacement.Middlesplash.toString(), ErrorLevel.high, "1016", "SplashJsonParser", "middle splash (" + list.get(index).url + ") has a problem downloading", false);
                    }
                    list.remove(index);
                    index--;
                    min--;
                    count--;
                }
            }
        }
        return min - start;
    }

    /**
     * Removes the whole splash cache directory if it exists. Errors are logged, not thrown, so
     * parseSplashes carries on.
     */
    private static void clearSplashCache() {
        try {
            String splashCacheDir = AppConfig.getSplashCacheDir();
            if (new File(splashCacheDir).exists()) {
                AppUtils.deleteFile(splashCacheDir);
            }
        } catch (Exception e) {
            AppUtils.logError(" ", e);
        }
    }

    public static void parseSplashes(String json) {
        // splashesLoaded stays false while both lists are emptied and rebuilt, and it is set to
        // true only at the end.
        AppConfig.splashesLoaded = false;
        AppConfig.middleSplashes.clear();
        AppConfig.endSplashes.clear();
        AppConfig.lastConnectState = AppUtils.getConnectionState();
        // splashEmpty is only ever set to true in this method, never back to false.
        if (json.equals("") || json.equals("[]")) {
            AppConfig.splashEmpty = true;
        }
        if (!json.equals("") && !json.equals("[]")) {
            try {
                ArrayList<ProductInfo> offlineList = new ArrayList<ProductInfo>();
                JSONArray array = new JSONArray(json);
                JSONArray offlineArray = new JSONArray();
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    ProductInfo productInfo = new ProductInfo();
                    JSONObject item = array.getJSONObject(i);
                    try {
                        productInfo.adId = item.getString("AdId");
                    } catch (Exception ignored) {
                        productInfo.adId = "";
                    }
                    try {
                        productInfo.url = item.getString("URL");
                    } catch (Exception ignored) {
                        productInfo.url = "";
                    }
                    try {
                        productInfo.display = item.getString("Display").toLowerCase();
                    } catch (Exception ignored) {
                        productInfo.display = "online";
                    }
                    try {
                        productInfo.mustNotApp = item.getString("MustNotAPP");
                    } catch (Exception ignored) {
                        productInfo.mustNotApp = "";
                    }
                    try {
                        productInfo.mustApp = item.getString("MustAPP");
                    } catch (Exception ignored) {
                        productInfo.mustApp = "";
                    }
                    try {
                        // Each parse gives an entry a fresh random uuid, which names its cached
                        // page. Online entries therefore get new file names on every parse, while
                        // offline entries keep theirs through the cached JSON.
                        productInfo.uuid = UUID.randomUUID().toString();
                    } catch (Exception ignored) {
                        productInfo.uuid = "" + i;
                    }
                    try {
                        productInfo.endMiddle = item.getString("End_Middle").toLowerCase();
                    } catch (Exception ignored) {
                        productInfo.endMiddle = "";
                    }
                    try {
                        // reqtime is read as a string and parsed, so a missing or non-numeric
                        // value gives 0. With reqTimeEnabled off, every entry is forced to 0, so
                        // nextEndIndex and nextMiddleIndex treat it as ready without downloading.
                        productInfo.reqTime = Integer.parseInt(item.getString("reqtime"));
                    } catch (Exception ignored) {
                        productInfo.reqTime = 0;
                    }
                    if (!AppConfig.reqTimeEnabled) {
                        productInfo.reqTime = 0;
                    }
                    // Invalid entries are skipped entirely. An unknown mode name makes valueOf
                    // throw, and the entry falls back to image.
                    if (AppUtils.isProductValid(productInfo)) {
                        try {
                            String modeName = item.getString("mode").toLowerCase();
                            if (modeName.equals("")) {
                                productInfo.mode = AdMode.image;
                            } else {
                                productInfo.mode = AdMode.valueOf(modeName);
                            }
                        } catch (Exception ignored) {
                            productInfo.mode = AdMode.image;
                        }
                        // Offline entries are not added to the end or middle lists in this pass.
                        // They reach those lists only when a later call with empty input reloads
                        // them from the cache. Display values other than "offline" and "online"
                        // are dropped.
                        if (productInfo.display.equals("offline")) {
                            offlineList.add(productInfo);
                            JSONObject cached = new JSONObject();
                            cached.put("AdId", productInfo.adId);
                            cached.put("URL", productInfo.url);
                            cached.put("Display", productInfo.display);
                            cached.put("MustNotAPP", productInfo.mustNotApp);
                            cached.put("MustAPP", productInfo.mustApp);
                            cached.put("uuid", productInfo.uuid);
                            cached.put("End_Middle", productInfo.endMiddle);
                            cached.put("reqtime", -1);
                            cached.put("mode", productInfo.mode.toString());
                            offlineArray.put(cached);
                        } else if (productInfo.display.equals("online")) {
                            if (productInfo.endMiddle.equals(SplashPosition.end.toString()) || productInfo.endMiddle.equals(SplashPosition.both.toString())) {
                                AppConfig.endSplashes.add(productInfo);
                            }
                            if (productInfo.endMiddle.equals(SplashPosition.middle.toString()) || productInfo.endMiddle.equals(SplashPosition.both.toString())) {
                                AppConfig.middleSplashes.add(productInfo);
                            }
                        }
                    }
                }
                // These flags are only set to true here, never cleared.
                if (AppConfig.middleSplashes.size() < 1) {
                    AppConfig.noMiddleSplashes = true;
                }
                if (AppConfig.endSplashes.size() < 1) {
                    AppConfig.noEndSplashes = true;
                }
                try {
                    // Order matters here. The caches are cleared and both indexes reset to -1
                    // before the first advance, so it starts at (-1 + 1) % n = 0. The offline
                    // pages are then cached and the offline JSON written.
                    AppUtils.clearCacheDirectory();
                    clearSplashCache();
                    AppConfig.endSplashIndex = -1;
                    AppConfig.middleSplashIndex = -1;
                    AppConfig.endSplashPending = false;
                    AppConfig.middleSplashPending = false;
                    nextEndIndex(true);
                    nextMiddleIndex(true);
                    filterDownloads(offlineList, 0, offlineList.size(), 0);
                    new OfflineCache("splashOfflineJson").write(offlineArray.toString());
                } catch (Exception e) {
                    AppUtils.logError(" ", e);
                }
            } catch (Exception e) {
                // Reached when the array itself or one of its items is not a JSON object; any
                // entries already added stay in the lists.
                AppUtils.logError(" ", e);
                EventReporter.reportLog("Splash", ErrorLevel.critical, "1012", "SplashJsonParser", "Splash json is not valid", true);
            }
        } else {
            try {
                OfflineCache offlineCache = new OfflineCache("splashOfflineJson");
                // Every field is required here, so a missing one throws and stops the loop,
                // keeping the entries added so far. Entries keep the reqtime -1 written when they
                // were cached.
                JSONArray cachedArray = new JSONArray(offlineCache.read());
                int count = cachedArray.length();
                for (int j = 0; j < count; j++) {
                    ProductInfo cachedInfo = new ProductInfo();
                    JSONObject cachedItem = cachedArray.getJSONObject(j);
                    cachedInfo.adId = cachedItem.getString("AdId");
                    cachedInfo.url = cachedItem.getString("URL");
                    cachedInfo.display = cachedItem.getString("Display");
                    cachedInfo.mustNotApp = cachedItem.getString("MustNotAPP");
                    cachedInfo.mustApp = cachedItem.getString("MustAPP");
                    cachedInfo.uuid = cachedItem.getString("uuid");
                    cachedInfo.reqTime = cachedItem.getInt("reqtime");
                    cachedInfo.endMiddle = cachedItem.getString("End_Middle");
                    cachedInfo.mode = AdMode.valueOf(cachedItem.getString("mode"));
                    if (AppUtils.isProductValid(cachedInfo)) {
                        if (cachedInfo.endMiddle.equals(SplashPosition.end.toString()) || cachedInfo.endMiddle.equals(SplashPosition.both.toString())) {
                            AppConfig.endSplashes.add(cachedInfo);
                        }
                        if (cachedInfo.endMiddle.equals(SplashPosition.middle.toString()) || cachedInfo.endMiddle.equals(SplashPosition.both.toString())) {
                            AppConfig.middleSplashes.add(cachedInfo);
                        }
                    }
                }
                // With download false, nextEndIndex takes the next entry without checking reqTime.
                // The index is not reset first, so the rotation continues from the previous
                // endSplashIndex.
                AppConfig.endSplashIndex = nextEndIndex(false);
                AppConfig.middleSplashIndex = nextMiddleIndex(false);
            } catch (Exception e) {
                AppUtils.logError(" ", e);
            }
        }
        // Set even when parsing or the cache read failed, so it marks that the call finished, not
        // that it succeeded.
        AppConfig.splashesLoaded = true;
    }

    /**
     * Works the same way as nextEndIndex, but on middleSplashes and middleSplashIndex, and passes
     * target 2 to filterDownloads.
     */
    public static int nextMiddleIndex(Boolean download) {
        AppConfig.middleSplashPending = false;
        if (!AppConfig.middleSplashEnabled) {
            AppConfig.middleSplashIndex = -1;
            return -1;
        } else if (AppConfig.middleSplashes.size() < 1) {
            AppConfig.middleSplashIndex = -1;
            return -1;
        } else {
            AppConfig.middleSplashIndex = (AppConfig.middleSplashIndex + 1) % AppConfig.middleSplashes.size();
            int size = AppConfig.middleSplashes.size();
            while (AppConfig.middleSplashIndex < AppConfig.middleSplashes.size() && size >= 0) {
                if (AppConfig.middleSplashes.get(AppConfig.middleSplashIndex).reqTime != -1 || !download) {
                    AppConfig.middleSplashPending = true;
                    if (AppConfig.middleSplashes.get(AppConfig.middleSplashIndex).display.equals("online")) {
                        AppConfig.middleSplashes.get(AppConfig.middleSplashIndex).reqTime = 0;
                    }
                    break;
                } else if (AppUtils.getConnectionState() != AdConstants.ConnectStatus.connect) {
                    AppConfig.middleSplashIndex = (AppConfig.middleSplashIndex + 1) % AppConfig.middleSplashes.size();
                    size--;
                } else if (filterDownloads(AppConfig.middleSplashes, AppConfig.middleSplashIndex, 1, 2) != 1) {
                    size--;
                } else {
                    AppConfig.middleSplashPending = true;
                    break;
                }
            }
            if (AppConfig.middleSplashPending) {
                return AppConfig.middleSplashIndex;
            }
            return -1;
        }
    }

    /**
     * Removes whatever exists at the splash path for the uuid, recursively, logging any error
     * instead of throwing it.
     */
    private static void deleteSplashFile(String uuid) {
        try {
            File file = new File(AppConfig.getSplashPath(uuid));
            if (file.exists()) {
                AppUtils.deleteRecursively(file);
            }
        } catch (Exception e) {
            AppUtils.logError(" ", e);
        }
    }
}
