package cn.renlario.aonicardv;

import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Host stand-in: Robolectric starts this in place of MyApplication (its Test<Name> convention), so the
 * phone's shared storage is mounted before the app picks its storage root, as on a real phone, and the
 * media store (MediaStoreProvider) answers under its authority.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        super.onCreate();
    }
}
