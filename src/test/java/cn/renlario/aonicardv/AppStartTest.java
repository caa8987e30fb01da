/*
 * Drives a cold start from end to end against a local camera stub. Preferences and Wi-Fi are put
 * in place, then SplashActivity is built and its delayed work runs. The intent it fires is then
 * handed to a fresh MainActivity. The camera handle is a field so that the @After hook can stop it
 * even when an assertion fails partway through.
 */
package cn.renlario.aonicardv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import camera.CameraStub;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.module.ui.SplashActivity;
import cn.renlario.aonicardv.module.ui.recorder.RecorderFragment;
import cn.renlario.aonicardv.util.PrefsUtil;

/**
 * The app's start under Robolectric: the camera stand-in runs, the phone is on its Wi-Fi, the
 * launcher activity starts with its permissions granted for a user who has already seen the guide
 * and agreed to the privacy policy, and MainActivity shows the recorder tab.
 * A screenshot goes to target/start.png. README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private CameraStub camera;

    @After
    public void stopCamera() {
        TestHost.stopCamera(camera);
    }

    @Test
    public void launcherReachesTheRecorderTab() throws Exception {
        // Serves the camera's SD content from target/camera-sd.
        camera = CameraStub.start(new File("target/camera-sd"));
        // Must run before any activity is built, because TestHost hooks each activity's context as
        // it is created; an activity built earlier would not see the stubbed Wi-Fi.
        TestHost.joinCameraWifi("CARDV-127001");
        // Both flags are written before SplashActivity is built, because it reads them to choose
        // its next screen. With these values the guide and privacy screens are expected to be
        // skipped.
        PrefsUtil.putBoolean("is_load_guide_page", false);
        PrefsUtil.putBoolean("is_agree_privacy", true);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by two seconds, so splash work posted with a delay has
        // run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().equals(MainActivity.class.getName()));

        // Passing the splash's intent builds MainActivity with whatever extras the splash put into
        // it.
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment recorder = null;
        // Several fragments may be attached, but only a RecorderFragment that is currently visible
        // counts; an attached but hidden one leaves recorder null and fails the test.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecorderFragment && fragment.isVisible()) {
                recorder = fragment;
            }
        }
        assertTrue(recorder != null);
        TestHost.saveScreen(main, new File("target/start.png"));
    }
}
