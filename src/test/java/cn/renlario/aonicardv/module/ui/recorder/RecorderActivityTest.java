/*
 * Runs RecorderActivity, the RTSP player live view, against a CameraStub after connecting from the
 * recorder tab. @Before waits until the loading icon hides, meaning the stream is playing. The
 * tests cover stream recovery, photo and short-video capture, notices pushed by the camera, and
 * clarity, mic and beep changes. The checks it shares with the other live view come from
 * RecorderVlcActivityTest's static helpers.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import static cn.renlario.aonicardv.TestHost.click;
import static org.junit.Assert.assertEquals;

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

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import camera.CameraStub;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.TestHost;
import cn.renlario.aonicardv.module.ui.MainActivity;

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
        MainActivity main = TestHost.connectFromRecorderTab("CARDV-1").get();
        TestHost.nextStarted(main);
        live = Robolectric.buildActivity(RecorderActivity.class, new Intent(main, RecorderActivity.class)).setup().get();
        // the GL thread reports the player's surface
        RtspPlayerView player = (RtspPlayerView) ((ViewGroup) view(R.id.fl_player_container)).getChildAt(0);
        // Called by hand, with null arguments, because no GL thread runs here; the 8 s wait below
        // depends on it for the loading icon to clear.
        player.new CustomRenderer().onSurfaceCreated(null, null);
        TestHost.waitFor(8000, () -> view(R.id.iv_loading).getVisibility() == View.GONE);
    }

    @After
    public void stopCamera() {
        TestHost.stopCamera(camera);
    }

    private View view(int id) {
        return live.findViewById(id);
    }

    private void toast(int text) throws Exception {
        TestHost.awaitToast(live.getString(text));
    }

    @Test
    public void streamPlaysAndRetriesUntilTheCameraAnswers() throws Exception {
        // Exactly one RTSP connection so far: setup did not reconnect.
        assertEquals(1, camera.rtspConnectionCount());
        TestHost.waitFor(3000, () -> ((TextView) view(R.id.tv_speed)).getText().toString().endsWith("kb/s"));
        // Points the stream at a closed port and returns that address, so a listener can be opened
        // on it later.
        InetSocketAddress address = RecorderVlcActivityTest.streamMovesToAClosedPort(camera);
        TestHost.waitFor(3000, () -> view(R.id.iv_loading).getVisibility() == View.VISIBLE);
        Thread.sleep(1000); // the player finds nothing there
        // Once something listens there the player reconnects and loading hides; the socket closes
        // when the try block ends.
        try (ServerSocket stream = RecorderVlcActivityTest.listen(address)) {
            TestHost.waitFor(5000, () -> view(R.id.iv_loading).getVisibility() == View.GONE);
        }
    }

    @Test
    public void photoShortVideoAndCameraNotices() throws Exception {
        click(view(R.id.ll_fullscreen_take_photo));
        toast(R.string.photo_saved);
        // With the SD state BAD, the short-video request is answered with the format hint and no
        // recording.
        camera.setSdState(CameraStub.SdState.BAD);
        click(view(R.id.ll_fullscreen_video));
        toast(R.string.recorder_format_error_sd_card);

        camera.setSdState(CameraStub.SdState.OK);
        // A 2 s clip: progress must show above zero while it records and be gone once video_saved
        // appears.
        camera.setSmallVideoSeconds(2);
        click(view(R.id.ll_fullscreen_video));
        ProgressBar progress = (ProgressBar) view(R.id.pb_recorder_video);
        TestHost.waitFor(3000, () -> progress.getVisibility() == View.VISIBLE && progress.getProgress() > 0);
        toast(R.string.video_saved);
        assertEquals(View.GONE, progress.getVisibility());

        // A 3 s event recording shows tv_urgent, then both it and the progress bar hide within 5
        // s.
        camera.startEventRecord(3);
        TestHost.waitFor(3000, () -> view(R.id.tv_urgent).getVisibility() == View.VISIBLE);
        TestHost.waitFor(5000, () -> progress.getVisibility() == View.GONE && view(R.id.tv_urgent).getVisibility() == View.GONE);
        // A camera push of open_light with no payload shows tv_record_notication, which hides
        // again on its own.
        camera.notifyClients("open_light", null);
        TestHost.waitFor(3000, () -> view(R.id.tv_record_notication).getVisibility() == View.VISIBLE);
        TestHost.waitFor(5000, () -> view(R.id.tv_record_notication).getVisibility() == View.GONE);
    }

    @Test
    public void clarityMicAndBeepChangeOnTheCamera() throws Exception {
        TestHost.waitFor(3000, () -> view(R.id.ll_recorder_clarity).getVisibility() == View.VISIBLE);
        click(view(R.id.tv_recorder_clarity_low));
        // Low clarity sets the camera's live resolution to "0" and makes a second RTSP connection;
        // the low button's text turns white.
        TestHost.waitFor(5000, () -> "0".equals(camera.liveResolution()) && camera.rtspConnectionCount() == 2);
        TestHost.waitFor(5000, () -> view(R.id.iv_loading).getVisibility() == View.GONE);
        assertEquals(live.getResources().getColor(R.color.white), ((TextView) view(R.id.tv_recorder_clarity_low)).getCurrentTextColor());

        click(view(R.id.iv_sound_mic));
        click(view(R.id.rl_recorder_play));
        click(view(R.id.tv_sound_volume));
        // After these three taps both the mic and beep_sound settings on the camera read "off".
        TestHost.waitFor(3000, () -> "off".equals(camera.setting("mic")) && "off".equals(camera.setting("beep_sound")));
    }

    @Test
    public void albumAndSettingsOpenOnceThePlayerStops() throws Exception {
        // The shared helpers take the activity, so the same checks run against both live views.
        RecorderVlcActivityTest.assertAlbumAndSettingsOpen(live, camera);
    }

    @Test
    public void userDisconnectStopsTheHeartbeat() throws Exception {
        RecorderVlcActivityTest.assertUserDisconnectStopsTheHeartbeat(live, camera);
    }

    @Test
    public void lostHeartbeatWarnsUntilTheUserLeaves() throws Exception {
        RecorderVlcActivityTest.assertLostHeartbeatWarnsUntilTheUserLeaves(live, camera);
    }

    @Test
    public void everyPhotoGetsItsReply() throws Exception {
        RecorderVlcActivityTest.assertEveryPhotoGetsItsReply(live);
    }
}
