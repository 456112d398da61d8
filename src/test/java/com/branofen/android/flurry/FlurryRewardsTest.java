/*
 * Runs GameView's reward requests against a local FlurryRewardsServer whose address is put in the
 * "flurry.rewards.url" system property. It checks the messages Unity receives. setUp registers
 * three installs for this device under "api-key" out of timestamp order, plus one for another
 * device and one under another key. So the expected lists show the results filtered by device and
 * key and sorted by timestamp. Replies reach Unity from a request thread, so awaitUnity polls
 * until enough messages arrive. The tests cover stamp 0 sending the server time first, a later
 * stamp sending installs only, stamps split by line breaks or left empty, no server, and the
 * server time being asked for once.
 */
package com.branofen.android.flurry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.branofen.TestHosts;
import com.flurry.rewards.FlurryRewardsServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlurryRewardsTest {

    /**
     * Ends every sequence, including the one with no server.
     */
    private static final String COMPLETE = "FlurryRewardResponseHandler.nativeOnRewardComplete()";

    private FlurryRewardsServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new FlurryRewardsServer();
        System.setProperty("flurry.rewards.url", server.url());
        activity = TestHosts.startUnity();
        // The device id the installs are matched against; only device-1 entries come back.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID,
                "device-1");
        server.addInstall("api-key", "device-1", 3000);
        server.addInstall("api-key", "device-1", 1000);
        server.addInstall("api-key", "device-1", 2000);
        server.addInstall("api-key", "device-2", 4000);
        server.addInstall("other-key", "device-1", 5000);
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so no later test reaches this stopped server through a leftover property.
        System.clearProperty("flurry.rewards.url");
    }

    /**
     * e.g. 3000 gives "FlurryRewardResponseHandler.nativeOnReward(3000)".
     */
    private static String reward(long stamp) {
        return "FlurryRewardResponseHandler.nativeOnReward(" + stamp + ")";
    }

    /** Waits for Unity to get count messages from the request thread. */
    private static List<String> awaitUnity(int count) throws InterruptedException {
        // Up to 200 polls of 50 ms, about 10 seconds, ending early once count messages have
        // arrived; a shortfall then shows up in the caller's assertion.
        for (int i = 0; i < 200 && TestHosts.unityMessages().size() < count; i++) {
            Thread.sleep(50);
        }
        return TestHosts.unityMessages();
    }

    @Test
    public void firstRunSendsServerTimeThenInstallsOldestFirst() throws Exception {
        // Rounded down to whole seconds, e.g. 1234567 ms to 1234000, so the lower bound holds even
        // for a server time with its milliseconds dropped.
        long before = System.currentTimeMillis() / 1000 * 1000;
        new GameView(activity, "access-code", "api-key").SendRequestToFlurryServer(0);

        List<String> messages = awaitUnity(5);
        // Stripping every non-digit from the first message leaves just the server time it carried.
        long serverTime = Long.parseLong(messages.get(0).replaceAll("\\D", ""));
        assertTrue(serverTime >= before && serverTime <= System.currentTimeMillis());
        // After the server time come 1000, 2000 and 3000 in ascending order; 4000 (device-2) and
        // 5000 (other-key) are left out.
        assertEquals(Arrays.asList(reward(serverTime), reward(1000), reward(2000), reward(3000),
                COMPLETE), messages);
    }

    @Test
    public void laterRunSendsInstallsWithoutServerTime() throws Exception {
        new GameView(activity, "access-code", "api-key").SendRequestToFlurryServer(1000);

        // Passing 1000 still returns the install stamped 1000.
        assertEquals(Arrays.asList(reward(1000), reward(2000), reward(3000), COMPLETE),
                awaitUnity(4));
    }

    @Test
    public void stampsSplitByLineBreaksOrLeftEmptyAreRead() throws Exception {
        // Port 0 lets the system pick a free loopback port, read back below for the URL.
        HttpServer lined = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        lined.createContext("/", exchange -> {
            // Each path gets the same body: one stamp wrapped in CRLFs and spaces, and one empty
            // installTimestamp element.
            byte[] body = ("<installs>\r\n<install><installTimestamp>\r\n  2000\r\n"
                    + "</installTimestamp></install>\r\n<install><installTimestamp/></install>"
                    + "\r\n</installs>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        lined.start();
        System.setProperty("flurry.rewards.url", "http://"
                + lined.getAddress().getAddress().getHostAddress() + ":"
                + lined.getAddress().getPort() + "/");
        try {
            new GameView(activity, "access-code", "api-key").SendRequestToFlurryServer(1000);
            // The padded stamp is read as 2000, and the empty one gives no reward message.
            assertEquals(Arrays.asList(reward(2000), COMPLETE), awaitUnity(2));
        } finally {
            lined.stop(0);
        }
    }

    @Test
    public void withNoServerUnityGetsCompleteOnly() throws Exception {
        // With the server gone, the request still ends in the complete message alone.
        server.stop();
        new GameView(activity, "access-code", "api-key").SendRequestToFlurryServer(0);

        assertEquals(Collections.singletonList(COMPLETE), awaitUnity(1));
    }

    @Test
    public void serverTimeIsAskedForOnce() throws Exception {
        GameView view = new GameView(activity, "access-code", "api-key");
        // Asks for the server time through the view's flurryRewardApi field directly.
        view.flurryRewardApi.RequestFlurryTimeInThread(view);
        assertEquals(1, awaitUnity(1).size());

        view.flurryRewardApi.RequestFlurryTimeInThread(view);
        // A fixed wait, since no new message is expected; the count stays at 1.
        Thread.sleep(500);
        assertEquals(1, TestHosts.unityMessages().size());
    }
}
