/*
 * The steps are printed, not asserted. Storage is mounted and an empty main expansion file is
 * placed. InstallerActivity is then started from a launcher intent, and the loop builds each
 * activity named by the intent the previous one started. Once none is started, the exit dialog is
 * opened, its positive button is pressed, and the messages Unity received are printed.
 */
package com.branofen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.branofen.Dialog.ExitDialog;
import com.branofen.redirectpackage.InstallerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/**
 * The start (run by the README's start command): Android launches the app with its main expansion
 * file in place, then the game shows the exit dialog and the player presses its positive button.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Must come first; LauncherTest shows that with unmounted storage the launcher starts
        // nothing.
        TestHosts.mountStorage();
        System.out.println("main expansion file: "
                + TestHosts.makeMainObb(Collections.<String, byte[]>emptyMap()));

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), InstallerActivity.class);
        // Stops when the last activity built started none; with the file present, the chain runs
        // InstallerActivity, then UnityLauncherActivity.
        while (intent != null) {
            // The next activity class comes from the intent's component; asSubclass throws if that
            // class is not an Activity.
            Class<? extends Activity> activity =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("activity started: " + activity.getName());
            Robolectric.buildActivity(activity, intent).setup();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }

        ExitDialog.ShowExitDialog("Exit", "Leave the game?", "Yes", "No");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's work reach Unity before the messages are printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Unity was sent: " + TestHosts.unityMessages());
    }
}
