/*
 * Exercises the driver number screen, reached through the recorder settings' car group and its
 * driver_id row, against a CameraStub that serves a temporary SD folder. A hyphen is rejected with
 * a format hint, and a value too long for the camera gets an error and leaves the cached setting
 * equal to the camera's. "AB 12" is accepted, stored with trailing spaces to nine characters, and
 * closes the screen. Each test opens a fresh screen, and the camera is stopped after it.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import static cn.renlario.aonicardv.TestHost.awaitToast;
import static cn.renlario.aonicardv.TestHost.click;
import static cn.renlario.aonicardv.module.ui.recorder.RecorderSettingActivityTest.assertCameraLossWarns;
import static cn.renlario.aonicardv.module.ui.recorder.RecorderSettingActivityTest.openSettings;
import static cn.renlario.aonicardv.module.ui.recorder.RecorderSettingActivityTest.row;
import static cn.renlario.aonicardv.module.ui.recorder.RecorderSettingActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import camera.CameraStub;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.TestHost;
import cn.renlario.httpcontrolutil.CarControlSettings;

/** The driver number screen as its settings row opens it, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DriverNumberActivityTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private CameraStub camera;
    private DriverNumberActivity driver;

    @Before
    public void connect() throws Exception {
        // Each test gets its own SD folder from the rule, so camera settings don't carry over.
        camera = CameraStub.start(tmp.newFolder("sd"));
        RecorderSettingActivity settings = openSettings(camera).get();
        // The car setting group is opened before its driver_id row can be clicked; started() then
        // returns the DriverNumberActivity that click launched.
        click(settings.findViewById(R.id.rl_car_setting));
        click(row(settings, "driver_id"));
        driver = started(settings, DriverNumberActivity.class);
    }

    @After
    public void stopCamera() {
        TestHost.stopCamera(camera);
    }

    @Test
    public void onlyLettersAndDigitsAreSentPaddedToNine() throws Exception {
        EditText number = driver.findViewById(R.id.edit_driver_number);
        number.setText("AB-12");
        click(driver.findViewById(R.id.tv_ok));
        // The hyphen gets the format hint, and the screen stays open.
        assertEquals(driver.getString(R.string.my_driver_number_setting_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(driver.isFinishing());

        number.setText("ABCDEFGH123456789"); // longer than the camera takes
        click(driver.findViewById(R.id.tv_ok));
        // Seventeen characters get past the hint, but the camera refuses them: an error toast, and
        // the app's cached driver_id still matches the camera's unchanged value.
        awaitToast(driver.getString(R.string.my_error));
        assertFalse(driver.isFinishing());
        assertEquals(camera.setting("driver_id"), CarControlSettings.getSettingItem("driver_id").settingItemValue);

        number.setText("AB 12");
        click(driver.findViewById(R.id.tv_ok));
        awaitToast(driver.getString(R.string.my_driver_number_setting_hint2));
        // Five characters plus four trailing spaces make nine; the screen finishes only after the
        // success toast.
        assertEquals("AB 12    ", camera.setting("driver_id"));
        assertTrue(driver.isFinishing());
    }

    @Test
    public void cameraGoingAwayShowsTheDisconnectWarning() throws Exception {
        assertCameraLossWarns(camera, driver);
    }
}
