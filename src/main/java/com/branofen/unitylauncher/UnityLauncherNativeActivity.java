/*
 * Subclasses Unity's native player activity unchanged, giving it a class in this package.
 */
package com.branofen.unitylauncher;

import com.unity3d.player.UnityPlayerNativeActivity;

public class UnityLauncherNativeActivity extends UnityPlayerNativeActivity
{
}
