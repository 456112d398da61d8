/*
 * Decides at startup whether the app's main expansion file is present, then either opens the
 * downloader screen or launches the configured Unity activity. onCreate reads the target activity
 * name from manifest metadata, hands the downloader service its key and salt, and builds an empty
 * layout. onResume calls CalculateNextStep, which builds the expected file path from the package
 * name and version code. That path is checked again after a download is started, so returning from
 * the downloader leads on to Unity once the file exists.
 */
package com.branofen.redirectpackage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.branofen.downloader.DownloaderActivity;
import com.branofen.downloader.SimpleDownloaderService;

import java.io.File;

public class InstallerActivity extends Activity {

    /**
     * Filled lazily by populateOBBData; a version of 0 means not yet loaded.
     */
    private String obb_package;
    private int obb_version = 0;
    /**
     * Set while a download screen was launched, so later resumes re-check the file.
     */
    private boolean isContentDownload = false;
    private boolean isFirstEnter = true;

    private String unityplayerActivityName = "com.unity3d.player.UnityPlayerProxyActivity";
    public final static String TAG = "ObbDownloader";
    /**
     * Returns the last instance to run onCreate, or null before any has.
     */
    public static Activity GetCurrentActivity ()
    {
        return curActive;
    }

    private static Activity curActive = null;
    private  static FrameLayout layout;

    /**
     * Metadata key "unitystartactivity" overrides the default launch target, and Init must run
     * before any download can start.
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "-----onCreate");
        super.onCreate(savedInstanceState);

        try {
            ActivityInfo ai = getPackageManager().getActivityInfo(
                    getComponentName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                String name = bundle.getString("unitystartactivity");
                if (name != null) {
                    unityplayerActivityName = name;
                    Log.d(TAG, "unitystartactivity found: " + unityplayerActivityName);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "unitystartactivity is: " + unityplayerActivityName);

        Init ();
        Log.d(TAG, "-----after init");

        // The static layout is replaced on each onCreate and sits on top of whatever content view
        // exists.
        layout = new FrameLayout(this);
        this.addContentView(layout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        curActive = this;
    }
    public void onStart()
    {
        super.onStart();
    }

    protected void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG,"onDestroy");
    }

    /**
     * The first resume always checks; later resumes check only while a download is pending, so an
     * ordinary return to this screen does nothing.
     */
    public void onResume()
    {
        super.onResume();
        Log.d(TAG, "-----onResume");
        if (isFirstEnter) {
            Log.d(TAG, " resume isfirst enter");
            isFirstEnter = false;
            CalculateNextStep();
        }
        else if (isContentDownload) {
            Log.d(TAG, " resume iscontentdownload");
            CalculateNextStep();
        }
    }

    private void CalculateNextStep() {
        // A null path means external storage is not mounted; in that case nothing is launched and
        // the user only sees a toast.
        String filePath = GetExternalFilePath();
        if (filePath == null) {
            Toast.makeText(this, "External storage is not available!", Toast.LENGTH_LONG)
                    .show();
            Log.d(TAG, "External storage is not available!");
        } else {

            String mainPath = GetMainOBBPath(filePath);
            Log.d(TAG, "path " + filePath);
            Log.d(TAG, "mainPath " + mainPath);
            if (mainPath == null) {

                FetchOBB();
            } else {
                LoadUnity();
            }
        }

    }


    /**
     * Example: with root /storage/emulated/0 and package com.example.game, this returns
     * /storage/emulated/0/Android/obb/com.example.game. Errors from populateOBBData are swallowed,
     * so the package part is whatever value the field holds.
     */
    private String GetExternalFilePath() {


        try {
            populateOBBData();
        }
        catch (Exception err){

        }
        String expansionFilePath = null;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            String obb_path = "Android/obb";
            String root_sdcard = Environment.getExternalStorageDirectory().getPath();

            expansionFilePath = String.format("%s/%s/%s", root_sdcard, obb_path,
                    obb_package);
        }

        return expansionFilePath;
    }

    /**
     * Example: version 5 and package com.example.game give .../main.5.com.example.game.obb. The
     * path is returned only if that file exists, and null otherwise.
     */
    private String GetMainOBBPath(String expansionFilePath) {

        try {
            populateOBBData();
        }
        catch (Exception err){

        }
        if (expansionFilePath == null) {
            return null;
        }

        String possibleMainObbPath = String.format("%s/main.%d.%s.obb", expansionFilePath,
                obb_version, obb_package);
        File main_file = new File(possibleMainObbPath);

        if (main_file.exists())
            return possibleMainObbPath;
        else {
            return null;
        }
    }


    private void Init() {

        try {
            Log.d(TAG, "----- init 111");
            // The key is read from the app's assets and stored in a static field on the service,
            // so it must be set before any download starts.
            SimpleDownloaderService.BASE64_PUBLIC_KEY = GetPublicKey();
            Log.d(TAG, "----- init 222");
            SimpleDownloaderService.SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            Log.d(TAG, "----- init 333");
        }
        catch (Exception err) {
            Log.d(TAG, err.getMessage());
        }

        try {
            populateOBBData( );
        } catch (Exception err) {
        }

    }


    /**
     * Caches the package name and version code. The early return makes repeat calls cheap, but a
     * version code of 0 causes a fresh lookup on every call.
     */
    private void populateOBBData( ) throws PackageManager.NameNotFoundException {

        Log.d(TAG, "-----populateobbdata");
        if (obb_version != 0)
            return;

        obb_package = getPackageName();

        Log.d(TAG, "-----populateobbdata 222");
        PackageInfo package_info = getPackageManager().getPackageInfo(
                obb_package, 0);
        obb_version = package_info.versionCode;
        Log.d(TAG, "-----populateobbdata 444");
    }

    private String GetPublicKey() {
        return PublicKeyReader.GetPublicKey(this);
    }

    private void FetchOBB() {
        isContentDownload = true;
        // The extra carries this activity's class name to the downloader screen.
        Intent launchIntent = new Intent(this.getApplicationContext(), DownloaderActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        launchIntent.putExtra("unityplayer.Activity", InstallerActivity.class.getName());
        this.startActivity(launchIntent);
        Log.d(TAG, "start FetchOBB");
    }


    /**
     * Loads the launch target by name. This activity finishes only if the class was found and
     * started; otherwise it stays open and only the error is logged.
     */
    private void LoadUnity() {
        isContentDownload = false;
        Log.d(TAG, "LoadUnity" );

        Class myClass = null;
        try
        {
            myClass = Class.forName(unityplayerActivityName);
            Intent launchIntent = new Intent(this.getApplicationContext(), myClass);

            this.startActivity(launchIntent);
            finish();
        }
        catch (ClassNotFoundException e)
        {
            Log.e(TAG, "Cannot find own package!");
            e.printStackTrace();
        }
    }




}
