/*
 * Exercises AoniExternalInterface the way a host app would: it reads the SDK version string,
 * initialises with the host Application, then asks for MainActivity, checking the stored language
 * and the intent that gets started.
 */
package cn.renlario.aonicardv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class AoniExternalInterfaceTest {

    @Test
    public void hostAppReadsTheVersionInitialisesAndOpensMain() {
        Application host = RuntimeEnvironment.getApplication();
        assertEquals("aonicardv_sdk_android_20180131", AoniExternalInterface.getSdkVersion());

        // Clears the stored language first, so the assertion below sees the value that init writes
        // rather than one left over in preferences.
        PrefsUtil.remove("app_lanuage");
        AoniExternalInterface.init(host);
        assertEquals("en", PrefsUtil.getString("app_lanuage", null));

        AoniExternalInterface.startMainActivity(host);
        // Robolectric records started intents instead of launching them, and this reads the one
        // that startMainActivity issued on the application.
        Intent main = shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
