/*
 * Checks the ways a SubscriberActivity screen is opened and the name each one shows. shownName
 * takes the next activity intent the application recorded and checks that it targets
 * SubscriberActivity. It builds the screen from that intent and reads the text of its content
 * view, so each call consumes one started intent. The tests cover an explicit caller activity, the
 * Unity variant that needs the main looper drained, MainActivity's button passing no name, and
 * TestActivity showing an empty frame.
 */
package com.branofen.alawarsubscribercontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alawar.subscriber.SubscriberActivity;
import com.branofen.TestHosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class SubscriberScreensTest {

    /** Opens the subscriber screen that was last started and returns the name that it shows. */
    private static String shownName() {
        // Removes the intent from the recorded queue, so the next call sees the following one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubscriberActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(SubscriberActivity.class, next).setup().get();
        // The screen's content view is a single TextView holding the name.
        return ((TextView) shadowOf(screen).getContentView()).getText().toString();
    }

    @Test
    public void subscriberScreenShowsTheNameFromEachCaller() {
        Activity unity = TestHosts.startUnity();
        // Starts the screen from the Unity activity passed in, without any looper draining.
        AlawarSubscriberController.ShowAlawarSubscriber(unity, "Game A");
        assertEquals("Game A", shownName());

        AlawarSubscriberController.ShowAlawarSubscriberInUnity("Game B");
        // This variant takes no activity and its start is recorded only after the main looper
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Game B", shownName());
    }

    @Test
    public void mainActivityButtonOpensTheSubscriberScreenWithNoName() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu is inflated into a RoboMenu, and the method must report that it should be
        // shown.
        assertTrue(main.onCreateOptionsMenu(new RoboMenu(main)));
        Button button = (Button) main.findViewById(R.id.button1);
        assertEquals("Subscribe", button.getText().toString());

        button.performClick();
        // Pressing the button passes no name, so the screen shows an empty string.
        assertEquals("", shownName());
    }

    @Test
    public void testActivityOpensWithItsEmptyFrame() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The first child of the framework content container is the view the activity set as its
        // content.
        FrameLayout frame = (FrameLayout) content.getChildAt(0);
        assertEquals(0, frame.getChildCount());
    }
}
