/*
 * Stands in for the real media scanner by running each path through the media store's "scan_file"
 * call on a new thread and handing each path and uri to the callback.
 */
package cn.renlario.aonicardv;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for the media scanner behind MediaScannerConnection.scanFile (Robolectric's own shadow only
 * records the paths and never calls back): on its own thread, as the real one, it asks the media store to
 * scan each path ("scan_file", see MediaStoreProvider) and hands the path and row uri to the callback.
 * Listed in src/test/resources/robolectric.properties.
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {

    @Implementation
    protected static void scanFile(final Context context, final String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String path : paths) {
                    Uri uri = null;
                    try {
                        uri = context.getContentResolver().call(MediaStore.Files.getContentUri("external"), "scan_file",
                                new File(path).getCanonicalPath(), null).getParcelable(Intent.EXTRA_STREAM);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.onScanCompleted(path, uri);
                    }
                }
            }
        }).start();
    }
}
