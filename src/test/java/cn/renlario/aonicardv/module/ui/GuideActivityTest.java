/*
 * Drives GuideActivity with synthetic touch gestures and clicks, then reads the pager, its
 * indicator dots and the started intents to check paging and where the guide leads. The privacy
 * flag is written before each activity is built, because it decides whether leaving the guide goes
 * to PrivacyActivity or straight to MainActivity.
 */
package cn.renlario.aonicardv.module.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.my.PrivacyActivity;
import cn.renlario.aonicardv.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /** A finger dragged from right to left across the guide. */
    private static void swipeLeft(Activity guide) {
        // Every event shares the down time as its gesture start. Each move advances the looper
        // clock by 10 ms and the finger by 70 px, so x runs 730, 660, … 100 over 100 ms, making a
        // quick leftward drag.
        long down = SystemClock.uptimeMillis();
        guide.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 800, 270, 0));
        for (int step = 1; step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            guide.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 800 - step * 70, 270, 0));
        }
        guide.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 270, 0));
        // A second of looper time lets the page finish settling before the caller reads the pager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The page whose dot shows selected. */
    private static int selectedDot(ViewGroup banner) {
        // The dots are expected in the banner's second child; the first child is the pager.
        ViewGroup dots = (ViewGroup) banner.getChildAt(1);
        int selected = -1;
        for (int n = 0; n < dots.getChildCount(); n++) {
            ImageView dot = (ImageView) dots.getChildAt(n);
            // A dot counts as selected when its drawable came from the selected indicator
            // resource. A second match fails the assertion, and the method returns -1 when no dot
            // is selected.
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.mipmap.circle_indicator_selected) {
                assertEquals(-1, selected);
                selected = n;
            }
        }
        return selected;
    }

    @Test
    public void pagesSwipeWithTheirDotsAndTheLastPageMovesOnToPrivacy() {
        PrefsUtil.putBoolean("is_agree_privacy", false);
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewGroup banner = guide.findViewById(R.id.cb_guide);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        View jump = guide.findViewById(R.id.tv_jump);
        assertEquals(0, selectedDot(banner));

        swipeLeft(guide);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, selectedDot(banner));
        // The skip control is expected to stay visible on the middle page.
        assertEquals(View.VISIBLE, jump.getVisibility());

        // Two more swipes end on page 2, because the second finds no page beyond it. So the guide
        // has three pages, and a swipe past the end leaves the pager where it is.
        swipeLeft(guide);
        swipeLeft(guide);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, selectedDot(banner));
        assertEquals(View.GONE, jump.getVisibility());
        View page = null;
        for (int n = 0; n < pager.getChildCount(); n++) {
            // The shown page is the child whose left edge equals the pager's scroll offset; pager
            // children need not be in page order, so their index cannot be used.
            if (pager.getChildAt(n).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(n);
            }
        }
        assertEquals(guide.getString(R.string.guide_hint5), ((TextView) page.findViewById(R.id.tv_guide)).getText().toString());
        View experience = page.findViewById(R.id.tv_now_experience);
        assertEquals(View.VISIBLE, experience.getVisibility());

        experience.performClick();
        // With privacy not yet agreed, the last page's button opens PrivacyActivity and closes the
        // guide. It also writes false to the guide flag, which would otherwise read as the default
        // true.
        assertEquals(PrivacyActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertFalse(PrefsUtil.getBoolean("is_load_guide_page", true));
    }

    @Test
    public void skipGoesStraightToMainOnceAgreed() {
        PrefsUtil.putBoolean("is_agree_privacy", true);
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Skip with privacy already agreed leads to MainActivity; the looper is idled in case the
        // start is posted rather than made during the click.
        guide.findViewById(R.id.tv_jump).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
