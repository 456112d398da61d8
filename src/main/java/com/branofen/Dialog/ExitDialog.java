/*
 * Shows a dialog over Unity's current activity that the user cannot dismiss and that offers two
 * buttons, using texts passed in from Unity. The texts go into static fields so that the Runnable
 * posted to the UI thread can read them. The positive button sends ExitDialogExit to the Unity
 * object ExitDialogHandler, and the negative button only closes the dialog.
 */
package com.branofen.Dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

public class ExitDialog {
	
	/**
	 * These fields are shared with the UI-thread Runnable, so a second call made before the
	 * Runnable runs replaces the first call's texts.
	 */
	static String title, message, quitYes, quitNo;
	static AlertDialog.Builder builder;
	
	public static void ShowExitDialog(String _title, String _message, String _quitYes, String _quitNo) {
		title = _title;
		message = _message;
		quitYes = _quitYes;
		quitNo = _quitNo;
		
		UnityPlayer.currentActivity
		.runOnUiThread(new Runnable() {
			  public void run() {
			    builder = new AlertDialog.Builder(
			    		UnityPlayer.currentActivity)
			      .setTitle(title)
			      .setMessage(message).setCancelable(false)
			      .setPositiveButton(quitYes, new DialogInterface.OnClickListener() {
			             public void onClick(DialogInterface dialog, int id) {
			                  dialog.dismiss();
			                  // Unity receives an empty argument, and nothing here ends the
			                  // activity.
			                  UnityPlayer.UnitySendMessage("ExitDialogHandler", "ExitDialogExit", "");
			             }
			         }).setNegativeButton(quitNo, new DialogInterface.OnClickListener() {
			             public void onClick(DialogInterface dialog, int id) {
			                  dialog.cancel();
			             }
			         });
			    
			    AlertDialog alert = builder.create();
				alert.show();
			  }
			});

	}
}
