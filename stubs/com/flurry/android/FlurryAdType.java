package com.flurry.android;

/** Stand-in for the Flurry ads SDK's ad types (an ad service is not rebuilt here). */
public enum FlurryAdType {
    VIDEO_TAKEOVER
}
