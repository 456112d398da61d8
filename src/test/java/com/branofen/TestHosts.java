/*
 * Prepares the device state the tests need and reads back what Unity was sent. mountStorage and
 * makeMainObb put a zip-format main expansion file where the app expects it. That path is built
 * from the running app's package name and version code. startUnity creates the Unity activity.
 * unityMessages returns, in logged order, each message logged under UnityPlayer.TAG, which is how
 * the tests observe calls to Unity. All state lives in Robolectric's shadows, not in this class.
 */
package com.branofen;

import android.content.Context;
import android.os.Environment;

import com.branofen.unitylauncher.UnityLauncherActivity;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** What the hosts (Android, Unity) do for the tests. */
public final class TestHosts {

    /**
     * Only static helpers, so no instances.
     */
    private TestHosts() {}

    /** Mounts external storage, with Android/data in it as on a device. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Creates Android/data if it is missing; an existing directory is left as it is.
        new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
    }

    /** Places main.[versionCode].[package].obb holding each entry under assets/. */
    public static File makeMainObb(Map<String, byte[]> assets) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        // Taken from the package manager so the name matches this build, e.g. package p at version
        // 3 gives Android/obb/p/main.3.p.obb.
        int version = app.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/" + pkg + "/main." + version + "." + pkg + ".obb");
        obb.getParentFile().mkdirs();
        // Closing the stream writes the zip's directory, so the file is only complete after this
        // block; an empty map still gives a valid zip with no entries.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            for (Map.Entry<String, byte[]> asset : assets.entrySet()) {
                // Each key is prefixed, so "rolik_01.mp4" is stored as "assets/rolik_01.mp4".
                zip.putNextEntry(new ZipEntry("assets/" + asset.getKey()));
                zip.write(asset.getValue());
            }
        }
        return obb;
    }

    /** Starts the game's Unity activity, which becomes UnityPlayer.currentActivity. */
    public static UnityLauncherActivity startUnity() {
        // setup drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(UnityLauncherActivity.class).setup().get();
    }

    public static List<String> unityMessages() {
        // Only the message text of each log entry, in the order logged.
        return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(log -> log.msg)
                .collect(Collectors.toList());
    }
}
