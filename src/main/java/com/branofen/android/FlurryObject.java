/*
 * Hosts a fullscreen Flurry ad that FlurryController launches. On its first onStart it initializes
 * Flurry ads and registers MyAdListener. If an ad is available for the ad space held by
 * FlurryController, it shows that ad; otherwise it shows a toast and finishes. When the activity
 * starts again after the ad, it finishes and tells the Unity object ClusterManager that the reward
 * screen closed.
 */
package com.branofen.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;

public class FlurryObject extends Activity {
	
	public static final String TAG = "--FlurryObject";
	private Activity context;
	/**
	 * This is false only until the first onStart, so any later onStart means the activity has come
	 * back to the front after the ad.
	 */
	private boolean isStartEntered = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		
		FrameLayout layout = new FrameLayout(this);
		addContentView(layout, new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.WRAP_CONTENT,
		        RelativeLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Left empty so the back key cannot close the screen; the screen ends through onStart or the
	 * no-ad path instead.
	 */
	@Override
    public void onBackPressed() {
    }
	
	@Override
	public void onStart() {
		super.onStart();
		
		// First start shows the ad; returning to this activity afterwards closes it.
		if (!isStartEntered) {
			Init();
			GetAd();
			isStartEntered = true;
		} else {
			finish();
			UnityPlayer.UnitySendMessage("ClusterManager", "FlurryRewardScreenClosed", "");
		}
	}
	
	private void Init() {
		Log.d(TAG, "start");
		FlurryAgent.initializeAds(context);
	}
	
	private void GetAd() {
		
		FlurryAgent.setAdListener(new MyAdListener());
		
		Log.d(TAG, "all ok");
		
		  // This container is never added to the activity's layout.
		  FrameLayout container = new FrameLayout(context);
		  
		  boolean available = FlurryAgent.isAdAvailable(context,FlurryController.Instance().adSpaceName, FlurryAdSize.FULLSCREEN, 5000);
		  if (available) {
			  Log.d(TAG, "adavailable true");
			  
			  FlurryAgent.getAd(context, FlurryController.Instance().adSpaceName, container, FlurryAdSize.FULLSCREEN, 5000);
			  Log.d(TAG, "adavailable true");
		  } else {
			  Log.d(TAG, "adavailable noooo");
			  Toast.makeText(context, "Reward not active", Toast.LENGTH_LONG).show();
			  // Finishing here sends no message to Unity, unlike the return path in onStart.
			  finish();
		  }
			
			
		Log.d(TAG, "end");
	}
}
