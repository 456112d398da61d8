package com.flurry.android;

/** Stand-in for the Flurry ads SDK's ad listener (an ad service is not rebuilt here). */
public interface FlurryAdListener {

    void onAdClosed(String adSpaceName);

    void onApplicationExit(String adSpaceName);

    void onRenderFailed(String adSpaceName);

    boolean shouldDisplayAd(String adSpaceName, FlurryAdType type);

    void spaceDidFailToReceiveAd(String adSpaceName);

    void spaceDidReceiveAd(String adSpaceName);
}
