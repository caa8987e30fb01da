package cn.renlario.aonicardv.module.ui.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnorel.player.RtspPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import camera.CameraStub;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.TestHost;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.httpcontrolutil.CarControl;

/**
 * The other live view, on the RTSP player: nothing in the app starts it, so it is started by
 * intent once connected, as the recorder tab starts RecorderVlcActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private CameraStub camera;
    private RecorderActivity live;

    @Before
    public void openLiveView() throws Exception {
        camera = CameraStub.start(tmp.newFolder("sd"));
        TestHost.joinCameraWifi("CARDV-1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.waitFor(15000, () -> shadowOf(main).getNextStartedActivity() != null);
        live = Robolectric.buildActivity(RecorderActivity.class, new Intent(main, RecorderActivity.class)).setup().get();
        // the GL thread reports the player's surface
        RtspPlayerView player = (RtspPlayerView) ((ViewGroup) view(R.id.fl_player_container)).getChildAt(0);
        player.new CustomRenderer().onSurfaceCreated(null, null);
        TestHost.waitFor(8000, () -> view(R.id.iv_loading).getVisibility() == View.GONE);
    }

    @After
    public void stopCamera() {
        CarControl.HeartBeatStop();
        CarControl.IsConnected.set(false);
        camera.stop();
    }

    private View view(int id) {
        return live.findViewById(id);
    }

    private void click(int id) throws Exception {
        view(id).performClick();
        TestHost.waitFor(100, () -> true); // lets the debounced buttons take the next tap
    }

    private void toast(int text) throws Exception {
        TestHost.waitFor(8000, () -> live.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void streamPlaysAndRetriesUntilTheCameraAnswers() throws Exception {
        assertEquals(1, camera.rtspConnectionCount());
        TestHost.waitFor(3000, () -> ((TextView) view(R.id.tv_speed)).getText().toString().endsWith("kb/s"));
        InetSocketAddress address;
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName(TestHost.CAMERA))) {
            address = (InetSocketAddress) probe.getLocalSocketAddress();
        }
        camera.notifyClients("rtsp_url", "rtsp://" + TestHost.CAMERA + ":" + address.getPort() + "/live");
        TestHost.waitFor(3000, () -> view(R.id.iv_loading).getVisibility() == View.VISIBLE);
        Thread.sleep(1000); // the player finds nothing there
        try (ServerSocket stream = new ServerSocket()) {
            stream.setReuseAddress(true);
            stream.bind(address);
            TestHost.waitFor(5000, () -> view(R.id.iv_loading).getVisibility() == View.GONE);
        }
    }

    @Test
    public void photoShortVideoAndCameraNotices() throws Exception {
        click(R.id.ll_fullscreen_take_photo);
        toast(R.string.photo_saved);
        camera.setSdState(CameraStub.SdState.BAD);
        click(R.id.ll_fullscreen_video);
        toast(R.string.recorder_format_error_sd_card);

        camera.setSdState(CameraStub.SdState.OK);
        camera.setSmallVideoSeconds(2);
        click(R.id.ll_fullscreen_video);
        ProgressBar progress = (ProgressBar) view(R.id.pb_recorder_video);
        TestHost.waitFor(3000, () -> progress.getVisibility() == View.VISIBLE && progress.getProgress() > 0);
        toast(R.string.video_saved);
        assertEquals(View.GONE, progress.getVisibility());

        camera.startEventRecord(3);
        TestHost.waitFor(3000, () -> view(R.id.tv_urgent).getVisibility() == View.VISIBLE);
        TestHost.waitFor(5000, () -> progress.getVisibility() == View.GONE && view(R.id.tv_urgent).getVisibility() == View.GONE);
        camera.notifyClients("open_light", null);
        TestHost.waitFor(3000, () -> view(R.id.tv_record_notication).getVisibility() == View.VISIBLE);
        TestHost.waitFor(5000, () -> view(R.id.tv_record_notication).getVisibility() == View.GONE);
    }

    @Test
    public void clarityMicAndBeepChangeOnTheCamera() throws Exception {
        TestHost.waitFor(3000, () -> view(R.id.ll_recorder_clarity).getVisibility() == View.VISIBLE);
        click(R.id.tv_recorder_clarity_low);
        TestHost.waitFor(5000, () -> "0".equals(camera.liveResolution()) && camera.rtspConnectionCount() == 2);
        TestHost.waitFor(5000, () -> view(R.id.iv_loading).getVisibility() == View.GONE);
        assertEquals(live.getResources().getColor(R.color.white), ((TextView) view(R.id.tv_recorder_clarity_low)).getCurrentTextColor());

        click(R.id.iv_sound_mic);
        click(R.id.rl_recorder_play);
        click(R.id.tv_sound_volume);
        TestHost.waitFor(3000, () -> "off".equals(camera.setting("mic")) && "off".equals(camera.setting("beep_sound")));
    }

    @Test
    public void albumAndSettingsOpenOnceThePlayerStops() throws Exception {
        click(R.id.ll_recorder_album);
        assertEquals(RecorderAlbumActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        click(R.id.iv_setting);
        ShadowActivity.IntentForResult settings = shadowOf(live).getNextStartedActivityForResult();
        assertEquals(RecorderSettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        camera.clearCommandLog();
        shadowOf(live).receiveResult(settings.intent, Activity.RESULT_OK, null);
        TestHost.waitFor(8000, () -> camera.receivedCommands().contains(0x1A));
    }

    @Test
    public void userDisconnectStopsTheHeartbeat() throws Exception {
        click(R.id.iv_discount);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        assertTrue(live.isFinishing());
        assertFalse(CarControl.IsConnected.get());
        TestHost.waitFor(3000, () -> camera.heartbeatClientCount() == 0);
    }

    @Test
    public void lostHeartbeatWarnsUntilTheUserLeaves() throws Exception {
        camera.dropHeartbeatClients();
        TestHost.waitFor(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(live.getString(R.string.tip_cardv_disconnect),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_warning_word)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(live.isFinishing());
    }
}
