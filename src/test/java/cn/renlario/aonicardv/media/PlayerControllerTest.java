/*
 * Unit-tests PlayerController against a recording fake player whose position, duration and buffer
 * are fixed, so every figure the controller shows or sends can be worked out by hand. JUnit makes
 * a new instance for each test, and setUp builds a fresh activity and controller. As a result,
 * calls holds only the player calls that the current test caused.
 */
package cn.renlario.aonicardv.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.renlario.aonicardv.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerControllerTest {
    private final List<String> calls = new ArrayList<>();
    private PlayerController controller;

    /** Records what the controller asks of the player: 45 s into a 3 min clip, 40 % buffered. */
    private class Player implements MediaControl {
        public void start() { calls.add("start"); }
        public void pause() { calls.add("pause"); }
        public void resume() { calls.add("resume"); }
        public void seekTo(long pos) { calls.add("seekTo " + pos); }
        /**
         * Always reports playing, so the play-button outcomes below depend on updatePlayState and
         * not on this answer.
         */
        public boolean isPlaying() { return true; }
        public int getDuration() { return 180000; }
        public int getCurrentPosition() { return 45000; }
        public int getBufferPercentage() { return 40; }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = new PlayerController(activity);
        controller.setMediaPlayer(new Player());
        controller.show(0);
        // Runs any work that show posted to the main looper, so the bar and labels are filled
        // before the tests read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void progressIsPerMilleOfTheDurationAndLabelsShowTimes() {
        SeekBar bar = controller.findViewById(R.id.sb_play_progress);
        // 45000 of 180000 ms is a quarter, or 250 of the bar's 1000 steps; the 40 % buffer
        // likewise becomes 400.
        assertEquals(250, bar.getProgress());
        assertEquals(400, bar.getSecondaryProgress());
        assertEquals("00:45", ((TextView) controller.findViewById(R.id.tv_current_time)).getText().toString());
        // 180000 ms is three minutes, shown as minutes and seconds with two digits each.
        assertEquals("03:00", ((TextView) controller.findViewById(R.id.tv_end_time)).getText().toString());
    }

    @Test
    public void releasingTheSeekBarSeeksToItsShareOfTheDuration() {
        SeekBar bar = controller.findViewById(R.id.sb_play_progress);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // 500 of 1000 is half of 180000 ms, which is 90000 ms or 01:30. The label follows the drag
        // at once, but the player is asked to seek only on release, so calls holds that single
        // seekTo.
        bar.setProgress(500);
        listener.onProgressChanged(bar, 500, true);
        assertEquals("01:30", ((TextView) controller.findViewById(R.id.tv_current_time)).getText().toString());
        listener.onStopTrackingTouch(bar);
        assertEquals(List.of("seekTo 90000"), calls);
    }

    @Test
    public void playButtonPausesWhilePlayingAndResumesWhenPaused() {
        // Play state 2 is expected to make the button pause and state 4 to make it resume; the
        // order of calls proves each click acted once.
        controller.updatePlayState(2);
        controller.findViewById(R.id.tv_play_option).performClick();
        controller.updatePlayState(4);
        controller.findViewById(R.id.tv_play_option).performClick();
        assertEquals(List.of("pause", "resume"), calls);
    }

    @Test
    public void onePressOfThePlayPauseKeyTogglesOnce() {
        controller.updatePlayState(2);
        // A key down and a key up are both dispatched, yet only one pause is expected, so the pair
        // must count as a single press.
        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertEquals(List.of("pause"), calls);
    }
}
