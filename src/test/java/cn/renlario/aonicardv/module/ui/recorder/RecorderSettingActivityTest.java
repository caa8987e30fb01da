/*
 * Tests the camera settings screen as it is reached from the live view, against a CameraStub on a
 * temporary SD folder. Setup connects through MainActivity and opens the live view, then waits for
 * the live view's start-up requests to reach the camera. It then taps the settings button and
 * builds RecorderSettingActivity from the intent that tap recorded. Rows are found by setting key
 * through the adapter's item list, scrolled into view and idled so the RecyclerView binds them.
 * Each test checks both the screen and the value the camera stored or the commands it logged. The
 * static helpers take their camera and activity as arguments, so other recorder tests can reuse
 * them.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import static cn.renlario.aonicardv.TestHost.awaitToast;
import static cn.renlario.aonicardv.TestHost.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import camera.CameraStub;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.TestHost;
import cn.renlario.aonicardv.module.adpter.recorder.RecorderSettingAdapter;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.httpcontrolutil.CarControlSettings;

/** The camera settings screen as a user reaches it from the live view, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecorderSettingActivityTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private CameraStub camera;
    /**
     * Built and set up fresh for each test by openSettings; only the activity is kept, not its
     * controller.
     */
    private RecorderSettingActivity settings;

    @Before
    public void connect() throws Exception {
        camera = CameraStub.start(tmp.newFolder("sd"));
        settings = openSettings(camera).get();
    }

    @After
    public void stopCamera() {
        TestHost.stopCamera(camera);
    }

    /** Joins the camera's Wi-Fi, lets MainActivity connect and open the live view, and taps its settings button. */
    static ActivityController<RecorderSettingActivity> openSettings(CameraStub camera) throws Exception {
        Activity live = TestHost.openLiveView(TestHost.connectFromRecorderTab(camera.wifiSsid()).get());
        // the live view reloads the settings and then asks for the SD space
        TestHost.waitFor(10000, () -> camera.commandLog().contains("0x13"));
        click(live.findViewById(R.id.iv_setting));
        // Robolectric does not launch the started activity, so it is built from the recorded
        // intent and taken through setup.
        return Robolectric.buildActivity(RecorderSettingActivity.class, shadowOf(live).getNextStartedActivity()).setup();
    }

    /** Builds the activity that this one has just started. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails on the class name if the tap started some other screen, before trying to build it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Keys of the open tab's rows, in order. */
    static List<String> keys(Activity settings) {
        List<String> keys = new ArrayList<>();
        // Order follows getSettingItems, so an index in this list is an adapter position that row
        // can use.
        for (CarControlSettings.SettingItem item : adapter(settings).getSettingItems()) {
            keys.add(item.settingItemKey);
        }
        return keys;
    }

    static RecorderSettingAdapter adapter(Activity settings) {
        return (RecorderSettingAdapter) ((RecyclerView) settings.findViewById(R.id.rv_recorder_setting)).getAdapter();
    }

    /** The row of the open tab that shows this setting, scrolled into view. */
    static View row(Activity settings, String key) {
        int position = keys(settings).indexOf(key);
        // A missing key fails here with the key as the message, rather than later as a null view
        // holder.
        assertTrue(key, position >= 0);
        RecyclerView list = settings.findViewById(R.id.rv_recorder_setting);
        // Both the scroll and the looper idle are needed: findViewHolderForAdapterPosition returns
        // null for a position that has not been laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps OK on the confirmation prompt (its negative button). */
    static void confirm() {
        // Acts on the most recent dialog, so call it right after the tap that opens the prompt and
        // before anything else shows a dialog.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative));
    }

    /** The camera drops off: the screen warns, and the warning's OK leads to MainActivity. */
    static void assertCameraLossWarns(CameraStub camera, Activity screen) throws Exception {
        // Dropping the heartbeat clients is the only trigger; each poll idles the looper 100 ms so
        // the screen's timers can fire while the real-time wait runs.
        camera.dropHeartbeatClients();
        String tip = screen.getString(R.string.tip_cardv_disconnect);
        TestHost.waitFor(5000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog may lack tv_warning_word, so the id is null-checked before its
            // text is compared with tip_cardv_disconnect.
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_warning_word) != null
                    && tip.equals(text(dialog.getWindow().getDecorView(), R.id.tv_warning_word));
        });
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        // The warning's OK must start MainActivity from this same screen; any other next intent
        // fails on the class name.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clicks the tab's layout and checks that both its radio button and the title follow the
     * click.
     */
    private void tab(int tab, int radio, int title) {
        click(settings.findViewById(tab));
        assertTrue(((RadioButton) settings.findViewById(radio)).isChecked());
        assertEquals(settings.getString(title), text(settings.getWindow().getDecorView(), R.id.tv_title));
    }

    private ImageView beepSwitch() {
        return row(settings, "beep_sound").findViewById(R.id.switch_button);
    }

    @Test
    public void tabsListTheCameraSettingsByGroup() throws Exception {
        tab(R.id.rl_system_setting, R.id.rb_system_setting, R.string.recoder_setting_system);
        View language = row(settings, "language");
        assertEquals(settings.getString(R.string.car_setting_name_language), text(language, R.id.tv_setting_name));
        assertEquals(settings.getString(R.string.car_setting_option_en), text(language, R.id.tv_value));
        assertEquals(View.VISIBLE, language.findViewById(R.id.tv_more).getVisibility());
        assertEquals(View.VISIBLE, beepSwitch().getVisibility());
        // The keys list covers only the open tab, so rows that must be left out are checked by
        // key: "time" here and "mic" on the car tab.
        assertFalse(keys(settings).contains("time"));

        tab(R.id.rl_car_setting, R.id.rb_car_setting, R.string.recoder_setting_car);
        assertEquals(settings.getString(R.string.car_setting_option_1080p), text(row(settings, "resolution"), R.id.tv_value));
        assertEquals("0", text(row(settings, "ev"), R.id.tv_value));
        assertFalse(keys(settings).contains("mic"));

        tab(R.id.rl_wifi_setting, R.id.rb_wifi_setting, R.string.recoder_setting_wifi);
        // List equality means the Wi-Fi tab holds exactly one row, so any extra row fails.
        assertEquals(Arrays.asList("wifi_password_modify"), keys(settings));

        // recorder information: SD space as the camera answers it, firmware and app versions, no arrows
        tab(R.id.rl_recorder_setting, R.id.rb_recorder_setting, R.string.recoder_setting_firmware);
        assertEquals(Arrays.asList("sd_card_size", "fw_version", "app_version"), keys(settings));
        // Polled because the value arrives from the camera after the tab opens; the used part may
        // vary, but it must have two decimals and the total must read 29.72GB, as in
        // "12.34GB/29.72GB".
        TestHost.waitFor(5000, () -> text(row(settings, "sd_card_size"), R.id.tv_value).matches("\\d+\\.\\d\\dGB/29\\.72GB"));
        assertEquals(camera.fwVer(), text(row(settings, "fw_version"), R.id.tv_value));
        View app = row(settings, "app_version");
        // The row shows "V " followed by the package manager's versionName.
        assertEquals("V " + settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName, text(app, R.id.tv_value));
        assertEquals(View.GONE, app.findViewById(R.id.tv_more).getVisibility());
    }

    @Test
    public void switchSetsTheCameraAndShowsTheNewState() throws Exception {
        ImageView toggle = beepSwitch();
        click(toggle);
        // Waits both for the camera to store "off" and for the progress dialog to close, so the
        // icon is checked only after the screen has handled the reply.
        TestHost.waitFor(5000, () -> "off".equals(camera.setting("beep_sound")) && !settings.progressDialog.isShowing());
        // Drawables are compared by constant state rather than by identity, since getDrawable
        // builds a new object on each call.
        assertEquals(settings.getDrawable(R.mipmap.switch_btn_close).getConstantState(), toggle.getDrawable().getConstantState());
    }

    @Test
    public void reloadedSettingsRefreshTheOpenScreen() throws Exception {
        // Turning beep off first makes the camera's reset to "on" a visible change, and opening
        // the car tab means the refresh must also bring back the system tab.
        click(beepSwitch());
        TestHost.waitFor(5000, () -> "off".equals(camera.setting("beep_sound")));
        click(settings.findViewById(R.id.rl_car_setting));
        // restored on the camera itself; a new stream address makes the live view reload the settings
        camera.resetSettings();
        // The URL sent is the camera's current one, so the reload is triggered by the notification
        // itself, not by a changed address.
        camera.notifyClients("rtsp_url", camera.rtspUrl());
        TestHost.waitFor(5000, () -> keys(settings).contains("beep_sound")
                && settings.getDrawable(R.mipmap.switch_btn_open).getConstantState() == beepSwitch().getDrawable().getConstantState());
        // After the refresh the system tab is checked again, and beep_sound's row is found there.
        assertTrue(((RadioButton) settings.findViewById(R.id.rb_system_setting)).isChecked());
    }

    @Test
    public void evRowOpensTheMeter() throws Exception {
        // dragging the meter is EVActivityTest's
        click(settings.findViewById(R.id.rl_car_setting));
        click(row(settings, "ev"));
        EVActivity ev = started(settings, EVActivity.class);
        assertEquals("ev", ev.getIntent().getStringExtra("setting_key"));
        assertEquals(settings.getString(R.string.car_setting_name_ev), text(ev.getWindow().getDecorView(), R.id.tv_title));
        assertTrue(ev.findViewById(R.id.ev_setting).isShown());
    }

    @Test
    public void formatEmptiesTheCardAndUpdatesTheSpace() throws Exception {
        // 64L << 20 is 64 MiB, which shows as "64.00MB/64.00MB" once the card is empty.
        camera.setSdCapacity(64L << 20);
        // Formatting must have files to delete, or the later emptiness check would prove nothing.
        assertFalse(camera.listFiles(CameraStub.NORMAL).isEmpty());
        row(settings, "format_sd_card").performClick();
        confirm();
        awaitToast(settings.getString(R.string.my_format_sd_card_hint2));
        assertTrue(camera.listFiles(CameraStub.NORMAL).isEmpty());
        // Read from CarControlSettings rather than from a row, since the SD row sits on another
        // tab.
        TestHost.waitFor(5000, () -> "64.00MB/64.00MB".equals(CarControlSettings.getSettingItem("sd_card_size").settingItemValue));

        // Each SD state leads to its own toast: MISSING to recorder_no_sd_card, BAD to
        // recorder_format_error_sd_card.
        camera.setSdState(CameraStub.SdState.MISSING);
        row(settings, "format_sd_card").performClick();
        confirm();
        awaitToast(settings.getString(R.string.recorder_no_sd_card));
        camera.setSdState(CameraStub.SdState.BAD);
        row(settings, "format_sd_card").performClick();
        confirm();
        awaitToast(settings.getString(R.string.recorder_format_error_sd_card));
    }

    @Test
    public void restoreBringsBackTheDefaultsAndStopsTheHeartbeat() throws Exception {
        click(beepSwitch());
        TestHost.waitFor(5000, () -> "off".equals(camera.setting("beep_sound")));
        row(settings, "restore_factory_settings").performClick();
        confirm();
        awaitToast(settings.getString(R.string.my_restore_factory_settings_hint2));
        // The restore must put beep back to "on" on the camera, and the heartbeat client count
        // falling to 0 shows the app has dropped its link.
        assertEquals("on", camera.setting("beep_sound"));
        TestHost.waitFor(5000, () -> camera.heartbeatClientCount() == 0);
    }

    @Test
    public void backRestartsTheStreamAndClosesOnTheAnswer() throws Exception {
        click(settings.findViewById(R.id.tv_back));
        // Finishing is awaited, not asserted at once, because the screen closes only on the
        // camera's answer.
        TestHost.waitFor(5000, settings::isFinishing);
        assertTrue(camera.commandLog().contains("0x0D"));
    }

    @Test
    public void cameraGoingAwayShowsTheDisconnectWarning() throws Exception {
        assertCameraLossWarns(camera, settings);
    }
}
