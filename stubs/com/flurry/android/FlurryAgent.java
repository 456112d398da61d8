package com.flurry.android;

import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flurry ads SDK's agent (an ad service is not rebuilt here): no ad space holds an
 * ad unless a test's own call to putAd puts one there; getAd hands the ad listener what it is
 * asked for.
 */
public final class FlurryAgent {

    private static final Map<String, FlurryAdType> ads = new HashMap<String, FlurryAdType>();
    private static FlurryAdListener adListener;

    private FlurryAgent() {}

    /** For a test's own call only: puts an ad of that type in the space. */
    public static void putAd(String adSpaceName, FlurryAdType type) {
        ads.put(adSpaceName, type);
    }

    public static void initializeAds(Context context) {
    }

    public static void setAdListener(FlurryAdListener listener) {
        adListener = listener;
    }

    public static boolean isAdAvailable(Context context, String adSpaceName, FlurryAdSize size,
            long timeout) {
        return ads.containsKey(adSpaceName);
    }

    public static void getAd(Context context, String adSpaceName, ViewGroup container,
            FlurryAdSize size, long timeout) {
        FlurryAdType type = ads.get(adSpaceName);
        if (type == null) {
            adListener.spaceDidFailToReceiveAd(adSpaceName);
        } else if (adListener.shouldDisplayAd(adSpaceName, type)) {
            adListener.spaceDidReceiveAd(adSpaceName);
        }
    }
}
