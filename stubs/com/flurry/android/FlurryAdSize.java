package com.flurry.android;

/** Stand-in for the Flurry ads SDK's ad sizes (an ad service is not rebuilt here). */
public enum FlurryAdSize {
    FULLSCREEN
}
