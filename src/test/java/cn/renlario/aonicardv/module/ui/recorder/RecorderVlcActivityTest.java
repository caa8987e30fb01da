/*
 * Tests the live view, RecorderVlcActivity, against a CameraStub after MainActivity connects from
 * the recorder tab to "CARDV-1". Setup builds the live view from the intent MainActivity started
 * and calls every surfaceCreated callback on Robolectric's fake surface holder, so the player gets
 * its surface. It then waits for the loading icon to hide. Each test acts on views and checks the
 * camera's side: RTSP connection count, stored settings, saved files and received commands.
 * Several static checks take the activity and camera as arguments, so other test classes can run
 * them against their own live view.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import static cn.renlario.aonicardv.TestHost.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import camera.CameraStub;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.TestHost;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.httpcontrolutil.CarControl;

/** The live view as the recorder tab opens it once connected, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecorderVlcActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private CameraStub camera;
    private ActivityController<MainActivity> main;
    /**
     * The controller is kept so a test can drive pause, stop and destroy; live is the activity it
     * holds.
     */
    private ActivityController<RecorderVlcActivity> liveView;
    private RecorderVlcActivity live;

    @Before
    public void openLiveView() throws Exception {
        camera = CameraStub.start(tmp.newFolder("sd"));
        main = TestHost.connectFromRecorderTab("CARDV-1");
        liveView = Robolectric.buildActivity(RecorderVlcActivity.class, TestHost.nextStarted(main.get())).setup();
        live = liveView.get();
        // the window hands the player its surface
        SurfaceView surface = live.findViewById(R.id.video_surface);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Loading hidden is the state every test starts from; 8 s of real time is allowed for the
        // first connection.
        TestHost.waitFor(8000, () -> view(R.id.iv_loading).getVisibility() == View.GONE);
    }

    @After
    public void stopCamera() {
        TestHost.stopCamera(camera);
    }

    private View view(int id) {
        return live.findViewById(id);
    }

    private static int resId(android.graphics.drawable.Drawable drawable) {
        // The resource id the drawable was created from, so icons are compared by id rather than
        // by pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private void toast(int text) throws Exception {
        TestHost.awaitToast(live.getString(text));
    }

    @Test
    public void streamPlaysFromTheCameraAndSpeedShows() throws Exception {
        // Exactly one RTSP connection, so setup must not have opened the stream twice.
        assertEquals(1, camera.rtspConnectionCount());
        TestHost.waitFor(3000, () -> ((TextView) view(R.id.tv_speed)).getText().toString().endsWith("kb/s"));
    }

    /** Runs the app for ms of its clock. */
    private static void runFor(long ms) throws Exception {
        // The deadline is on SystemClock, the app's clock, while the wait is allowed twice the
        // span plus 5 s of real time; runFor(1500), for example, may wait up to 8000 ms.
        long end = SystemClock.uptimeMillis() + ms;
        TestHost.waitFor(ms * 2 + 5000, () -> SystemClock.uptimeMillis() >= end);
    }

    /** Points the live view at a stream address on the camera where nothing listens yet. */
    static InetSocketAddress streamMovesToAClosedPort(CameraStub camera) throws Exception {
        InetSocketAddress address;
        // Binding port 0 lets the system pick a free port on the camera's address; closing the
        // probe at once leaves that port with no listener.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName(TestHost.CAMERA))) {
            address = (InetSocketAddress) probe.getLocalSocketAddress();
        }
        camera.notifyClients("rtsp_url", "rtsp://" + TestHost.CAMERA + ":" + address.getPort() + "/live");
        return address;
    }

    static ServerSocket listen(InetSocketAddress address) throws Exception {
        ServerSocket server = new ServerSocket();
        // Reuse-address is set so the same port the probe just held can be bound again at once.
        server.setReuseAddress(true);
        server.bind(address);
        return server;
    }

    @Test
    public void failedStreamRetriesEverySecondAtMostTenTimes() throws Exception {
        InetSocketAddress address = streamMovesToAClosedPort(camera);
        runFor(1500);
        // After 1.5 s on the closed port, the view is still loading.
        assertEquals(View.VISIBLE, view(R.id.iv_loading).getVisibility());
        try (ServerSocket stream = listen(address)) {
            // Once a socket listens, a later retry connects and loading hides, which shows that
            // retries happen.
            TestHost.waitFor(5000, () -> view(R.id.iv_loading).getVisibility() == View.GONE);
        }
        address = streamMovesToAClosedPort(camera);
        runFor(11500); // the first try and ten retries, a second apart
        try (ServerSocket stream = listen(address)) {
            // Once the retries are spent, none may follow: after 2.5 s more with a listener, a 1
            // ms accept must time out with no connection queued, and loading stays up.
            runFor(2500);
            stream.setSoTimeout(1);
            assertThrows(SocketTimeoutException.class, stream::accept);
            assertEquals(View.VISIBLE, view(R.id.iv_loading).getVisibility());
        }
    }

    @Test
    public void photoIsTakenOrTheSdErrorShows() throws Exception {
        int photos = camera.listFiles(CameraStub.PHOTO).size();
        click(view(R.id.ll_fullscreen_take_photo));
        toast(R.string.photo_saved);
        // One new photo file on the camera, and the button is usable again afterwards.
        assertEquals(photos + 1, camera.listFiles(CameraStub.PHOTO).size());
        assertTrue(view(R.id.tv_fullscreen_take_photo).isEnabled());

        // Each SD state leads to its own toast: MISSING to recorder_no_sd_card, BAD to
        // recorder_format_error_sd_card.
        camera.setSdState(CameraStub.SdState.MISSING);
        click(view(R.id.ll_fullscreen_take_photo));
        toast(R.string.recorder_no_sd_card);
        camera.setSdState(CameraStub.SdState.BAD);
        click(view(R.id.ll_fullscreen_take_photo));
        toast(R.string.recorder_format_error_sd_card);
    }

    @Test
    public void shortVideoRunsTheProgressUntilTheCameraSavesIt() throws Exception {
        camera.setSmallVideoSeconds(2);
        int events = camera.listFiles(CameraStub.EVENT).size();
        click(view(R.id.ll_fullscreen_video));
        ProgressBar progress = (ProgressBar) view(R.id.pb_recorder_video);
        TestHost.waitFor(3000, () -> progress.getVisibility() == View.VISIBLE && progress.getProgress() > 0);
        // The bar's max is 10, whatever short-video length the camera was given.
        assertEquals(10, progress.getMax());
        // The video button stays disabled while recording and is enabled again once the
        // video_saved toast shows and the bar hides.
        assertFalse(view(R.id.tv_fullscreen_video).isEnabled());
        toast(R.string.video_saved);
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(view(R.id.tv_fullscreen_video).isEnabled());
        assertEquals(events + 1, camera.listFiles(CameraStub.EVENT).size());
    }

    @Test
    public void eventRecordingBlinksAndAlertsShowForThreeSeconds() throws Exception {
        camera.startEventRecord(3);
        ProgressBar progress = (ProgressBar) view(R.id.pb_recorder_video);
        TestHost.waitFor(3000, () -> view(R.id.tv_urgent).getVisibility() == View.VISIBLE);
        // A 3 s event record gives a bar max of 3; the urgent label and the bar must both hide
        // when it ends.
        assertEquals(3, progress.getMax());
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestHost.waitFor(5000, () -> progress.getVisibility() == View.GONE);
        assertEquals(View.GONE, view(R.id.tv_urgent).getVisibility());

        View alert = view(R.id.tv_record_notication);
        // A driver_time_long notification with no value shows the fatigue icon on the alert view.
        camera.notifyClients("driver_time_long", null);
        TestHost.waitFor(3000, () -> alert.getVisibility() == View.VISIBLE);
        assertEquals(R.mipmap.recording_icon_fatigue, resId(alert.getBackground()));
        // Timed on the wall clock from the first sighting, so more than 2.5 s is a lower bound for
        // a three-second display.
        long shown = System.currentTimeMillis();
        TestHost.waitFor(5000, () -> alert.getVisibility() == View.GONE);
        assertTrue(System.currentTimeMillis() - shown > 2500);
    }

    @Test
    public void clarityShowsTheCameraLevelAndSwitchesIt() throws Exception {
        TextView high = (TextView) view(R.id.tv_recorder_clarity_high);
        TextView medium = (TextView) view(R.id.tv_recorder_clarity_medium);
        TestHost.waitFor(3000, () -> view(R.id.ll_recorder_clarity).getVisibility() == View.VISIBLE);
        int white = live.getResources().getColor(R.color.white);
        // The selected level is drawn in white, and medium starts selected.
        assertEquals(white, medium.getCurrentTextColor());

        click(view(R.id.tv_recorder_clarity_high));
        // Choosing high must set the camera's live resolution to "2" and reconnect, making a
        // second RTSP connection.
        TestHost.waitFor(5000, () -> "2".equals(camera.liveResolution()) && camera.rtspConnectionCount() == 2);
        TestHost.waitFor(5000, () -> view(R.id.iv_loading).getVisibility() == View.GONE);
        assertEquals(white, high.getCurrentTextColor());
        assertTrue(white != medium.getCurrentTextColor());
    }

    @Test
    public void micAndBeepToggleOnTheCamera() throws Exception {
        ImageView mic = (ImageView) view(R.id.iv_sound_mic);
        // The mic starts on; one tap must store "off" on the camera and switch the icon.
        assertEquals(R.mipmap.open_do_sound, resId(mic.getDrawable()));
        click(view(R.id.iv_sound_mic));
        TestHost.waitFor(3000, () -> "off".equals(camera.setting("mic")));
        assertEquals(R.mipmap.close_do_sound, resId(mic.getDrawable()));

        View beep = view(R.id.tv_sound_volume);
        // The beep control stays hidden until rl_recorder_play is tapped.
        assertEquals(View.GONE, beep.getVisibility());
        click(view(R.id.rl_recorder_play));
        assertEquals(View.VISIBLE, beep.getVisibility());
        click(view(R.id.tv_sound_volume));
        TestHost.waitFor(3000, () -> "off".equals(camera.setting("beep_sound")));
        assertEquals(R.mipmap.recording_icon_sound_close, resId(beep.getBackground()));
    }

    /** The album and camera settings buttons open their screens; back from the settings, the live view reloads the video settings. */
    static ShadowActivity.IntentForResult assertAlbumAndSettingsOpen(Activity live, CameraStub camera) throws Exception {
        click(live.findViewById(R.id.ll_recorder_album));
        assertEquals(RecorderAlbumActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());

        click(live.findViewById(R.id.iv_setting));
        ShadowActivity.IntentForResult settings = shadowOf(live).getNextStartedActivityForResult();
        assertEquals(RecorderSettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        // The log is cleared just before the result is delivered, so 0x1A must come from the
        // return and not from start-up.
        camera.clearCommandLog();
        // Delivers RESULT_OK to the live view for the recorded settings intent, with no data.
        shadowOf(live).receiveResult(settings.intent, Activity.RESULT_OK, null);
        TestHost.waitFor(8000, () -> camera.receivedCommands().contains(0x1A));
        return settings;
    }

    @Test
    public void albumAndCameraSettingsOpenAndSettingsReturnRefreshesVideoSettings() throws Exception {
        // The settings screen must be started for a result with request code 10002.
        assertEquals(10002, assertAlbumAndSettingsOpen(live, camera).requestCode);
    }

    /** The user disconnects and confirms: the live view closes and the heartbeat stops. */
    static void assertUserDisconnectStopsTheHeartbeat(Activity live, CameraStub camera) throws Exception {
        click(live.findViewById(R.id.iv_discount));
        // btn_negative on the prompt confirms the disconnect.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        assertTrue(live.isFinishing());
        // The connected flag must be cleared as soon as the view finishes, while the heartbeat
        // count on the camera drops later, so it is polled.
        assertFalse(CarControl.IsConnected.get());
        TestHost.waitFor(3000, () -> camera.heartbeatClientCount() == 0);
    }

    @Test
    public void userDisconnectStopsTheHeartbeatAndTheTabShowsIt() throws Exception {
        assertUserDisconnectStopsTheHeartbeat(live, camera);
        // Pausing then resuming MainActivity makes the recorder tab refresh from the disconnected
        // state.
        main.pause().resume(); // back on the recorder tab
        TextView wifiName = main.get().findViewById(R.id.tv_connect_wifi_name);
        assertEquals(live.getString(R.string.recorder_no_connect_hint), wifiName.getText().toString());
        assertEquals(live.getString(R.string.connect_recorder), ((TextView) main.get().findViewById(R.id.tv_enter_recorder)).getText().toString());
    }

    @Test
    public void lostHeartbeatWarnsUntilTheUserLeaves() throws Exception {
        assertLostHeartbeatWarnsUntilTheUserLeaves(live, camera);
    }

    /** The camera drops the heartbeat: the warning shows until the user's OK closes the live view. */
    static void assertLostHeartbeatWarnsUntilTheUserLeaves(Activity live, CameraStub camera) throws Exception {
        camera.dropHeartbeatClients();
        TestHost.waitFor(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(live.getString(R.string.tip_cardv_disconnect),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_warning_word)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(live.isFinishing());
    }

    /** Photos one after another: each shows the camera's reply, none times out at once. */
    static void assertEveryPhotoGetsItsReply(Activity live) throws Exception {
        for (int i = 0; i < 5; i++) {
            // The count is taken before each tap, so each of the five taps needs a new toast
            // within 5 s and that toast must be photo_saved.
            int shown = ShadowToast.shownToastCount();
            click(live.findViewById(R.id.ll_fullscreen_take_photo));
            TestHost.waitFor(5000, () -> ShadowToast.shownToastCount() > shown);
            assertEquals(live.getString(R.string.photo_saved), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void everyPhotoGetsItsReply() throws Exception {
        assertEveryPhotoGetsItsReply(live);
    }

    @Test
    public void aNewStreamAddressOrClosingTheViewReleasesThePlayerAndTheSpeedReading() throws Exception {
        // Reads the private fields mediaPlayer and handler by reflection, so renaming either field
        // breaks this test.
        MediaPlayer first = ReflectionHelpers.getField(live, "mediaPlayer");
        camera.notifyClients("rtsp_url", camera.rtspUrl());
        // Resending the current rtsp_url must make a second RTSP connection and leave the first
        // player stopped.
        TestHost.waitFor(5000, () -> camera.rtspConnectionCount() == 2 && view(R.id.iv_loading).getVisibility() == View.GONE);
        assertFalse(first.isPlaying());

        MediaPlayer second = ReflectionHelpers.getField(live, "mediaPlayer");
        Handler handler = ReflectionHelpers.getField(live, "handler");
        liveView.pause().stop().destroy();
        assertFalse(second.isPlaying());
        Thread.sleep(1500); // the speed is read every second
        // No message with what 999 may be pending after destroy; the 1.5 s sleep outlasts the
        // one-second reading period, so a repost left over from before destroy would show.
        assertFalse(handler.hasMessages(999));
    }
}
