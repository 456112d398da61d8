package com.branofen.downloader;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The downloader library's service for this app: InstallerActivity.Init sets its key and salt
 * before any download starts, and AlarmReceiver resumes it.
 */
public class SimpleDownloaderService extends DownloaderService {

    /**
     * These stay unset until InstallerActivity.Init assigns them. The service reads them on each
     * call, so Init must run before any download.
     */
    public static String BASE64_PUBLIC_KEY;
    public static byte[] SALT;

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    /**
     * The library's alarm targets this receiver to restart the download.
     */
    @Override
    public String getAlarmReceiverClassName() {
        return AlarmReceiver.class.getName();
    }
}
