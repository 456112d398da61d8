package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the Google Play expansion downloader library's entry point (the library is not
 * served by any registry): it starts the download service when the main expansion file
 * main.[versionCode].[package].obb is missing, and connects download clients to it in-process.
 */
public class DownloaderClientMarshaller {

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    /** The stand-in shows no notification, so the notification client is not used. */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        int versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        File mainFile = new File(Environment.getExternalStorageDirectory(), "Android/obb/"
                + packageName + "/main." + versionCode + "." + packageName + ".obb");
        if (mainFile.exists()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client, Class<?> serviceClass) {
        return new IStub() {
            public void connect(Context context) {
                DownloaderService.clients.add(client);
            }

            public void disconnect(Context context) {
                DownloaderService.clients.remove(client);
            }
        };
    }
}
