/*
 * A Flurry ad listener that logs each callback and its ad space name under the FlurryObject tag
 * and has no other effect. shouldDisplayAd always returns true, so every ad Flurry offers is
 * allowed to show.
 */
package com.branofen.android;

import android.util.Log;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;

public class MyAdListener implements FlurryAdListener {

	@Override
	public void onAdClosed(String adSpaceName) {
		
		// This callback only logs; FlurryObject detects the close through its own onStart instead.
		Log.d("--FlurryObject", "onAdClosed");
		Log.d("--FlurryObject", adSpaceName);
	}

	
	public void onApplicationExit(String adSpaceName) {
		
		Log.d("--FlurryObject", "onApplicationExit");
		Log.d("--FlurryObject", adSpaceName);
	}

	
	public void onRenderFailed(String adSpaceName) {
		
		Log.d("--FlurryObject", "onRenderFailed");
		Log.d("--FlurryObject", adSpaceName);
	}

	
	public boolean shouldDisplayAd(String adSpaceName, FlurryAdType adType) {
		
		Log.d("--FlurryObject", "shouldDisplayAd");
		Log.d("--FlurryObject", adSpaceName);
		// adType must be non-null here, or toString throws.
		Log.d("--FlurryObject", adType.toString());
		return true;
	}
	
	
	public void spaceDidFailToReceiveAd(String adSpaceName) {
		
		Log.d("--FlurryObject", "spaceDidFailToReceiveAd");
		Log.d("--FlurryObject", adSpaceName);
	}
	
	
	public void spaceDidReceiveAd(String adSpaceName) {
		
		Log.d("--FlurryObject", "spaceDidReceiveAd");
		Log.d("--FlurryObject", adSpaceName);
	}

}
