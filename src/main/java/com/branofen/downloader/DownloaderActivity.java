/*
 * The activity's whole screen is one TextView whose text follows the download state. onCreate
 * builds the client stub for SimpleDownloaderService, then asks the marshaller whether a download
 * is needed; if none is, it goes straight back to the caller. Otherwise, onStart and onStop
 * connect and disconnect the stub, so state callbacks reach onDownloadStateChanged only while the
 * activity is started. STATE_COMPLETED there, or no download needed in onCreate, both end in
 * ReturnToCaller, which starts the named activity and finishes this one.
 */
package com.branofen.downloader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

/**
 * Starts the main expansion file's download through SimpleDownloaderService, shows its state, and
 * returns to the activity named by the "unityplayer.Activity" extra once the file is there.
 */
public class DownloaderActivity extends Activity implements IDownloaderClient {

    public final static String TAG = "ObbDownloader";

    /**
     * The whole content view, set in onCreate; each state change replaces its text.
     */
    private TextView statusText;
    /**
     * Created in onCreate before the download check, so onStart and onStop always find it set.
     */
    private IStub downloaderClientStub;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusText = new TextView(this);
        setContentView(statusText);

        downloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
                SimpleDownloaderService.class);
        try {
            // When a download is needed, this starts SimpleDownloaderService and returns a
            // different result, which leaves the activity open and waiting for state callbacks.
            if (DownloaderClientMarshaller.startDownloadServiceIfRequired(this, getIntent(),
                    SimpleDownloaderService.class) == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                ReturnToCaller();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the disconnect in onStop; only between the two do service state changes
        // arrive here.
        downloaderClientStub.connect(this);
    }

    @Override
    protected void onStop() {
        downloaderClientStub.disconnect(this);
        super.onStop();
    }

    public void onDownloadStateChanged(int newState) {
        // The helper returns a string resource id, and setText(int) shows that string; failure
        // states such as the unlicensed one stay on screen.
        statusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        // Only completion leaves the screen; every other state just updates the text.
        if (newState == IDownloaderClient.STATE_COMPLETED) {
            ReturnToCaller();
        }
    }

    private void ReturnToCaller() {
        try {
            // The extra holds a fully qualified class name; LauncherTest shows InstallerActivity
            // passing its own.
            Intent intent = new Intent(this,
                    Class.forName(getIntent().getStringExtra("unityplayer.Activity")));
            // With CLEAR_TOP and SINGLE_TOP, a caller already in the task is brought back as the
            // same instance, with the activities above it cleared, instead of being created again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Cannot find the activity to return to", e);
        }
        // Reached after both the start and the logged failure, so this screen never stays behind.
        finish();
    }
}
