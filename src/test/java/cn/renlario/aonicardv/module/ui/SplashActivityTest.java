/*
 * Robolectric tests of the launch flow. The splash screen asks for four permissions and closes on
 * any refusal. Otherwise, after about two seconds, it opens the guide, privacy or main screen
 * depending on two stored flags. launch drives the main looper in virtual time so that this delay
 * is pinned between 1.9 s and 2 s. answer checks the exact permission list before passing results
 * back. The flags live in PrefsUtil, which keeps them across tests, so each test starts by
 * clearing them.
 */
package cn.renlario.aonicardv.module.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.my.PrivacyActivity;
import cn.renlario.aonicardv.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Order matters: answer compares this array element by element with what the activity
     * requested, so reordering either side fails the check.
     */
    private static final String[] ASKED = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Runs the launcher with its permissions granted and returns what it opens after 2 s. */
    private static Intent launch(Class<? extends Activity> launcher) {
        // setup() runs create, start and resume, so anything the screen schedules on creation is
        // already queued on the paused main looper.
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        // Idling 1900 ms and then another 100 ms brackets the delay: nothing may start before 1.9
        // s, and something must have started by 2.0 s. A delay outside that window fails one of
        // the two assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
        // getNextStartedActivity consumes the intent it returns, so calling it again on the same
        // activity yields the following one, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Results line up index by index with ASKED; a 0 is PackageManager.PERMISSION_GRANTED.
     */
    private static void answer(Activity activity, int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(ASKED), Arrays.asList(request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // idle() runs whatever the result handler posted, without moving the virtual clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A first launch; PrefsUtil keeps its prefs across tests in this JVM. */
    @Before
    public void freshInstall() {
        // These two keys are the guide and privacy flags; removing both makes every test start as
        // a first launch.
        PrefsUtil.remove("is_load_guide_page");
        PrefsUtil.remove("is_agree_privacy");
    }

    @Test
    public void withoutPermissionsItAsksGoesOnWhenAllAreGrantedAndClosesOnARefusal() {
        Activity refused = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Only the third entry, WRITE_EXTERNAL_STORAGE, is refused, which shows that a single
        // refusal is enough to close the screen.
        answer(refused, 0, 0, PackageManager.PERMISSION_DENIED, 0);
        assertTrue(refused.isFinishing());
        // After the refusal, the only started intent is the system permission request itself; the
        // null on the next read shows no other screen opened.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(refused).getNextStartedActivity().getAction());
        assertNull(shadowOf(refused).getNextStartedActivity());

        Activity granted = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
        answer(granted, 0, 0, 0, 0);
        assertTrue(granted.isFinishing());
        // Neither flag is set after freshInstall, so granting all four leads to the guide.
        assertEquals(GuideActivity.class.getName(), shadowOf(granted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchShowsTheGuideOnceThenPrivacyUntilAgreedThenMain() throws Exception {
        // Granting before the screen is built means no permission request is started, so launch's
        // check of peekNextStartedActivity sees only the screen's own timed start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
        Intent guide = launch(SplashActivity.class);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // The guide is built from the intent the splash produced, so it starts exactly as the app
        // would start it.
        Activity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        // Skipping the guide leads to privacy, and from then on the guide is not shown again, as
        // the next launch checks.
        guideActivity.findViewById(R.id.tv_jump).performClick();
        assertEquals(PrivacyActivity.class.getName(), shadowOf(guideActivity).getNextStartedActivity().getComponent().getClassName());

        // Leaving at the privacy screen: the next launch asks again, without the guide.
        Intent privacy = launch(SplashActivity.class);
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        Activity privacyActivity = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        // The sleep is in real time because the tap guard reads the wall clock; advancing the
        // looper's virtual time would not satisfy it.
        Thread.sleep(800); // privacy ignores a tap within 800 ms (real time) of the last one
        privacyActivity.findViewById(R.id.tv_privacy_agree).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(privacyActivity).getNextStartedActivity().getComponent().getClassName());

        // With both flags now set, a third launch goes straight to the main screen.
        assertEquals(MainActivity.class.getName(), launch(SplashActivity.class).getComponent().getClassName());
    }

    @Test
    public void startScreenOpensMainAfterTwoSeconds() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
        // StartActivity opens main after the same 2 s window even with both flags cleared by
        // freshInstall.
        assertEquals(MainActivity.class.getName(), launch(StartActivity.class).getComponent().getClassName());
    }
}
