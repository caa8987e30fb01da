/*
 * Tests of PlayVideoActivity on normal videos. Three 4 s clips are downloaded, the middle one is
 * opened from the album grid, and the test drives play and pause, seeking, previous and next, and
 * the automatic move to the next clip at the end. waitPlaying polls both the player state and the
 * title, because switching clips completes asynchronously. Expected titles are read from the album
 * cells, so the clip order is the grid's order.
 */
package cn.renlario.aonicardv.module.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.TestHost;
import cn.renlario.aonicardv.media.PlayerVideoView;

/** A normal video from the album played with the player stand-in (4 s clips at its nominal rate). */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {

    /**
     * JUnit does not run this instance; openAlbum sets its main field for the tap below.
     */
    private final AlbumFragmentTest album = new AlbumFragmentTest();
    private PlayVideoActivity player;

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /** Waits until the player plays the given cell's video (the title shows that video's time). */
    private void waitPlaying(String[] times, int cell) throws Exception {
        PlayerVideoView view = player.findViewById(R.id.player);
        // Both conditions are required, because the title can change before the new clip is
        // actually playing.
        TestHost.waitFor(5000, () -> view.isPlaying() && text(R.id.tv_title_name).equals(times[cell]));
    }

    @Test
    public void playsPausesStepsSeeksAndMovesOnAtTheEnd() throws Exception {
        for (int i = 0; i < 3; i++) {
            // For i = 1, the name ends in 101011_001.MP4 and the time ends in 10:10:11, so each
            // clip's time is one second apart.
            AlbumFragmentTest.download(AlbumFragmentTest.REC, "20240101_10101" + i + "_00" + i + ".MP4",
                    "2024-01-01 10:10:1" + i, "1920x1080");
        }
        album.openAlbum();
        String[] times = new String[3];
        for (int i = 0; i < 3; i++) {
            // The title is the date plus the cell's time part, which keeps its leading space.
            times[i] = "2024-01-01" + album.cells(0).get(i).split("\\|")[1];
        }

        album.cell(0, 1).performClick();
        Intent intent = shadowOf(album.main).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), intent.getComponent().getClassName());
        player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        PlayerVideoView view = player.findViewById(R.id.player);
        waitPlaying(times, 1);
        // A 4 s clip shows an end time of 00:04.
        assertEquals("00:04", text(R.id.tv_end_time));
        // the full-screen button is hidden: current time at the left, end time at the right, the seek bar between
        View bar = player.findViewById(R.id.rl_play_progress);
        View current = player.findViewById(R.id.tv_current_time);
        View end = player.findViewById(R.id.tv_end_time);
        View seek = player.findViewById(R.id.sb_play_progress);
        assertEquals(View.GONE, player.findViewById(R.id.tv_fullscreen).getVisibility());
        // These checks pin the bar's layout: current time flush left, end time flush right, and a
        // seek bar of nonzero width that overlaps neither.
        assertEquals(0, current.getLeft());
        assertEquals(bar.getWidth(), end.getRight());
        assertTrue(seek.getWidth() > 0 && seek.getLeft() >= current.getRight() && seek.getRight() <= end.getLeft());

        player.findViewById(R.id.tv_play_option).performClick();
        assertFalse(view.isPlaying());
        player.findViewById(R.id.tv_play_option).performClick();
        assertTrue(view.isPlaying());

        TestHost.drag(player.findViewById(R.id.sb_play_progress), 500);
        // The drag lands playback at 2000 ms of the 4000 ms clip, within 100 ms either way.
        assertEquals(2000, view.getCurrentPosition(), 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Starting from 2 s, another second of play shows 00:03.
        assertEquals("00:03", text(R.id.tv_current_time));

        player.findViewById(R.id.tv_play_last).performClick();
        waitPlaying(times, 0);
        player.findViewById(R.id.tv_play_last).performClick(); // the first stays
        waitPlaying(times, 0);
        player.findViewById(R.id.tv_play_next).performClick();
        waitPlaying(times, 1);

        // Clip 1 restarted at 0 when it was chosen, so 5 s passes its 4 s end, and clip 2 starts
        // on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the end: the next one plays
        waitPlaying(times, 2);
        player.findViewById(R.id.tv_play_next).performClick(); // the last stays
        waitPlaying(times, 2);

        player.findViewById(R.id.tv_exit).performClick();
        assertTrue(player.isFinishing());
    }
}
