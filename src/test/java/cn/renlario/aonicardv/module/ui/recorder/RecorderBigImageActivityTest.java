/*
 * Robolectric tests for the full-screen photo viewer. They reuse the album test's helpers and its
 * static camera field. Before each test a stub camera is started on a temporary sd folder, the
 * album is opened and tab 2 is selected. open() taps a cell of that grid and starts the viewer
 * from the intent the album produced. shown() finds the visible pager page, showsCameraPhoto()
 * tells the loaded photo from the placeholder, and swipe() drives a horizontal drag through the
 * activity.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import static cn.renlario.aonicardv.module.ui.recorder.RecorderAlbumActivityTest.frames;
import static cn.renlario.aonicardv.module.ui.recorder.RecorderAlbumActivityTest.openAlbum;
import static cn.renlario.aonicardv.module.ui.recorder.RecorderAlbumActivityTest.start;
import static cn.renlario.aonicardv.module.ui.recorder.RecorderAlbumActivityTest.tap;
import static cn.renlario.aonicardv.module.ui.recorder.RecorderAlbumActivityTest.tapCell;
import static cn.renlario.aonicardv.module.ui.recorder.RecorderAlbumActivityTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import camera.CameraStub;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.TestHost;

/** A camera photo full screen, opened from the album's photo tab. */
@RunWith(RobolectricTestRunner.class)
public class RecorderBigImageActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startCamera() throws Exception {
        // The stub goes into the album test's static field so that openAlbum, tapCell and closeAll
        // all act on this same camera.
        RecorderAlbumActivityTest.camera = CameraStub.start(tmp.newFolder("sd"));
        openAlbum();
        openTab(2);
    }

    @After
    public void closeAll() {
        RecorderAlbumActivityTest.closeAll();
    }

    /** Taps a photo of the album's grid; the viewer it starts. */
    static RecorderBigImageActivity open(int position) {
        RecorderAlbumActivity album = RecorderAlbumActivityTest.album;
        tapCell(2, position);
        // The album's started intent is taken rather than launched by the album. The tapped cell
        // index must come back as a string extra named "position".
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals(String.valueOf(position), intent.getStringExtra("position"));
        return start(RecorderBigImageActivity.class, intent);
    }

    /** The page on screen. */
    static ImageView shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pager children are not kept in item order, so the visible page is found by its left
            // edge. For example, item 2 in a 1080-wide pager sits at left 2160.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return (ImageView) pager.getChildAt(i);
            }
        }
        // This is reached when no child sits at that offset, for instance when the current page is
        // not laid out.
        throw new AssertionError("no page at " + pager.getCurrentItem());
    }

    /** The camera's 16:9 photo rather than the square placeholder. */
    static boolean showsCameraPhoto(ViewPager pager) {
        Drawable photo = shown(pager).getDrawable();
        // The 16:9 check cross-multiplies to avoid integer division. For 1920x1080, 1920*9 = 17280
        // = 1080*16, while a square drawable fails. A null drawable means nothing is shown yet.
        return photo != null && photo.getIntrinsicWidth() * 9 == photo.getIntrinsicHeight() * 16;
    }

    /**
     * The drag is one ACTION_DOWN, ten moves 10 ms apart in equal steps, and ACTION_UP at 110 ms,
     * all at y 300. From 800 to 100 each step moves 70 px left.
     */
    static void swipe(RecorderBigImageActivity viewer, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        for (int i = 1; i <= 10; i++) {
            viewer.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 300, 0));
        }
        viewer.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, toX, 300, 0));
        // Idling the main looper lets the pager finish settling before callers read
        // getCurrentItem().
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photoLoadsFromTheCameraSwipesAndAdvancesEveryTenSecondsToTheEnd() throws Exception {
        RecorderBigImageActivity viewer = open(0);
        ViewPager pager = viewer.findViewById(R.id.vp);
        assertEquals(0, pager.getCurrentItem());
        // This waits up to 10 s for the stub's photo to replace the placeholder.
        TestHost.waitFor(10000, () -> showsCameraPhoto(pager));
        // After ten idle seconds on page 0 the viewer must have moved to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, pager.getCurrentItem());
        frames(viewer);
        // A right-to-left drag moves forward one page.
        swipe(viewer, 800, 100);
        assertEquals(2, pager.getCurrentItem());
        frames(viewer);
        // The viewer, now on page 2, must still be open after 8 more seconds and finishing one
        // second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertFalse(viewer.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aTapOnThePhotoOrTheExitButtonClosesIt() throws Exception {
        RecorderBigImageActivity viewer = open(1);
        ViewPager pager = viewer.findViewById(R.id.vp);
        assertEquals(1, pager.getCurrentItem());
        TestHost.waitFor(10000, () -> showsCameraPhoto(pager));
        // A tap on the photo itself finishes the viewer.
        tap(shown(pager));
        assertTrue(viewer.isFinishing());
        // The album is still the activity used by open(), so a second viewer can be started from
        // it.
        RecorderBigImageActivity next = open(2);
        tap(next.findViewById(R.id.ll_exit));
        assertTrue(next.isFinishing());
    }

    @Test
    public void cameraGoingAwayWarnsAndLeadsToMainActivity() throws Exception {
        RecorderAlbumActivityTest.cameraGoesAwayFrom(open(0));
    }
}
