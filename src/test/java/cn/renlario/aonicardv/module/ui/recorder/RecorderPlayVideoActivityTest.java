/*
 * Drives the video player screen end to end under Robolectric. Each test starts a fresh CameraStub
 * on a temporary SD folder and opens the album through RecorderAlbumActivityTest's shared helpers.
 * A grid tap records an intent, and the test builds RecorderPlayVideoActivity from it by hand.
 * State is shared through RecorderAlbumActivityTest's static fields (camera, album, screens), so
 * the camera must be assigned before openAlbum, and closeAll must run after every test. Playback
 * is checked on the PlayerVideoView found by id, while idleFor advances the main looper's clock so
 * the player's timers and labels move.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import static cn.renlario.aonicardv.module.ui.recorder.RecorderAlbumActivityTest.openAlbum;
import static cn.renlario.aonicardv.module.ui.recorder.RecorderAlbumActivityTest.start;
import static cn.renlario.aonicardv.module.ui.recorder.RecorderAlbumActivityTest.tap;
import static cn.renlario.aonicardv.module.ui.recorder.RecorderAlbumActivityTest.tapCell;
import static cn.renlario.aonicardv.module.ui.recorder.RecorderAlbumActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import camera.CameraStub;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.TestHost;
import cn.renlario.aonicardv.media.PlayerVideoView;

/** A camera video played over HTTP, opened from the album's video tab. */
@RunWith(RobolectricTestRunner.class)
public class RecorderPlayVideoActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Paths of the camera's normal clips, in the order listFiles returns them; source(i) indexes
     * this list with the same number used as the grid position, so the two orders must match.
     */
    private List<String> videos;

    @Before
    public void startCamera() throws Exception {
        // The camera goes into the album test's static field because openAlbum and the other
        // shared helpers read it from there.
        RecorderAlbumActivityTest.camera = CameraStub.start(tmp.newFolder("sd"));
        videos = RecorderAlbumActivityTest.camera.listFiles(CameraStub.NORMAL);
        openAlbum();
    }

    @After
    public void closeAll() {
        RecorderAlbumActivityTest.closeAll();
    }

    /** Taps a video of the album's grid; the player it starts, once it plays. */
    static RecorderPlayVideoActivity play(int position) throws Exception {
        RecorderAlbumActivity album = RecorderAlbumActivityTest.album;
        tapCell(0, position);
        // Robolectric only records the started intent; the "position" extra is checked as a string
        // before the player is built from that intent.
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals(String.valueOf(position), intent.getStringExtra("position"));
        RecorderPlayVideoActivity player = start(RecorderPlayVideoActivity.class, intent);
        // Waits up to 10 s of real time for the HTTP stream to start, since every caller goes on
        // to act on a playing clip.
        TestHost.waitFor(10000, () -> video(player).isPlaying());
        return player;
    }

    static PlayerVideoView video(RecorderPlayVideoActivity player) {
        return player.findViewById(R.id.player);
    }

    /** The camera's file server, as the live view set it up, and the clip's path. */
    private String source(int index) {
        return "http://" + TestHost.CAMERA + ":80" + videos.get(index);
    }

    /** The time shown once a tap on the video brings up the controls. */
    static String now(RecorderPlayVideoActivity player) {
        // Taps only while the controller is hidden, so calling this with the controls already up
        // does not tap the video again.
        if (!video(player).getMediaController().isShowing()) {
            tap(video(player));
        }
        return text(player.getWindow().getDecorView(), R.id.tv_current_time);
    }

    @Test
    public void playsOverHttpPausesSeeksAndGoesOnToTheNextClip() throws Exception {
        RecorderPlayVideoActivity player = play(1);
        assertEquals(source(1), video(player).getUri());
        // Moves the looper clock 5 s, so the time label must read "00:05" on a clip whose end
        // label reads "01:00".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("00:05", now(player));
        assertEquals("01:00", text(player.getWindow().getDecorView(), R.id.tv_end_time));

        // Pausing must hold the time: after another 5 s of looper clock the label still reads
        // "00:05"; the second tap resumes.
        tap(player.findViewById(R.id.tv_play_option));
        assertFalse(video(player).isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("00:05", now(player));
        tap(player.findViewById(R.id.tv_play_option));
        assertTrue(video(player).isPlaying());

        // The drag must land the clip at the 30 s mark: the wait needs at least 30000 ms, and
        // integer division by 1000 then allows up to 30999.
        TestHost.drag(player.findViewById(R.id.sb_play_progress), 500);
        TestHost.waitFor(5000, () -> video(player).getCurrentPosition() >= 30000);
        assertEquals(30, video(player).getCurrentPosition() / 1000);

        // 31 s more carries the 60 s clip past its end, so the player must load clip 2 by itself
        // and currentIndex must follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        TestHost.waitFor(10000, () -> source(2).equals(video(player).getUri()) && video(player).isPlaying());
        assertEquals(2, player.currentIndex);
    }

    @Test
    public void previousAndNextStopAtTheEndsAndExitCloses() throws Exception {
        // From clip 2, two taps on next stop at clip 3 and four taps on previous stop at clip 0,
        // so neither button wraps around the list.
        RecorderPlayVideoActivity player = play(2);
        tap(player.findViewById(R.id.tv_play_next));
        tap(player.findViewById(R.id.tv_play_next));
        assertEquals(source(3), video(player).getUri());
        tap(player.findViewById(R.id.tv_play_last));
        tap(player.findViewById(R.id.tv_play_last));
        tap(player.findViewById(R.id.tv_play_last));
        tap(player.findViewById(R.id.tv_play_last));
        assertEquals(source(0), video(player).getUri());
        TestHost.waitFor(10000, () -> video(player).isPlaying());
        tap(player.findViewById(R.id.ll_exit));
        assertTrue(player.isFinishing());
        // A second player is opened from the album to check the other close button.
        RecorderPlayVideoActivity again = play(0);
        tap(again.findViewById(R.id.tv_exit_fullscreen));
        assertTrue(again.isFinishing());
    }

    @Test
    public void cameraGoingAwayStopsPlaybackAndWarns() throws Exception {
        RecorderPlayVideoActivity player = play(0);
        RecorderAlbumActivityTest.cameraGoesAwayFrom(player);
        assertFalse(video(player).isPlaying());
    }

    @Test
    public void aClipThatLoadsWhileTheScreenIsAwayWaitsForItsReturn() throws Exception {
        RecorderPlayVideoActivity player = play(0);
        // The last controller in screens is taken to be the player's, the screen opened most
        // recently.
        ActivityController<?> screen = RecorderAlbumActivityTest.screens.get(RecorderAlbumActivityTest.screens.size() - 1);
        player.findViewById(R.id.tv_play_next).performClick();
        screen.pause();
        // A known duration shows the next clip loaded while the screen was paused; it must still
        // not play until resume.
        TestHost.waitFor(10000, () -> video(player).getDuration() > 0);
        assertFalse(video(player).isPlaying());
        screen.resume();
        assertTrue(video(player).isPlaying());
    }
}
