package com.google.android.vending.expansion.downloader;

/** Stand-in for the downloader library's client interface (the library is not served here). */
public interface IDownloaderClient {

    int STATE_CONNECTING = 1;
    int STATE_COMPLETED = 2;
    int STATE_FAILED_UNLICENSED = 3;

    void onDownloadStateChanged(int newState);
}
