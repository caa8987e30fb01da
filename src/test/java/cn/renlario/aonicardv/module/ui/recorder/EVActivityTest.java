/*
 * Connects to a CameraStub through the recorder tab and opens EVActivity directly with setting_key
 * "ev". It then checks that a drag across the meter view sends a new EV to the camera and that
 * back finishes the screen.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import camera.CameraStub;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.TestHost;
import cn.renlario.aonicardv.module.ui.MainActivity;

/** The EV meter, opened from the camera settings once connected. */
@RunWith(RobolectricTestRunner.class)
public class EVActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private CameraStub camera;

    @After
    public void stopCamera() {
        TestHost.stopCamera(camera);
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void draggingTheMeterSetsTheCameraEv() throws Exception {
        camera = CameraStub.start(tmp.newFolder("sd"));
        MainActivity main = TestHost.connectFromRecorderTab("CARDV-1").get();
        TestHost.nextStarted(main);
        EVActivity ev = Robolectric.buildActivity(EVActivity.class, new Intent(main, EVActivity.class).putExtra("setting_key", "ev")).setup().get();
        View meter = ev.findViewById(R.id.ev_setting);
        TestHost.saveScreen(ev, tmp.newFile("ev.png")); // the meter as drawn on screen
        // Starts at "0", so reaching "2" proves the drag changed it.
        assertEquals("0", camera.setting("ev"));

        // from the middle of the arc down its right side to the top step, "2"
        touch(meter, MotionEvent.ACTION_DOWN, meter.getWidth() / 2f, 100);
        touch(meter, MotionEvent.ACTION_MOVE, meter.getWidth() * 2 / 3f, 120);
        touch(meter, MotionEvent.ACTION_UP, meter.getWidth() * 2 / 3f, 146);
        // The value reaches the camera asynchronously, hence polling for up to 3 s.
        TestHost.waitFor(3000, () -> "2".equals(camera.setting("ev")));

        ev.findViewById(R.id.tv_back).performClick();
        assertTrue(ev.isFinishing());
    }
}
