/*
 * Checks that videos are copied out of the main expansion file and played from those copies. setUp
 * mounts storage and starts Unity. It places an expansion file holding two videos under assets/
 * and points dataDir at Android/data/<package>, where VideoChecker.CheckForVideos writes the
 * copies. The copy tests show that each held video is copied byte for byte, a sought name the file
 * lacks is logged and not created, an existing copy is kept, and a run after an interrupted one
 * leaves a full copy. The playback tests start PlayVideo through ShowVideo and use the copy in
 * dataDir. They show it finishes and sends Unity StopVideo on completion, on a missing file, and
 * on a touch once prepared.
 */
package com.branofen.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.branofen.TestHosts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    /**
     * Short and different from FEEDBACK, so each copy can be matched to its entry byte for byte.
     */
    private static final byte[] INTRO = {1, 2, 3, 4, 5};
    private static final byte[] FEEDBACK = {9, 8, 7};

    private File dataDir;

    @Before
    public void setUp() throws Exception {
        TestHosts.mountStorage();
        TestHosts.startUnity();
        // A LinkedHashMap keeps the zip entries in insertion order.
        Map<String, byte[]> videos = new LinkedHashMap<String, byte[]>();
        videos.put("rolik_01.mp4", INTRO);
        videos.put("feedback_02.mp4", FEEDBACK);
        TestHosts.makeMainObb(videos);
        // The directory CheckForVideos copies into and PlayVideo plays from.
        dataDir = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void checkForVideosCopiesWhatTheObbHoldsAndKeepsCopies() throws Exception {
        VideoChecker.CheckForVideos();

        assertArrayEquals(INTRO, Files.readAllBytes(new File(dataDir, "rolik_01.mp4").toPath()));
        assertArrayEquals(FEEDBACK,
                Files.readAllBytes(new File(dataDir, "feedback_02.mp4").toPath()));
        // CheckForVideos also looks for CE_Rolik_01.mp4, logs under "Unity" that the entry is
        // absent, and creates no file for it.
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg)
                .collect(Collectors.toList()).contains("4:entry not found:CE_Rolik_01.mp4"));
        assertFalse(new File(dataDir, "CE_Rolik_01.mp4").exists());

        // Replacing the copy with other content and checking again leaves "kept", so a copy that
        // already exists is not rewritten.
        Files.write(new File(dataDir, "rolik_01.mp4").toPath(),
                "kept".getBytes(StandardCharsets.UTF_8));
        VideoChecker.CheckForVideos();
        assertEquals("kept", new String(
                Files.readAllBytes(new File(dataDir, "rolik_01.mp4").toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void aCopyCutShortIsMadeAgainInFull() throws Exception {
        // 10000 bytes, all set to 7, in an expansion file that replaces setUp's with a single
        // entry.
        byte[] longVideo = new byte[10000];
        Arrays.fill(longVideo, (byte) 7);
        TestHosts.makeMainObb(Collections.singletonMap("rolik_01.mp4", longVideo));

        // Sets this thread's interrupt flag before the first check; whatever that run leaves, the
        // second run must end with all 10000 bytes.
        Thread.currentThread().interrupt();
        VideoChecker.CheckForVideos();
        VideoChecker.CheckForVideos();
        assertArrayEquals(longVideo,
                Files.readAllBytes(new File(dataDir, "rolik_01.mp4").toPath()));
    }

    private static PlayVideo showVideo(String fileName) {
        PlayVideo.ShowVideo(fileName);
        // ShowVideo's start is recorded only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayVideo.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PlayVideo.class, next).setup().get();
    }

    private static VideoView videoView(PlayVideo activity) {
        // PlayVideo's content view is the VideoView itself, the first child of the content
        // container.
        return (VideoView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void touch(VideoView view) {
        // A single ACTION_DOWN at (1, 1) with zero times and no meta state, enough to reach the
        // view's touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void showVideoPlaysTheCopiedFileUntilCompletion() throws Exception {
        PlayVideo activity = showVideo("feedback_02.mp4");
        ShadowVideoView video = shadowOf(videoView(activity));

        File copy = new File(dataDir, "feedback_02.mp4");
        // The view plays the absolute path of the copy in dataDir, not the expansion file entry.
        assertEquals(copy.getAbsolutePath(), video.getVideoPath());
        assertArrayEquals(FEEDBACK, Files.readAllBytes(copy.toPath()));
        // START means playback was started right after the path was set.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Completion is fired by hand with no player, as the shadow never plays.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());
        assertEquals(Collections.singletonList("AndroidVideoViewCallBack.StopVideo()"),
                TestHosts.unityMessages());
    }

    @Test
    public void showVideoOfAFileTheObbLacksStopsAtOnce() {
        // A name the expansion file does not hold makes the screen finish at once and still sends
        // StopVideo.
        PlayVideo activity = showVideo("CE_Rolik_01.mp4");

        assertTrue(activity.isFinishing());
        assertEquals(Collections.singletonList("AndroidVideoViewCallBack.StopVideo()"),
                TestHosts.unityMessages());
    }

    @Test
    public void touchStopsTheVideoOnlyOnceItIsPrepared() {
        PlayVideo activity = showVideo("rolik_01.mp4");
        VideoView view = videoView(activity);

        // Before preparation, a touch neither finishes the screen nor tells Unity.
        touch(view);
        assertFalse(activity.isFinishing());
        assertEquals(Collections.emptyList(), TestHosts.unityMessages());

        // After onPrepared, the same touch stops the video.
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        touch(view);
        assertTrue(activity.isFinishing());
        assertEquals(Collections.singletonList("AndroidVideoViewCallBack.StopVideo()"),
                TestHosts.unityMessages());
    }
}
