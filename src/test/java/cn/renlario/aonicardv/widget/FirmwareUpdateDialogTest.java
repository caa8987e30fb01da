/*
 * Runs a firmware update from start to finish. The app connects to a CameraStub from the recorder
 * tab, and the user disconnects from the live view. The dialog is then shown with a firmware file
 * and its MD5, and a Wi-Fi state broadcast makes the app reconnect. The update counts as done when
 * the success toast shows and MainActivity is started; each test then checks what the camera
 * received.
 */
package cn.renlario.aonicardv.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import camera.CameraStub;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.TestHost;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.util.FileHasher;

/** A firmware file handed to the dialog reaches the camera stand-in when the phone reconnects. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateDialogTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private CameraStub camera;

    @After
    public void stopCamera() {
        TestHost.stopCamera(camera);
    }

    /** Connects, disconnects from the live view, hands the dialog the firmware and lets the phone reconnect. */
    private FragmentActivity updateOnReconnect(File firmware) throws Exception {
        // The camera's SSID is what the recorder tab connects to.
        FragmentActivity main = TestHost.connectFromRecorderTab(camera.wifiSsid()).get();
        // the user disconnects from the live view
        Activity live = TestHost.openLiveView(main);
        TestHost.click(live.findViewById(R.id.iv_discount));
        // The negative button of the dialog opened by the disconnect icon drops the link. Waiting
        // for zero heartbeat clients makes sure it is down before the firmware dialog appears.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        TestHost.waitFor(5000, () -> camera.heartbeatClientCount() == 0);

        byte[] bytes = new byte[100000];
        // A fixed seed makes the 100000 bytes the same on every run.
        new Random(1).nextBytes(bytes);
        Files.write(firmware.toPath(), bytes);
        new FirmwareUpdateDialog(main, firmware.getPath(), FileHasher.fileMd5(firmware)).show();
        // the phone's Wi-Fi reports the camera's network again
        main.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // Ten seconds covers the reconnect as well as the upload.
        TestHost.waitFor(10000, () -> ShadowToast.showedToast(main.getString(R.string.update_success)));
        Intent started;
        // Other activities may be started on the way, so started intents are read off until
        // MainActivity's is found.
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (!started.getComponent().getClassName().equals(MainActivity.class.getName()));
        return main;
    }

    @Test
    public void firmwareIsUploadedOnReconnectAndTheCameraOkLeadsToMainActivity() throws Exception {
        camera = CameraStub.start(tmp.newFolder("sd"));
        File firmware = tmp.newFile("firmware.bin");
        updateOnReconnect(firmware);
        // The expected hash is lowercased to match the form lastUploadMd5 returns.
        assertEquals(FileHasher.fileMd5(firmware).toLowerCase(), camera.lastUploadMd5());
    }

    @Test
    public void anMstarCameraVerifiesTheMd5OfTheFirmwareItHolds() throws Exception {
        camera = CameraStub.start(tmp.newFolder("sd"));
        // With the MSTAR chip the dialog is handed the file the camera already holds.
        camera.setChip("MSTAR");
        FragmentActivity main = updateOnReconnect(camera.firmwareFile());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.start_update)));
        // The start_update toast shows the update went ahead, while a null last upload MD5 shows
        // no file was uploaded.
        assertEquals(null, camera.lastUploadMd5());
    }
}
