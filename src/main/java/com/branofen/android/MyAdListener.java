package com.branofen.android;

import android.util.Log;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;

/**
 * Listener that only logs each ad event under the FlurryObject tag.
 */
public class MyAdListener implements FlurryAdListener {

	@Override
	public void onAdClosed(String adSpaceName) {
		
		Log.d("--FlurryObject", "onAdClosed");
		Log.d("--FlurryObject", adSpaceName);
	}

	
	public void onApplicationExit(String arg0) {
		
		Log.d("--FlurryObject", "onApplicationExit");
		Log.d("--FlurryObject", arg0);
	}

	
	public void onRenderFailed(String arg0) {
		
		Log.d("--FlurryObject", "onRenderFailed");
		Log.d("--FlurryObject", arg0);
	}

	
	/**
	 * Always allows display, whatever the space or ad type.
	 */
	public boolean shouldDisplayAd(String arg0, FlurryAdType arg1) {
		
		Log.d("--FlurryObject", "shouldDisplayAd");
		Log.d("--FlurryObject", arg0);
		// Throws if the ad type is null.
		Log.d("--FlurryObject", arg1.toString());
		return true;
	}
	
	
	public void spaceDidFailToReceiveAd(String arg0) {
		
		Log.d("--FlurryObject", "spaceDidFailToReceiveAd");
		Log.d("--FlurryObject", arg0);
	}
	
	
	public void spaceDidReceiveAd(String arg0) {
		
		Log.d("--FlurryObject", "spaceDidReceiveAd");
		Log.d("--FlurryObject", arg0);
	}

}
