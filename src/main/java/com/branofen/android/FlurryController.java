/*
 * A lazily created singleton that records the ad space name and ID passed from Unity, then
 * launches FlurryObject from Unity's current activity on the UI thread. FlurryObject reads
 * adSpaceName back through Instance(), so ShowRewardView must set it before the activity starts.
 */
package com.branofen.android;

import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class FlurryController {
	
	private static final String TAG = "--FlurryController";

	private static FlurryController instance;
	private static boolean debug = true;
	
	public String flurryIdString;
	public String adSpaceName;
	
	private FlurryController() {}
	
	public static FlurryController Instance() {
		if (debug)
			Log.d(TAG,"Instance");
		
		 if(instance == null)
			 instance = new FlurryController();
		    
		 return instance;
	}
	
	public void ShowRewardView(String _flurryIdString, String _adSpaceName) {
		if (debug)
			Log.d(TAG,"Initialize");
		
		// These are set before the launch so that FlurryObject.GetAd finds the ad space name
		// through Instance().
		flurryIdString = _flurryIdString;
		adSpaceName = _adSpaceName;
		
		UnityPlayer.currentActivity
		.runOnUiThread(new Runnable() {
			  public void run() {
				  
				  Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), FlurryObject.class);	 			
				 
				  UnityPlayer.currentActivity.startActivity(intent);
			  }
		});
	}
}
