/*
 * Drives the settings screen as MainActivity's recorder tab opens it. Its rows reflect the phone's
 * mobile data switch and the stored app language, and they refresh on resume; each row starts its
 * own screen. Clearing the cache shows the size of CacheManager's folder and deletes it behind a
 * confirm dialog, and a title tap gesture reveals the log entry. PrefsUtil values outlive a test,
 * so the language test puts "en" back at its end.
 */
package cn.renlario.aonicardv.module.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.TestHost;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.util.PrefsUtil;
import cn.renlario.aonicardv.util.StringUtil;
import cn.renlario.aonicardv.widget.CommonItemLayout;
import cn.renlario.httpcontrolutil.cache.CacheManager;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Opens the settings the way a user does: the recorder tab's right button. */
    private static ActivityController<SettingActivity> openSettings() {
        // Full setup is needed so the click on layout_right reaches a real listener;
        // SettingActivity is then built from the exact intent MainActivity recorded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_right).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup();
    }

    /**
     * Returns null when the click started nothing, so callers that call getComponent on the result
     * fail at once.
     */
    private static Intent opened(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsShowThePhoneAndAppStateAndOpenTheirScreens() {
        // Starts from English so the resume step below shows a real change of text.
        PrefsUtil.putString("app_lanuage", "en");
        ActivityController<SettingActivity> controller = openSettings();
        Activity settings = controller.get();
        ImageView mobileData = settings.findViewById(R.id.iv_recorder_settings_connect);
        CommonItemLayout language = settings.findViewById(R.id.cil_settings_language);
        assertEquals(R.mipmap.switch_btn_close, shadowOf(mobileData.getDrawable()).getCreatedFromResId());
        assertEquals("English", language.getRightText());

        // Mobile data turned on and the language changed while the user was away.
        shadowOf((TelephonyManager) settings.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(true);
        PrefsUtil.putString("app_lanuage", "zh");
        // pause().resume() runs onResume again, and the icon and language text change only if the
        // screen re-reads both there.
        controller.pause().resume();
        assertEquals(R.mipmap.switch_btn_open, shadowOf(mobileData.getDrawable()).getCreatedFromResId());
        assertEquals("简体中文", language.getRightText());

        assertEquals(SwitchAppLanuageActivity.class.getName(), opened(settings, R.id.cil_settings_language).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), opened(settings, R.id.cil_settings_about).getComponent().getClassName());
        Intent help = opened(settings, R.id.cil_settings_help);
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        Activity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // With "zh" stored, the help screen loads the Chinese asset page and title.
        assertEquals("file:///android_asset/help_zh.html", shadowOf((WebView) helpActivity.findViewById(R.id.wv_help)).getLastLoadedUrl());
        assertEquals("帮助", ((TextView) helpActivity.findViewById(R.id.tv_title)).getText().toString());
        // Restores English because PrefsUtil keeps its values between tests in the same JVM.
        PrefsUtil.putString("app_lanuage", "en");
    }

    @Test
    public void clearCacheShowsTheSizeAndEmptiesTheCacheOnConfirm() throws Exception {
        File cache = new File(CacheManager.CACHE_ROOT_DIR, "SN1/DCIM");
        cache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "A1_thumb.JPG"))) {
            // 3 * 1024 * 1024 / 2 = 1,572,864 bytes, which the row shows as "1.50MB", so the size
            // is divided by 1024 * 1024 and shown with two decimals.
            out.write(new byte[3 * 1024 * 1024 / 2]);
        }
        Activity settings = openSettings().get();
        CommonItemLayout clear = settings.findViewById(R.id.cil_settings_clear);
        assertEquals("1.50MB", clear.getRightText());

        clear.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // On this dialog btn_positive only dismisses it: the folder still exists afterwards.
        confirm.findViewById(R.id.btn_positive).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(cache.exists());

        clear.performClick();
        // Here btn_negative is the button that starts the clear.
        confirm.findViewById(R.id.btn_negative).performClick();
        // The spinner stays up while the folder is deleted off the main thread.
        Dialog clearing = ShadowDialog.getLatestDialog();
        assertTrue(clearing.isShowing());
        // Polls for up to 5 s because the delete runs off the main thread, and the whole
        // CACHE_ROOT_DIR goes, not just SN1.
        TestHost.waitFor(5000, () -> !clearing.isShowing());
        assertFalse(new File(CacheManager.CACHE_ROOT_DIR).exists());
        assertEquals(settings.getString(R.string.my_clear_cache_hint), ShadowToast.getTextOfLatestToast());
        assertEquals("0.00MB", clear.getRightText());
        // At 0.00MB a tap brings the confirm back no more.
        clear.performClick();
        assertFalse(confirm.isShowing());
    }

    @Test
    public void fiveTitleTapsWithinTwoSecondsRevealTheLog() {
        // The phone has been up longer than the 2 s window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity settings = openSettings().get();
        View title = settings.findViewById(R.id.tv_title);
        View logEntry = settings.findViewById(R.id.cil_settings_loginfo);
        // Four taps, a pause, then five taps 400 ms apart: only the ninth tap ends five within 2 s.
        for (int tap = 1; tap <= 9; tap++) {
            title.performClick();
            assertEquals(tap == 9 ? View.VISIBLE : View.GONE, logEntry.getVisibility());
            // Taps 1 to 4 are 400 ms apart, then comes a 2400 ms gap, then taps 5 to 9 are 400 ms
            // apart. Tap 9 is 1600 ms after tap 5, which makes five taps within 2 s. Tap 4 makes
            // only four, and the gap puts taps 1 to 4 outside the window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tap == 4 ? 2400 : 400));
        }
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_log).getVisibility());

        // Appends a known last log entry; the expected text shows the tag and the message joined
        // by " :".
        StringUtil.appendAppLog("RTSP:", "---bindProcessToNetwork success");
        Intent log = opened(settings, R.id.cil_settings_loginfo);
        assertEquals(LogActivity.class.getName(), log.getComponent().getClassName());
        Activity logActivity = Robolectric.buildActivity(LogActivity.class, log).setup().get();
        String devices = ((TextView) logActivity.findViewById(R.id.tv_devices_info)).getText().toString();
        // Only the ends of the device info are checked: it starts with the brand line and ends
        // with "-jallaTec API Ready:true".
        assertTrue(devices.startsWith("-BRAND : ") && devices.endsWith("-jallaTec API Ready:true"));
        assertTrue(((TextView) logActivity.findViewById(R.id.tv_crash_info)).getText().toString().endsWith("RTSP: :---bindProcessToNetwork success"));
    }
}
