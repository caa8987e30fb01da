/*
 * Robolectric tests for the recorder tab of MainActivity, run against a CameraStub. Before each
 * test the phone joins the camera Wi-Fi "CARDV-1", and that connection info is kept. Tests can
 * then leave and rejoin by swapping the shadow WifiManager's connection info and broadcasting
 * NETWORK_STATE_CHANGED_ACTION. The tests check the connect handshake sent to the stub and the
 * stored connection list. They also check the tab's texts and button state, heartbeat and Wi-Fi
 * teardown when the app goes to the background or is destroyed, and learning the camera address
 * from a Wi-Fi Direct group.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.Arrays;

import camera.CameraStub;
import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.TestHost;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.util.PrefsUtil;
import cn.renlario.httpcontrolutil.CarControl;

/** The recorder tab on MainActivity: finding the camera on the phone's Wi-Fi and connecting to it. */
@RunWith(RobolectricTestRunner.class)
public class RecorderFragmentTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * This stays null in tests that never start a stub, so the camera there does not answer.
     */
    private CameraStub camera;
    private WifiManager wifi;
    private WifiInfo cameraWifi;
    private ActivityController<MainActivity> main;

    @Before
    public void joinCameraWifi() throws Exception {
        TestHost.joinCameraWifi("CARDV-1");
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // This is captured once so that tests can restore the camera network after leaveWifi().
        cameraWifi = wifi.getConnectionInfo();
    }

    @After
    public void stopCamera() {
        TestHost.stopCamera(camera);
    }

    private void leaveWifi() {
        // A blank WifiInfo makes the phone look off the camera network.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
    }

    private TextView text(int id) {
        // Views come from the activity held by main, so main must be built first.
        return main.get().findViewById(id);
    }

    @Test
    public void joiningTheCameraWifiConnectsAndOpensTheLiveView() throws Exception {
        camera = CameraStub.start(tmp.newFolder("sd"));
        // Leaving Wi-Fi before the activity is built makes the tab start in its not-connected
        // state.
        leaveWifi();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(main.get().getString(R.string.recorder_no_connect_hint), text(R.id.tv_connect_wifi_name).getText().toString());
        assertEquals(main.get().getString(R.string.connect_recorder), text(R.id.tv_enter_recorder).getText().toString());
        // The product box colour is kept to compare against after a camera has been stored.
        int freshColor = text(R.id.tv_big_product_image).getCurrentTextColor();

        // Restoring the camera info and broadcasting the change mimics the system reporting that
        // the network came back.
        shadowOf(wifi).setConnectionInfo(cameraWifi);
        main.get().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        TestHost.waitFor(3000, () -> text(R.id.tv_progress).getVisibility() == View.VISIBLE);
        // The enter button stays disabled while the connection is in progress.
        assertFalse(text(R.id.tv_enter_recorder).isEnabled());
        assertEquals(RecorderVlcActivity.class.getName(), TestHost.nextStarted(main.get()).getComponent().getClassName());
        // The exact order of commands the stub received is checked. The log shows the first
        // carries Build.MODEL as p1 and the fifth starts with time and auto.
        assertEquals(Arrays.asList(0x21, 0x01, 0x14, 0x06, 0x08), camera.receivedCommands());
        assertEquals("0x21 p1=" + Build.MODEL, camera.commandLog().get(0));
        assertTrue(camera.commandLog().get(4).startsWith("0x08 p1=time p2=auto,"));
        String stored = PrefsUtil.getString("recorder_connect_list", "");
        // The stored list must hold the SSID, the stub's model and its Wi-Fi password. The raw
        // value is passed as the failure message.
        assertTrue(stored, stored.contains("CARDV-1") && stored.contains(camera.model()) && stored.contains(camera.wifiPassword()));
        main.pause().resume(); // back from the live view, the stored camera is marked in the product box
        assertNotEquals(freshColor, text(R.id.tv_big_product_image).getCurrentTextColor());

        // back on the tab (tab switch), connected; the button now enters the live view
        main.get().findViewById(R.id.tab_album).performClick();
        main.get().findViewById(R.id.tab_recorder).performClick();
        TestHost.waitFor(1000, () -> true);
        assertEquals("CARDV-1", text(R.id.tv_connect_wifi_name).getText().toString());
        assertEquals(main.get().getString(R.string.enter_recorder), text(R.id.tv_enter_recorder).getText().toString());
        Thread.sleep(2000); // one live view per two seconds
        text(R.id.tv_enter_recorder).performClick();
        assertEquals(RecorderVlcActivity.class.getName(), TestHost.nextStarted(main.get()).getComponent().getClassName());

        // the camera going away shows the tab not connected
        camera.dropHeartbeatClients();
        // Once the stub drops its heartbeat clients, the button text falls back to the connect
        // label within five seconds.
        TestHost.waitFor(5000, () -> main.get().getString(R.string.connect_recorder).equals(text(R.id.tv_enter_recorder).getText().toString()));
    }

    @Test
    public void cameraNotAnsweringShowsTheFailHint() throws Exception {
        // No stub is started here, so the connect attempt on setup gets no answer.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        String hint = main.get().getString(R.string.tip_cardv_connect_fail);
        TestHost.awaitToast(hint);
        // After the fail toast the progress view is hidden and the button is enabled again.
        TestHost.waitFor(1000, () -> text(R.id.tv_progress).getVisibility() == View.GONE);
        assertTrue(text(R.id.tv_enter_recorder).isEnabled());
    }

    @Test
    public void connectButtonAsksForLocationThenForTheCameraWifi() throws Exception {
        leaveWifi();
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With location off, the connect button shows the location alert dialog instead of asking
        // for the Wi-Fi.
        shadowOf(location).setLocationEnabled(false);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        text(R.id.tv_enter_recorder).performClick();
        assertEquals(main.get().getString(R.string.location_authorization_alert),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());

        shadowOf(location).setLocationEnabled(true);
        text(R.id.tv_enter_recorder).performClick();
        // Confirming the second dialog opens the system Wi-Fi settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void leavingTheAppStopsTheHeartbeatAndTurnsWifiOff() throws Exception {
        camera = CameraStub.start(tmp.newFolder("sd"));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The automatic connect on setup starts the live view; consuming that start confirms the
        // handshake has finished.
        TestHost.nextStarted(main.get());
        assertEquals(1, camera.heartbeatClientCount());
        // Moving to the background must at once mark the app as backgrounded, clear
        // CarControl.IsConnected and turn Wi-Fi off.
        main.pause().stop();
        assertTrue(MyApplication.inBackground);
        assertFalse(CarControl.IsConnected.get());
        assertFalse(wifi.isWifiEnabled());
        // The stub sees the heartbeat client leave asynchronously, hence the wait.
        TestHost.waitFor(3000, () -> camera.heartbeatClientCount() == 0);
    }

    @Test
    public void wifiDirectGroupGivesTheCameraAddressWithoutConnecting() throws Exception {
        camera = CameraStub.start(tmp.newFolder("sd"));
        leaveWifi();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        WifiP2pInfo group = new WifiP2pInfo();
        group.groupFormed = true;
        // The prefix is TestHost.CAMERA up to and including its last dot. The group owner uses
        // that prefix with 7 as the final part.
        String prefix = TestHost.CAMERA.substring(0, TestHost.CAMERA.lastIndexOf('.') + 1);
        group.groupOwnerAddress = InetAddress.getByName(prefix + "7");
        WifiP2pManager p2p = (WifiP2pManager) main.get().getSystemService(Context.WIFI_P2P_SERVICE);
        // The receiver and its channel are read by reflection so the shadow P2P manager answers
        // the app's own channel with this group.
        Object receiver = ReflectionHelpers.getField(main.get(), "wifip2pReceiver");
        shadowOf(p2p).setConnectionInfo(ReflectionHelpers.getField(receiver, "channel"), group);
        // A CONNECTED NetworkInfo on the broadcast makes the receiver ask for the group info.
        main.get().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 13, 0, true, NetworkInfo.State.CONNECTED)));
        // The app is expected to settle on TestHost.CAMERA as the host and keep the group's
        // prefix.
        TestHost.waitFor(3000, () -> TestHost.CAMERA.equals(MyApplication.recorderHost));
        assertEquals(prefix, MyApplication.recorderIpPrefix);
        TestHost.waitFor(1500, () -> true);
        // No command reaches the stub, so the address is learned without starting the handshake.
        assertTrue(camera.commandLog().isEmpty());
    }

    @Test
    public void reconnectingKeepsOneNetworkRequestAndLeavingTheAppEndsTheAttempt() throws Exception {
        camera = CameraStub.start(tmp.newFolder("sd"));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.nextStarted(main.get());
        ConnectivityManager connectivity = (ConnectivityManager) main.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first connect leaves exactly one network callback registered.
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());

        // the camera goes away, its Wi-Fi comes back and the tab connects again
        camera.dropHeartbeatClients();
        TestHost.waitFor(5000, () -> !CarControl.IsConnected.get());
        // The command log is cleared so that the final check only sees commands from the
        // reconnect.
        camera.clearCommandLog();
        main.get().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        TestHost.waitFor(3000, () -> text(R.id.tv_progress).getVisibility() == View.VISIBLE);
        // Reconnecting must not register a second callback alongside the first.
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());

        // the user backs out of the app while it connects
        main.pause().stop().destroy();
        // Destroying the activity unregisters every network callback.
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        // The attempt already running still delivers its first command. After two more seconds it
        // must remain the only one, so the rest of the handshake is never sent.
        TestHost.waitFor(8000, () -> camera.receivedCommands().contains(0x21));
        long end = System.currentTimeMillis() + 2000;
        TestHost.waitFor(3000, () -> System.currentTimeMillis() > end);
        assertEquals(Arrays.asList(0x21), camera.receivedCommands());
    }
}
