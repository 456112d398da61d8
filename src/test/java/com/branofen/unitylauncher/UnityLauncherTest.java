/*
 * Builds each of the two Unity launcher activities under Robolectric, one after the other, and
 * checks that the newest one becomes UnityPlayer.currentActivity.
 */
package com.branofen.unitylauncher;

import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityLauncherTest {

    @Test
    public void eachUnityScreenBecomesTheCurrentUnityActivity() {
        // setup() drives the activity through create, start and resume before get() returns it.
        Activity unity = Robolectric.buildActivity(UnityLauncherActivity.class).setup().get();
        assertSame(unity, UnityPlayer.currentActivity);

        // Built second, so this check passes only if the new activity replaces the first in the
        // shared static field.
        Activity nativeUnity =
                Robolectric.buildActivity(UnityLauncherNativeActivity.class).setup().get();
        assertSame(nativeUnity, UnityPlayer.currentActivity);
    }
}
