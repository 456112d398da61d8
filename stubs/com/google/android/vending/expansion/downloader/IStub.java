package com.google.android.vending.expansion.downloader;

import android.content.Context;

/** Stand-in for the downloader library's client stub (the library is not served here). */
public interface IStub {

    void connect(Context context);

    void disconnect(Context context);
}
