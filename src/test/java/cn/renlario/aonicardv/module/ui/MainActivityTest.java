/*
 * Builds MainActivity under Robolectric and checks three behaviours: tab clicks swap fragments
 * found by their tags, the back key needs two quick presses to finish, and HideBottomBarEvent
 * toggles the bottom bar. Each test builds its own activity. The bottom-bar test posts on
 * EventBus's default bus and reads the result straight away, so it relies on the activity having
 * subscribed during setup.
 */
package cn.renlario.aonicardv.module.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.data.HideBottomBarEvent;
import cn.renlario.aonicardv.module.ui.album.AlbumFragment;
import cn.renlario.aonicardv.module.ui.recorder.RecorderFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabsShowTheirFragmentsEachCreatedOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fragments = main.getSupportFragmentManager();
        // The recorder tab is expected to be shown from setup alone, under its tag.
        Fragment recorder = fragments.findFragmentByTag("fragment_tag_recorder");
        assertTrue(recorder instanceof RecorderFragment && recorder.isVisible());

        main.findViewById(R.id.tab_album).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The album fragment is expected to be created by the first click, found by its tag, and
        // to hide the recorder.
        Fragment album = fragments.findFragmentByTag("fragment_tag_album");
        assertTrue(album instanceof AlbumFragment && album.isVisible());
        assertFalse(recorder.isVisible());

        main.findViewById(R.id.tab_recorder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Switching back must reuse the same recorder object, and exactly two fragments exist in
        // total, so no tab creates a duplicate.
        assertSame(recorder, fragments.findFragmentByTag("fragment_tag_recorder"));
        assertTrue(recorder.isVisible());
        assertFalse(album.isVisible());
        assertEquals(2, fragments.getFragments().size());
    }

    @Test
    public void backOnceShowsTheHintTwiceWithinOneAndAHalfSecondsLeaves() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows the exit hint.
        main.dispatchKeyEvent(back);
        assertEquals(main.getString(R.string.exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A real 1.6 s sleep is past the 1.5 s window, so the next press starts over with a second
        // hint instead of finishing. This wait is wall-clock time, not looper time, so it only
        // separates the presses if the activity times them by the real clock.
        Thread.sleep(1600);
        main.dispatchKeyEvent(back);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // This press falls within the window of the one before it, so the activity finishes.
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void bottomBarHidesWhileTheAlbumSelects() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bottom = main.findViewById(R.id.layout_main_bottom);
        // The bar is expected to be GONE, not INVISIBLE, while hidden, and VISIBLE again once the
        // event carries false.
        EventBus.getDefault().post(new HideBottomBarEvent(true));
        assertEquals(View.GONE, bottom.getVisibility());
        EventBus.getDefault().post(new HideBottomBarEvent(false));
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }
}
