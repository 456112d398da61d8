package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the downloader library's download service (the library is not served here). The
 * address of the expansion file comes only through Google Play's licence check, and here the
 * licence server is a stand-in that always refuses, whatever the key and salt: every download
 * started ends in STATE_FAILED_UNLICENSED, which the connected clients are told.
 */
public abstract class DownloaderService extends Service {

    static final Set<IDownloaderClient> clients = new LinkedHashSet<IDownloaderClient>();

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setState(IDownloaderClient.STATE_CONNECTING);
        setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private static void setState(int state) {
        for (IDownloaderClient client : clients) {
            client.onDownloadStateChanged(state);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
