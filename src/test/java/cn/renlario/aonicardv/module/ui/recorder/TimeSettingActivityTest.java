/*
 * Checks TimeSettingActivity against a CameraStub. The settings screen is opened connected, and
 * the time screen is started from it with the same setting_key extra the time row would pass. The
 * manual path drags the year wheel in the picker dialog and confirms, then checks the camera's
 * time mode and clock. The auto path checks that the camera clock follows the phone's.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import static cn.renlario.aonicardv.TestHost.click;
import static cn.renlario.aonicardv.module.ui.recorder.RecorderSettingActivityTest.assertCameraLossWarns;
import static cn.renlario.aonicardv.module.ui.recorder.RecorderSettingActivityTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import camera.CameraStub;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.TestHost;
import cn.renlario.aonicardv.util.ActivityStack;

/** The camera time screen as the settings screen starts it (its row is hidden), against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimeSettingActivityTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private CameraStub camera;
    private RecorderSettingActivity settings;

    @Before
    public void connect() throws Exception {
        camera = CameraStub.start(tmp.newFolder("sd"));
        // Only the activity is kept, because the time screen is launched from it directly instead
        // of by tapping a row.
        settings = openSettings(camera).get();
    }

    @After
    public void stopCamera() {
        TestHost.stopCamera(camera);
    }

    /** Started as RecorderSettingActivity starts it for the time row. */
    private TimeSettingActivity timeScreen() {
        ActivityStack.startActivityWithStringExtra(settings, TimeSettingActivity.class, "setting_key", "time");
        // started reads the intent the settings activity recorded and builds the time screen from
        // it.
        return RecorderSettingActivityTest.started(settings, TimeSettingActivity.class);
    }

    @Test
    public void manualSendsThePickedTimeAndAutoThePhoneTime() throws Exception {
        TimeSettingActivity time = timeScreen();
        // The auto marker is visible on entry, so auto is the mode the camera reports at first.
        assertEquals(View.VISIBLE, time.findViewById(R.id.tv_auto).getVisibility());
        click(time.findViewById(R.id.rl_manual));
        // Tapping manual moves the marker and opens the picker dialog used next.
        assertEquals(View.VISIBLE, time.findViewById(R.id.tv_manual).getVisibility());
        // turn the year wheel one row back, slowly
        Dialog picker = ShadowDialog.getLatestDialog();
        View year = picker.findViewById(R.id.year);
        long t = SystemClock.uptimeMillis();
        // A press at y 50 moved to y 90 drags the wheel 40 px down over 500 ms. The slow move
        // keeps it from flinging, so it settles one row back, a year earlier.
        year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 90, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 90, 0));
        // The expected time is taken after the drag as now minus one year. The check below allows
        // up to 120000 ms, two minutes, between it and the camera's clock.
        Calendar picked = Calendar.getInstance();
        picked.add(Calendar.YEAR, -1);
        click(picker.findViewById(R.id.btnSubmit));
        TestHost.waitFor(5000, time::isFinishing);
        assertEquals("manual", camera.setting("time"));
        assertTrue(Math.abs(camera.cameraNow() - picked.getTimeInMillis()) < 120000);

        // A fresh time screen is opened. Auto sends the phone time without a picker, so the test
        // waits on the camera's setting rather than on the screen finishing.
        click(timeScreen().findViewById(R.id.rl_auto));
        TestHost.waitFor(5000, () -> "auto".equals(camera.setting("time")));
        // The camera clock must be within five seconds of the phone clock.
        assertTrue(Math.abs(camera.cameraNow() - System.currentTimeMillis()) < 5000);
    }

    @Test
    public void cameraGoingAwayShowsTheDisconnectWarning() throws Exception {
        assertCameraLossWarns(camera, timeScreen());
    }
}
