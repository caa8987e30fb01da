/*
 * Drives SettingSelectActivity through the real settings screen. Each test starts a CameraStub on
 * a fresh temporary SD folder and opens RecorderSettingActivity connected to it. It then taps a
 * setting row and takes the option screen that row started. Tests tap an option or checkbox, wait
 * for the option screen to finish and read back the value the CameraStub stored, so one pass
 * covers both the UI and the command sent. The settings controller is kept so it can be paused
 * while the option screen is in front and resumed to check the refreshed row.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import static cn.renlario.aonicardv.TestHost.awaitToast;
import static cn.renlario.aonicardv.TestHost.click;
import static cn.renlario.aonicardv.module.ui.recorder.RecorderSettingActivityTest.assertCameraLossWarns;
import static cn.renlario.aonicardv.module.ui.recorder.RecorderSettingActivityTest.openSettings;
import static cn.renlario.aonicardv.module.ui.recorder.RecorderSettingActivityTest.row;
import static cn.renlario.aonicardv.module.ui.recorder.RecorderSettingActivityTest.started;
import static cn.renlario.aonicardv.module.ui.recorder.RecorderSettingActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import camera.CameraStub;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.TestHost;

/** The option screen as a settings row opens it, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingSelectActivityTest {

    /**
     * TemporaryFolder gives each test its own "sd" directory, so camera files and settings never
     * carry over between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private CameraStub camera;
    /**
     * Kept as a controller rather than an activity so tests can pause and resume the settings
     * screen around the option screen's lifetime.
     */
    private ActivityController<RecorderSettingActivity> settings;

    @Before
    public void connect() throws Exception {
        // The camera must already be running when openSettings connects to it.
        camera = CameraStub.start(tmp.newFolder("sd"));
        settings = openSettings(camera);
    }

    @After
    public void stopCamera() {
        // Stopping the CameraStub after every test frees it for the next test's own instance.
        TestHost.stopCamera(camera);
    }

    /** Taps the row of this key (on the car tab when asked) and opens the screen it starts. */
    private SettingSelectActivity options(boolean carTab, String key) {
        // Some keys only appear on the car tab, and the row lookup needs that tab selected first.
        if (carTab) {
            click(settings.get().findViewById(R.id.rl_car_setting));
        }
        click(row(settings.get(), key));
        // Pausing matches the settings screen going to the background when the option screen
        // starts, and a later resume makes it refresh.
        settings.pause();
        return started(settings.get(), SettingSelectActivity.class);
    }

    private static View option(SettingSelectActivity options, int position) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // this only works for rows on screen; the scroll test checks off-screen rows through the
        // list directly.
        return ((RecyclerView) options.findViewById(R.id.rv_setting_select)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pickedOptionIsSetOnTheCameraAndShownOnReturn() throws Exception {
        SettingSelectActivity options = options(false, "volume");
        // Position 2 of the volume list is medium, the camera's current value, so it carries the
        // selected icon while position 3 carries the unselected one.
        View medium = option(options, 2);
        assertEquals(options.getString(R.string.car_setting_option_medium), text(medium, R.id.tv_option_value));
        // Comparing constant states checks that the same drawable resource is used, not the same
        // object instance.
        assertEquals(options.getDrawable(R.mipmap.icon_selected).getConstantState(), medium.findViewById(R.id.tv_select).getBackground().getConstantState());
        assertEquals(options.getDrawable(R.mipmap.icon_unselect).getConstantState(), option(options, 3).findViewById(R.id.tv_select).getBackground().getConstantState());

        click(option(options, 3).findViewById(R.id.layout));
        // The option screen finishes only after the camera answers, so waiting for isFinishing
        // orders the read of camera.setting after the command.
        TestHost.waitFor(5000, options::isFinishing);
        assertEquals("high", camera.setting("volume"));
        // Resuming the settings screen makes it reload, so the volume row now shows the new value.
        settings.resume();
        assertEquals(options.getString(R.string.car_setting_option_high), text(row(settings.get(), "volume"), R.id.tv_value));
    }

    @Test
    public void refusedChangeShowsTheErrorHint() throws Exception {
        SettingSelectActivity options = options(true, "rtsp_switch");
        // The CameraStub refuses this change, so the error toast must appear and the stored value
        // must stay front.
        click(option(options, 1).findViewById(R.id.layout));
        awaitToast(options.getString(R.string.my_error));
        assertEquals("front", camera.setting("rtsp_switch"));
    }

    @Test
    public void stampSendsTheCheckedItemsTogether() throws Exception {
        SettingSelectActivity options = options(true, "stamp");
        // Position 1 starts checked. Tapping position 2 adds it, and the screen sends every
        // checked item as one comma-joined value, here time,speed,gps.
        assertTrue(((CheckBox) option(options, 1).findViewById(R.id.switch_button)).isChecked());
        click(option(options, 2).findViewById(R.id.switch_button));
        TestHost.waitFor(5000, options::isFinishing);
        assertEquals("time,speed,gps", camera.setting("stamp"));
    }

    @Test
    public void cameraGoingAwayShowsTheDisconnectWarning() throws Exception {
        assertCameraLossWarns(camera, options(false, "volume"));
    }

    @Test
    public void stampKeepsTheCheckedItemsOfRowsScrolledOutOfView() throws Exception {
        click(settings.get().findViewById(R.id.rl_car_setting));
        click(row(settings.get(), "stamp"));
        settings.pause();
        // The +h160dp qualifier shrinks the window so only a few rows fit. It must be set before
        // the option screen is created so that screen lays out with it.
        RuntimeEnvironment.setQualifiers("+h160dp"); // a short window, as in split screen
        SettingSelectActivity options = started(settings.get(), SettingSelectActivity.class);
        RecyclerView list = options.findViewById(R.id.rv_setting_select);
        list.scrollToPosition(3);
        // Idling the main looper lets the scroll and the layout run before the view holders are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // A null holder at position 0 shows that the first row is no longer laid out, yet its
        // checked state must still be sent.
        assertNull(list.findViewHolderForAdapterPosition(0));
        click(option(options, 3).findViewById(R.id.switch_button));
        TestHost.waitFor(5000, options::isFinishing);
        // The sent value still holds the items checked in rows now off screen, with the newly
        // checked item from position 3 added at the end.
        assertEquals("time,speed,driver_id", camera.setting("stamp"));
    }
}
