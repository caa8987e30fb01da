/*
 * Keeps host tests' media store in one in-memory files table: scans and inserts add or refresh
 * rows, and queries, updates and deletes reach them through the images or video uri.
 */
package cn.renlario.aonicardv;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Host stand-in for the phone's media store (MediaProvider, authority "media"), which Robolectric lacks:
 * one in-memory SQLite table of the files on the phone's storage, seen as the external images and video
 * tables. A row comes from a scan ("scan_file" call, as MediaStore.scanFile asks: the file's name, type,
 * size and times; a file that is gone loses its row) or an insert with DATA; the columns the app writes
 * (e.g. TAGS) are kept. No media decoding: resolution and duration stay as written.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "external/images/media", 1);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/images/media/#", 1);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/video/media", 3);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/video/media/#", 3);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " mime_type TEXT, media_type INTEGER, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " resolution TEXT, duration INTEGER, tags TEXT)");
        return true;
    }

    /** media_type = 1 (images) or 3 (video), and the row's _id for an item uri. */
    private String where(Uri uri, String selection) {
        String where = uri.getPathSegments().size() == 4 ? "media_type=? AND _id=?" : "media_type=?";
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    /** The table's and row's values for where()'s placeholders, then the caller's own. */
    private String[] args(Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(MATCHER.match(uri)));
        if (uri.getPathSegments().size() == 4) {
            args.add(String.valueOf(ContentUris.parseId(uri)));
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    private static Uri contentUri(int mediaType, long id) {
        return ContentUris.withAppendedId(mediaType == 1 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("files", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        ContentValues row = new ContentValues(values);
        row.put("media_type", MATCHER.match(uri));
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mimeType(file));
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        return contentUri(MATCHER.match(uri), db.insertOrThrow("files", null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while the real media store gives a MIME type for the uris it serves.
        return null;
    }

    /** "scan_file" with a path: indexes the file (or drops the row of a file that is gone); EXTRA_STREAM holds its uri. */
    @Override
    public Bundle call(String method, String path, Bundle extras) {
        // The method argument is never checked, so any call name is handled as a scan of path.
        File file = new File(path);
        Bundle out = new Bundle();
        if (!file.exists()) {
            db.delete("files", "_data=?", new String[]{path});
            return out;
        }
        String mime = mimeType(file);
        int mediaType = mime == null ? 0 : mime.startsWith("image/") ? 1 : 3;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        Cursor cursor = db.query("files", new String[]{"_id"}, "_data=?", new String[]{path}, null, null, null);
        long id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        cursor.close();
        if (id >= 0) {
            db.update("files", values, "_id=?", new String[]{String.valueOf(id)});
        } else {
            values.put(MediaStore.MediaColumns.DATA, path);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            values.put("media_type", mediaType);
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            id = db.insertOrThrow("files", null, values);
        }
        if (mediaType != 0) {
            out.putParcelable(Intent.EXTRA_STREAM, contentUri(mediaType, id));
        }
        return out;
    }

    /** By extension, as the scanner does, for the types the app keeps (.JPG photos, .MP4 videos). */
    private static String mimeType(File file) {
        // Only .jpg, .jpeg and .mp4 are known here, far fewer types than the real scanner knows;
        // any other file gets a null type and media_type 0, so its scan returns no uri.
        String name = file.getName().toLowerCase();
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return name.endsWith(".mp4") ? "video/mp4" : null;
    }
}
