/*
 * Plain data for one ad entry. Every string field starts empty, never null, so checks such as
 * those in AppUtils compare with equals("") and need no null test. mode starts as image and the
 * counters start at zero or false.
 */
package com.prirovio.core;

import com.prirovio.config.AdConstants;

/**
 * One splash of the ad server's list.
 */
public class ProductInfo {
    public String adId = "";
    public String url = "";
    public String display = "";
    public String mustApp = "";
    public String mustNotApp = "";
    public String uuid = "";
    public String endMiddle = "";
    public int reqTime = 0;
    public AdConstants.AdMode mode = AdConstants.AdMode.image;
    public boolean viewed = false;
    public String viewTrackingUrl = "";
    public String clickTrackingUrl = "";
    public String targetPackage = "";
    public String targetVersion = "";
}
