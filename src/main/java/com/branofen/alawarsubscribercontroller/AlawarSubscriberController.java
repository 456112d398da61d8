/*
 * Opens SubscriberActivity and passes the application name in the "Application Name" intent extra.
 * ShowAlawarSubscriber starts it from a context the caller supplies. ShowAlawarSubscriberInUnity
 * stores the name in a static field and starts the activity from Unity's current activity on the
 * UI thread.
 */
package com.branofen.alawarsubscribercontroller;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alawar.subscriber.SubscriberActivity;
import com.unity3d.player.UnityPlayer;

public class AlawarSubscriberController {
	
	private static String AppName = "bla";

	public static void ShowAlawarSubscriber(Context context, String appName)
	{
		Intent intent  = new Intent(context, SubscriberActivity.class);
		intent.putExtra("Application Name", appName);
		context.startActivity(intent);
	}
	
	public static void ShowAlawarSubscriberInUnity(String appName) {
		
		// The name is stored statically so the posted Runnable can read it, and a later call made
		// before the Runnable runs replaces it.
		AppName = appName;
		if (UnityPlayer.currentActivity.getApplicationContext() == null) {
			Log.d("Unity", "UnityPlayer is nullll");
		} else {
			Log.d("Unity", "UntiyPlaeyr ok");
		}
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			public void run() {
				// The application context only resolves the component; because the activity itself
				// calls startActivity, no new-task flag is needed.
				Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), SubscriberActivity.class);
				if (intent == null) {
					Log.d("Unity","intent null");
				} else {
					Log.d("Unity","intent ok");
				}
				intent.putExtra("Application Name", AppName);
				
				UnityPlayer.currentActivity.startActivity(intent);
			}
		});
	}
	
}
