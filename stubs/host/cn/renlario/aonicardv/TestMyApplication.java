package cn.renlario.aonicardv;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Host stand-in: Robolectric starts this in place of MyApplication (its Test<Name> convention), so the
 * phone's shared storage is mounted before the app picks its storage root, as on a real phone.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
