/*
 * Queries the MediaStore through the application's content resolver for images or videos whose
 * stored path contains a given string, and hands the resulting cursor to a callback. The query
 * runs synchronously on the calling thread. Nothing here closes the cursor, so closing it falls to
 * the callback.
 */
package cn.renlario.aonicardv.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.renlario.aonicardv.MyApplication;

public class MediaScanner {
    public static void scanImages(String path,ScanCallback callback) {
        Logger.logError("llcTest","----------scanImages------path---:"+path);
        String[] projection = new String[]{MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media._ID};

        ContentResolver contentResolver = MyApplication.getInstance().getContentResolver();
        // Only JPEG images match, oldest first; path is matched with LIKE anywhere in DATA, so a %
        // or _ inside path acts as a wildcard.
        Cursor cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Images.Media.MIME_TYPE + "=? AND " + MediaStore.Images.Media.DATA + " like ? ",
                new String[]{"image/jpeg", "%"+path+"%"},
                MediaStore.Images.Media.DATE_ADDED + " ASC"

        );
        if (callback!=null) {
            // ContentResolver.query can return null, so the callback must handle a null cursor.
            callback.onCursorReady(cursor);
        }
    }

    public static void scanVideos(String path, ScanCallback callback) {
        Logger.logError("llcTest","----------scanVideos------path---:"+path);
        String[] projection = new String[]{
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.RESOLUTION,
                MediaStore.Video.VideoColumns.DATE_ADDED,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.TAGS};
        // Videos of any MIME type match, newest first, with the same LIKE substring match on DATA.
        Cursor cursor = MyApplication.getInstance().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Video.Media.DATA + " like ? ",
                new String[]{"%"+path+"%"},
                MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (callback!=null) {
            callback.onCursorReady(cursor);
        }
    }

    /**
     * Receives the cursor on the thread that called scanImages or scanVideos.
     */
    public interface ScanCallback {
        void onCursorReady(Cursor cursor);
    }
}
