/*
 * Connects the reward API to Unity. SendRequestToFlurryServer starts a background rewards request.
 * The API calls back nativeOnReward for each timestamp and nativeOnRewardComplete once per
 * request, and each is forwarded as a message to the Unity object FlurryRewardResponseHandler.
 */
package com.branofen.android.flurry;

import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class GameView {
	FlurryRewardAPI flurryRewardApi;
	/**
	 * A value of 0 makes the API also report the server time before any install stamps.
	 */
	private long lastInstallTime = 0;

	public GameView(Context context, String apiAccessCode, String apiKey) {
		flurryRewardApi = new FlurryRewardAPI(context, apiAccessCode, apiKey);
	}

	public void SendRequestToFlurryServer(long lastTime) {
		
		lastInstallTime = lastTime;
		Log.d("FlurryRewardAPI", "GetState");

		flurryRewardApi.RequestRewardsInThread(this, lastInstallTime);
		
	}

	public void nativeOnRewardComplete() {
		UnityPlayer.UnitySendMessage("FlurryRewardResponseHandler","nativeOnRewardComplete", "");
	}

	public void nativeOnReward(long timeStamp) {
		// Timestamps are sent as decimal strings, because UnitySendMessage carries only a string
		// argument.
		UnityPlayer.UnitySendMessage("FlurryRewardResponseHandler","nativeOnReward", String.valueOf(timeStamp));
	}

}
