package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player (the engine is not rebuilt here): it holds the current
 * Unity activity and logs each message sent to Unity under TAG, as "object.method(message)", so
 * that tests and the example can read what Unity was sent.
 */
public class UnityPlayer {

    public static final String TAG = "UnitySendMessage";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}
