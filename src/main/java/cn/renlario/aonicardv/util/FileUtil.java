package cn.renlario.aonicardv.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.renlario.httpcontrolutil.cache.CacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 文件工具类
 * <p/>
 */
public class FileUtil {

    /**
     * 文件分割符
     */
    public static final String SEPARATOR = File.separator;

    /**
     * SD卡目录
     */
    public static final String STORAGE_ROOT = Environment.getExternalStorageDirectory() + SEPARATOR;

    /**
     * 复制文件
     *
     * @param src      源文件路径
     * @param destPath 目标文件路径
     * @return true:复制成功
     * @throws IOException
     */
    public static boolean copyFile(String src, String destPath) throws IOException {
        // The destination is overwritten, not appended to. The source stream is handed to
        // writeStreamToFile, which closes it together with the output once the output file has
        // been opened.
        InputStream is = new FileInputStream(src);
        return writeStream(destPath,is);
    }

    /**
     * 创建新文件
     *
     * @param file 路径
     * @return true:创建成功
     */
    public static boolean createFile(File file) {
        // Returns false for null, for a file that already exists, or when the parent directory
        // cannot be made. It returns true only when this call created the file.
        if (file != null) {
            boolean ensureDir = ensureDirectory(getParentPath(file.getAbsolutePath()));
            if (ensureDir && !file.exists()) {
                try {
                    return file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 创建新文件
     *
     * @param filePath 路径
     * @return true:创建成功
     */
    public static boolean createFileFromPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);

        return createFile(file);
    }

    /**
     * 删除指定的缓存文件
     *
     * @param list
     * @param start
     * @param count
     */
    public static void deleteCachedFiles(List<String> list, int start, int count) {
        // Nothing is deleted for a negative start, a null or empty list, a count of zero or less,
        // or a start past the last index.
        if (start < 0 || list == null || list.size() == 0 || count <= 0 || start > list.size() - 1) {
            return;
        }

        // When the range runs past the list, deletion goes to the end of the list. For example,
        // with size 5, start 3 and count 4, indices 3 and 4 are deleted. Otherwise exactly count
        // entries are deleted: with size 5, start 1 and count 2, indices 1 and 2 are deleted.
        if (start >= list.size() - 1 || start + count > list.size()) {
            int index = start;
            for (; index < list.size(); index++) {
                // Entries are cache keys mapped to files by CacheManager. A failed delete is
                // ignored.
                File fileDelete = new File(CacheManager.getCachePath(list.get(index)));
                fileDelete.delete();
            }
        } else {
            int index = start;
            for (; index < list.size() && index < start + count; index++) {
                File fileDelete = new File(CacheManager.getCachePath(list.get(index)));
                fileDelete.delete();
            }
        }
    }

    /**
     * 获取父目录
     *
     * @param filePath 路径
     * @return
     */
    public static String getParentPath(String filePath) {
        // null and "" are returned unchanged. A path with no separator gives "". For example,
        // "/sdcard/a/b.txt" gives "/sdcard/a".
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }

        int pos = filePath.lastIndexOf(SEPARATOR);

        return pos == -1 ? "" : filePath.substring(0, pos);
    }

    /**
     * 获取磁盘路径
     *
     * @return
     */
    public static String getStorageRoot(Context context) {
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // From Android Q on, the app-specific external files directory is used instead of the
            // shared storage root. When external storage is not mounted, the system root directory
            // is used.
            file = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ? context.getExternalFilesDir(null) : Environment.getExternalStorageDirectory();
        } else {
            file = Environment.getRootDirectory();
        }
        return file.toString();
    }


    public static Uri getVideoUri(Context context, File file) {
        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, "_data=? ",
                new String[]{path}, null);
        // A matching row yields a video content URI built from its id. A file with no row but
        // present on disk gets a new row with its path as DATA, and that URI is returned.
        // Otherwise the result is null. The cursor is closed on every branch.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri uri = Uri.parse("content://media/external/video/media");
            cursor.close();
            return Uri.withAppendedPath(uri, "" + id);
        } else {
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, path);
                if (cursor != null) {
                    cursor.close();
                }
                return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
        }

    }

    /**
     * 创建目录
     *
     * @param dirPath 路径
     * @return true:创建成功
     */
    public static boolean ensureDirectory(String dirPath) {
        // An empty path gives false. An existing directory gives true. Otherwise the result is
        // that of mkdirs, which is false when a plain file already has that name.
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }

        File dirFile = new File(dirPath);

        if (!(dirFile.exists() && dirFile.isDirectory())) {
            return dirFile.mkdirs();
        }

        return true;
    }

    /**
     * 写入流信息到指定文件
     *
     * @param file     文件
     * @param is       流信息
     * @param isAppend true:追加
     * @return true:写入成功
     * @throws IOException
     */
    public static boolean writeStreamToFile(File file, InputStream is, boolean isAppend) throws IOException {
        // is must be non-null; writeStreamToPath checks this before calling.
        if (file == null)
            throw new NullPointerException("file = null");

        OutputStream os = null;
        try {
            // The result is ignored, so a failure to create the file or its parent directories
            // surfaces as an exception from FileOutputStream.
            createFileFromPath(file.getAbsolutePath());
            os = new FileOutputStream(file, isAppend);
            // Copies in 1 KB chunks until read returns -1.
            byte[] data = new byte[1024];
            int len = 0;
            while ((len = is.read(data)) != -1) {
                os.write(data, 0, len);
            }
            os.flush();
            return true;
        } finally {
            // Both streams are closed only when the output stream was opened. A close failure is
            // printed, not thrown.
            if (os != null) {
                try {
                    os.close();  // output stream
                    is.close(); // input stream
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 写入流到指定文本.
     *
     * @param filePath 文件路径.
     * @param is       流.
     * @return 写入是否成功.
     * @throws IOException IO发生异常.
     */
    public static boolean writeStream(String filePath, InputStream is) throws IOException {
        return writeStreamToPath(filePath, is, false);
    }

    /**
     * 写入流信息到指定文件
     *
     * @param filePath 文件路径
     * @param is       流信息
     * @param isAppend true:追加
     * @return true:写入成功
     * @throws IOException
     */
    public static boolean writeStreamToPath(String filePath, InputStream is, boolean isAppend) throws IOException {
        // An empty path or a null stream throws NullPointerException instead of returning false.
        if (TextUtils.isEmpty(filePath)) {
            throw new NullPointerException("filePath is Empty");
        }
        if (is == null) {
            throw new NullPointerException("InputStream is null");
        }

        return writeStreamToFile(new File(filePath), is, isAppend);
    }

    /**
     * 写入文本
     *
     * @param filePath 文件路径
     * @param content  内容
     * @param isAppend true:追加
     * @return true:写入成功
     * @throws IOException
     */
    public static boolean writeText(String filePath, String content, boolean isAppend) throws IOException {
        // An empty path or empty content returns false without touching the file, so no file is
        // created for empty text.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        if (TextUtils.isEmpty(content)) {
            return false;
        }

        FileWriter fw = null;

        try {
            createFileFromPath(filePath);
            fw = new FileWriter(filePath, isAppend);
            fw.write(content);
            fw.flush();
            return true;
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
