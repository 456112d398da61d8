/*
 * Subclasses Unity's player activity unchanged, giving it a class in this package.
 */
package com.branofen.unitylauncher;

import com.unity3d.player.UnityPlayerActivity;

public class UnityLauncherActivity extends UnityPlayerActivity
{
}
