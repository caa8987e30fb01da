/*
 * Before the app's own start-up runs in super.onCreate(), sets shared storage to mounted,
 * registers the media-store provider, turns ButterKnife's debounce flag on, clears PrefsUtil's
 * prefs field and warms up bitmap drawing.
 */
package cn.renlario.aonicardv;

import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.nio.IntBuffer;

import butterknife.internal.DebouncingOnClickListener;
import cn.renlario.aonicardv.util.PrefsUtil;

/**
 * Host stand-in: Robolectric starts this in place of MyApplication (its Test<Name> convention), so the
 * phone's shared storage is mounted before the app picks its storage root, as on a real phone, and the
 * media store (MediaStoreProvider) answers under its authority. One JVM runs every test, so what a fresh
 * process starts with is set again: ButterKnife's click debounce, off from a click until the main looper
 * runs again, is on (an earlier test may have ended with it off and its looper reset), and PrefsUtil
 * loads this run's preferences instead of keeping an earlier test's.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        try {
            Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
            debounce.setAccessible(true);
            debounce.setBoolean(null, true);
            Field prefs = PrefsUtil.class.getDeclaredField("prefs");
            prefs.setAccessible(true);
            prefs.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Robolectric's native graphics runtime sets up its JNI class references on first use; that
        // first use happens here on the main thread, not racing on an image loader's thread.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(IntBuffer.allocate(1));
        super.onCreate();
    }
}
