/*
 * Full-screen photo viewer tests. They reuse AlbumFragmentTest as a plain object to download
 * photos and open the album's photo tab. A photo cell is tapped, and BigImageActivity is built
 * from the intent that tap produced. Swipes are sent as touch-event streams with the main looper
 * advanced in virtual time, so the automatic advance can be timed to the second. The second test
 * removes the sticky PhotoList event to start the viewer without a list.
 */
package cn.renlario.aonicardv.module.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.TestHost;
import cn.renlario.aonicardv.data.PhotoList;

/** A photo from the album's photo tab, full screen: swipe, the time title, the 10 s advance, closing. */
@RunWith(RobolectricTestRunner.class)
public class BigImageActivityTest {

    /**
     * JUnit does not run this instance; its main field is set by openAlbum and then read by open.
     */
    private final AlbumFragmentTest album = new AlbumFragmentTest();

    /** Taps the album's photo cell and starts the viewer the way the tap asks for it. */
    private BigImageActivity open(int cell) {
        album.cell(2, cell).performClick();
        // Under Robolectric, the tap only records the intent, so the viewer is built from that
        // intent by hand.
        Intent intent = shadowOf(album.main).getNextStartedActivity();
        assertEquals(BigImageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BigImageActivity.class, intent).setup().get();
    }

    private static void swipe(BigImageActivity viewer, float fromX, float toX) {
        // Every event reuses this down time, which marks them as one gesture.
        long down = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        // Ten moves 20 ms apart each cover a tenth of the distance. For 800 to 100 that is 70 px
        // steps at x = 730, 660 and so on down to 100, over 200 ms.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            viewer.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, 300, 0));
        }
        viewer.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, 300, 0));
        // The one second after lifting lets the pager finish settling, and it counts toward the 10
        // s advance that the test measures next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void swipesShowsTheTimeAdvancesEveryTenSecondsAndCloses() throws Exception {
        AlbumFragmentTest.download(AlbumFragmentTest.DCIM, "20240101_101010_001.JPG", "2024-01-01 10:10:10", "1920x1080");
        AlbumFragmentTest.download(AlbumFragmentTest.DCIM, "20240101_101110_002.JPG", "2024-01-01 10:11:10", "1920x1080");
        AlbumFragmentTest.download(AlbumFragmentTest.DCIM, "20240101_101210_003.JPG", "2024-01-01 10:12:10", "1920x1080");
        album.openAlbum();
        album.selectTab(2);
        TestHost.waitFor(5000, () -> album.cells(2).size() == 3);

        BigImageActivity viewer = open(0);
        ViewPager pager = viewer.findViewById(R.id.vp);
        TextView title = viewer.findViewById(R.id.tv_title_name);
        String[] times = new String[3];
        for (int i = 0; i < 3; i++) {
            // The expected title is the date followed by the cell's time part; the time's leading
            // space separates the two.
            times[i] = "2024-01-01" + album.cells(2).get(i).split("\\|")[1];
        }
        assertEquals(times[0], title.getText().toString());

        // A right-to-left drag moves to the next photo.
        swipe(viewer, 800, 100);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(times[1], title.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8)); // 9 s after the finger lifted
        assertEquals(1, pager.getCurrentItem());
        // One more second reaches the 10 s mark, and the pager moves on by exactly one photo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, pager.getCurrentItem());
        assertEquals(times[2], title.getText().toString());
        // Twenty more seconds cover two further advance periods, yet the pager stays on the last
        // photo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(2, pager.getCurrentItem()); // stops at the last photo

        // A drag with no distance counts as a tap, and a tap closes the viewer.
        swipe(viewer, 480, 480); // a tap on the photo
        assertTrue(viewer.isFinishing());

        // Opening from the third cell shows that photo's time in the title straight away.
        BigImageActivity again = open(2);
        assertEquals(times[2], ((TextView) again.findViewById(R.id.tv_title_name)).getText().toString());
        again.findViewById(R.id.tv_exit).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void withoutAPhotoListTheViewerOutlastsTheAdvanceAndCloses() {
        // As when the viewer is brought back after its process was gone: no list was posted.
        EventBus.getDefault().removeStickyEvent(PhotoList.class);
        // No intent is passed and no list is posted, so the viewer starts with nothing to show.
        BigImageActivity viewer = Robolectric.buildActivity(BigImageActivity.class).setup().get();
        // Running past the 10 s advance point with no list must leave the screen working, so the
        // exit button still closes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        viewer.findViewById(R.id.tv_exit).performClick();
        assertTrue(viewer.isFinishing());
    }
}
