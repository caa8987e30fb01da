/*
 * Checks the About screen's version text and then follows its two rows. The privacy detail picks
 * its asset page and title from the stored language. The website screen loads its page only after
 * a short delay and shows loading progress in a bar that hides at 100.
 */
package cn.renlario.aonicardv.module.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private static Intent opened(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheWebsiteAndThePrivacyDetail() {
        // The key is used as it stands; "zh" selects the Chinese privacy page and title checked
        // below.
        PrefsUtil.putString("app_lanuage", "zh");
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        Activity detail = Robolectric.buildActivity(PrivacyDetailActivity.class, opened(about, R.id.rl_enter_privacy)).setup().get();
        assertEquals("file:///android_asset/privacy_zh.html", shadowOf((WebView) detail.findViewById(R.id.wv_privacy)).getLastLoadedUrl());
        assertEquals("隐私政策", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // The language is set back to "en" because PrefsUtil keeps values across tests in this
        // JVM.
        PrefsUtil.putString("app_lanuage", "en");

        Activity site = Robolectric.buildActivity(WebSiteActivity.class, opened(about, R.id.rl_enter_web_site)).setup().get();
        WebView web = site.findViewById(R.id.wv_help);
        ProgressBar progress = site.findViewById(R.id.pb_progress);
        // No URL is loaded at 400 ms and one is loaded by 500 ms, so the load is delayed by
        // somewhere within that range.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("https://www.vendor.example/", shadowOf(web).getLastLoadedUrl());
        // Calling the chrome client directly imitates page progress: 40 shows the bar at 40, and
        // 100 hides it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
