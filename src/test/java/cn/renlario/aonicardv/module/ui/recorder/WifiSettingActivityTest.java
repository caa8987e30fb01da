/*
 * Opens the Wi-Fi password screen through its row on the Wi-Fi tab of the settings screen and
 * submits passwords to a CameraStub. Each submitted password shows its own hint toast. The
 * accepted one reaches the camera and is also written into the stored recorder list in PrefsUtil,
 * which the test reads back as JSON with Gson. A second test destroys the screen after the camera
 * has dropped its heartbeat and checks that no disconnect warning dialog is left showing.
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
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import camera.CameraStub;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.TestHost;
import cn.renlario.aonicardv.bean.RecorderConnectListBean;
import cn.renlario.aonicardv.util.PrefsUtil;
import cn.renlario.httpcontrolutil.CarControl;

/** The Wi-Fi password screen as its settings row opens it, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WifiSettingActivityTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private CameraStub camera;

    @Before
    public void startCamera() throws Exception {
        // Each test opens the settings itself, so setup only starts the camera.
        camera = CameraStub.start(tmp.newFolder("sd"));
    }

    @After
    public void stopCamera() {
        TestHost.stopCamera(camera);
    }

    @Test
    public void passwordRulesShowHintsAndAValidOneIsStored() throws Exception {
        RecorderSettingActivity settings = openSettings(camera).get();
        click(settings.findViewById(R.id.rl_wifi_setting));
        click(row(settings, "wifi_password_modify"));
        WifiSettingActivity wifi = started(settings, WifiSettingActivity.class);
        // The SSID label is found through the decor view because text searches inside a given
        // view.
        assertEquals(camera.wifiSsid(), text(wifi.getWindow().getDecorView(), R.id.tv_wifi_ssd));

        EditText password = wifi.findViewById(R.id.edit_wifi_password);
        // too short, not letters and digits, then a valid one
        String[] passwords = {"1234567", "abcd-1234", "abcd1234"};
        int[] hints = {R.string.my_wifi_password_setting_hint3, R.string.my_wifi_password_setting_hint2, R.string.my_wifi_password_setting_hint4};
        for (int i = 0; i < passwords.length; i++) {
            password.setText(passwords[i]);
            click(wifi.findViewById(R.id.tv_submit_ok));
            awaitToast(wifi.getString(hints[i]));
        }
        // Only the last password of the three reached the camera.
        assertEquals("abcd1234", camera.wifiPassword());
        // The stored list is a JSON array of RecorderConnectListBean, with the connected camera's
        // entry expected first.
        RecorderConnectListBean[] saved = new Gson().fromJson(PrefsUtil.getString("recorder_connect_list", null), RecorderConnectListBean[].class);
        assertEquals(camera.wifiSsid(), saved[0].getWifiSSID());
        assertEquals("abcd1234", saved[0].getWifiPassword());

        // spaces are dropped from what is sent, and so from what is kept
        password.setText("wxyz 5678");
        click(wifi.findViewById(R.id.tv_submit_ok));
        // The wait also requires the latest dialog to be closed, so the screen has finished
        // handling the reply before the stored list is read again.
        TestHost.waitFor(5000, () -> "wxyz5678".equals(camera.wifiPassword()) && !ShadowDialog.getLatestDialog().isShowing());
        saved = new Gson().fromJson(PrefsUtil.getString("recorder_connect_list", null), RecorderConnectListBean[].class);
        assertEquals("wxyz5678", saved[0].getWifiPassword());

        // The same screen, still open, must warn when the camera goes away.
        assertCameraLossWarns(camera, wifi);
    }

    @Test
    public void aDisconnectAsTheScreenIsDestroyedShowsNoWarning() throws Exception {
        RecorderSettingActivity settings = openSettings(camera).get();
        click(settings.findViewById(R.id.rl_wifi_setting));
        click(row(settings, "wifi_password_modify"));
        ActivityController<WifiSettingActivity> wifi =
                Robolectric.buildActivity(WifiSettingActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        // The CameraStub cuts its heartbeat clients, and the wait below makes sure the app has
        // seen the disconnect before the screen is destroyed.
        camera.dropHeartbeatClients();
        TestHost.waitFor(5000, () -> !CarControl.IsConnected.get());
        wifi.pause().stop().destroy();
        // Idling a second runs any warning posted late, so it would show up in the loop below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog counts as the warning when it contains tv_warning_word, and any such dialog
            // still showing fails the test.
            assertFalse(dialog.isShowing() && dialog.findViewById(R.id.tv_warning_word) != null);
        }
    }
}
