package com.google.android.vending.expansion.downloader;

/** Stand-in for the downloader library's helpers (the library is not served here). */
public class Helpers {

    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case IDownloaderClient.STATE_COMPLETED:
                return R.string.state_completed;
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                return R.string.state_failed_unlicensed;
            default:
                return R.string.state_connecting;
        }
    }
}
