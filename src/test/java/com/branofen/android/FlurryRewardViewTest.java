/*
 * Checks FlurryObject, the screen that shows a reward ad. showRewardView starts Unity and asks
 * FlurryController for the reward view. It drains the main looper and checks that the recorded
 * intent targets FlurryObject, then builds it. It returns the controller, so a test can drive
 * further lifecycle steps. With an ad registered for the space, the screen stays open, and Unity
 * hears nothing until the activity is stopped and restarted. With no ad, a toast is shown and the
 * screen finishes with no message to Unity.
 */
package com.branofen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.branofen.TestHosts;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FlurryRewardViewTest {

    private static ActivityController<FlurryObject> showRewardView(String adSpace) {
        TestHosts.startUnity();
        FlurryController.Instance().ShowRewardView("flurry-id", adSpace);
        // ShowRewardView's start is recorded only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FlurryObject.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FlurryObject.class, next).setup();
    }

    @Test
    public void rewardAdShowsAndTellsUnityWhenTheUserComesBack() {
        // Registered before the screen is built, so "reward-space" has an ad and "empty-space" in
        // the other test has none.
        FlurryAgent.putAd("reward-space", FlurryAdType.VIDEO_TAKEOVER);
        ActivityController<FlurryObject> controller = showRewardView("reward-space");

        assertFalse(controller.get().isFinishing());
        assertTrue(ShadowLog.getLogsForTag(FlurryObject.TAG).stream().map(log -> log.msg)
                .collect(Collectors.toList()).contains("spaceDidReceiveAd"));
        assertEquals(Collections.emptyList(), TestHosts.unityMessages());

        // Leaving the screen and coming back is what finishes it and sends the closed message.
        controller.pause().stop().restart().resume();
        assertTrue(controller.get().isFinishing());
        assertEquals(Collections.singletonList("ClusterManager.FlurryRewardScreenClosed()"),
                TestHosts.unityMessages());
    }

    @Test
    public void withNoAdTheRewardIsNotActive() {
        FlurryObject flurry = showRewardView("empty-space").get();

        // With no ad, the screen shows this toast and finishes without telling Unity.
        assertEquals("Reward not active", ShadowToast.getTextOfLatestToast());
        assertTrue(flurry.isFinishing());
        assertEquals(Collections.emptyList(), TestHosts.unityMessages());
    }
}
