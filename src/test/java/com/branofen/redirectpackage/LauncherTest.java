/*
 * Checks what InstallerActivity starts from a launcher intent. With the main expansion file
 * present it starts UnityLauncherActivity and finishes. Without the file it opens
 * DownloaderActivity, and without mounted storage it shows only a toast. setUp keeps the
 * application's shadow, whose recorded activity and service intents each assertion takes in order,
 * and mounts storage. One test follows the downloader from the service's licence refusal to
 * completion and back to the launcher. Another shows that AlarmReceiver starts
 * SimpleDownloaderService only while the file is missing.
 */
package com.branofen.redirectpackage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.branofen.TestHosts;
import com.branofen.downloader.AlarmReceiver;
import com.branofen.downloader.DownloaderActivity;
import com.branofen.downloader.SimpleDownloaderService;
import com.branofen.unitylauncher.UnityLauncherActivity;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * The shadow's queues hold the intents started in the current test, taken one at a time.
     */
    private ShadowApplication app;

    @Before
    public void setUp() {
        app = shadowOf(RuntimeEnvironment.getApplication());
        TestHosts.mountStorage();
    }

    private ActivityController<InstallerActivity> launch() {
        // A MAIN/LAUNCHER intent like the one Android sends when the app icon is tapped.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), InstallerActivity.class);
        return Robolectric.buildActivity(InstallerActivity.class, launcher).setup();
    }

    @Test
    public void withMainObbTheLauncherStartsUnityAndFinishes() throws Exception {
        TestHosts.makeMainObb(Collections.<String, byte[]>emptyMap());
        InstallerActivity installer = launch().get();

        Intent next = app.getNextStartedActivity();
        assertEquals(UnityLauncherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(installer.isFinishing());
        // Building Unity from the recorded intent makes it UnityPlayer.currentActivity.
        UnityLauncherActivity unity =
                Robolectric.buildActivity(UnityLauncherActivity.class, next).setup().get();
        assertSame(unity, UnityPlayer.currentActivity);
        // Init handed the downloader service the asset's key and the salt.
        assertEquals("The app's Google Play licence key (base64) goes here, in place of this line.\n",
                SimpleDownloaderService.BASE64_PUBLIC_KEY);
        assertArrayEquals(new byte[20], SimpleDownloaderService.SALT);
    }

    @Test
    public void withoutMainObbTheLauncherOpensTheDownloader() {
        InstallerActivity installer = launch().get();

        Intent next = app.getNextStartedActivity();
        assertEquals(DownloaderActivity.class.getName(), next.getComponent().getClassName());
        // DownloaderActivity later loads this name with Class.forName to return here.
        assertEquals(InstallerActivity.class.getName(), next.getStringExtra("unityplayer.Activity"));
        // The installer stays open under the downloader, so the return brings this same instance
        // back.
        assertFalse(installer.isFinishing());
    }

    @Test
    public void withoutStorageTheLauncherSaysSo() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        launch();

        assertEquals("External storage is not available!", ShadowToast.getTextOfLatestToast());
        // With storage unmounted, nothing is started.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void downloadIsRefusedByTheLicenceCheckAndReturnsOnceComplete() throws Exception {
        ActivityController<InstallerActivity> installer = launch();
        // The downloader's onCreate finds the file missing and starts the service recorded next.
        DownloaderActivity downloader = Robolectric
                .buildActivity(DownloaderActivity.class, app.getNextStartedActivity()).setup().get();
        Intent service = app.getNextStartedService();
        assertEquals(SimpleDownloaderService.class.getName(), service.getComponent().getClassName());

        // Running the service's start command makes it report the licence refusal to the connected
        // downloader.
        Robolectric.buildService(SimpleDownloaderService.class, service).create()
                .startCommand(0, 1);
        String shown = ((TextView) shadowOf(downloader).getContentView()).getText().toString();
        assertEquals(downloader.getString(
                com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed),
                shown);
        // A failure state only changes the text; the screen stays open.
        assertFalse(downloader.isFinishing());

        // Had the file come, the downloader goes back to the launcher, which then starts Unity.
        TestHosts.makeMainObb(Collections.<String, byte[]>emptyMap());
        // Completion is reported by hand, as if the download had finished.
        downloader.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertTrue(downloader.isFinishing());
        // ReturnToCaller started the installer named in the extra.
        assertEquals(InstallerActivity.class.getName(),
                app.getNextStartedActivity().getComponent().getClassName());
        // Resuming the existing installer checks again, finds the file, and starts Unity.
        installer.pause().resume();
        assertEquals(UnityLauncherActivity.class.getName(),
                app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alarmRestartsTheDownloadOnlyWhileTheFileIsMissing() throws Exception {
        // With no file present, the alarm starts the download service.
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        assertEquals(SimpleDownloaderService.class.getName(),
                app.getNextStartedService().getComponent().getClassName());

        TestHosts.makeMainObb(Collections.<String, byte[]>emptyMap());
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        // Once the file exists, the same alarm starts no service.
        assertNull(app.getNextStartedService());
    }
}
