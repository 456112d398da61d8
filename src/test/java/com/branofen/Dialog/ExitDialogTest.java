/*
 * Checks ExitDialog against Robolectric's dialog shadows. The show helper calls ShowExitDialog and
 * drains the main looper. It then checks that the newest dialog is showing with the given title,
 * message and button labels and cannot be cancelled, and returns it. The single test opens two
 * dialogs in turn over one Unity activity. The first proves the negative button closes the dialog
 * and sends Unity nothing; the second proves the positive button closes it and sends exactly one
 * message.
 */
package com.branofen.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.branofen.TestHosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    private static AlertDialog show(String title, String message, String yes, String no) {
        ExitDialog.ShowExitDialog(title, message, yes, no);
        // Runs what ShowExitDialog queued on the main looper; the assertions below expect the
        // dialog to be showing by then.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle());
        assertEquals(message, shadowOf(dialog).getMessage());
        assertEquals(yes, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(no, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // Not cancelable, so the back key or an outside touch cannot close it without a choice.
        assertFalse(shadowOf(dialog).isCancelable());
        return dialog;
    }

    @Test
    public void noOnlyClosesAndYesTellsUnityToExit() {
        // Started first, since unityMessages reads what this Unity activity is sent.
        TestHosts.startUnity();

        AlertDialog first = show("Leave?", "Progress is saved.", "Leave", "Stay");
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        // Still empty after the negative click, so that button sends nothing.
        assertEquals(Collections.emptyList(), TestHosts.unityMessages());

        AlertDialog second = show("Quit the game", "See you soon", "Yes", "No");
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());
        // The positive click sends one call, logged as object.method().
        assertEquals(Collections.singletonList("ExitDialogHandler.ExitDialogExit()"),
                TestHosts.unityMessages());
    }
}
