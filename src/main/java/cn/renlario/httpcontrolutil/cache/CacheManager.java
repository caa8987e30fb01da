/*
 * Maps media paths on the recorder to local thumbnail files under a per-device cache directory and
 * stores thumbnail bytes there. It records the media's details as an EXIF user-comment string
 * inside the saved JPEG. saveToCache creates the parent directory, writes the image, and then
 * writes the comment; getMediaInfoFromExif reads the comment back and parses it into a
 * CarDvThumbnailMediaInfo. CarControl.DeviceInfo.device_sn is read on every path build, so it must
 * be set first.
 */
package cn.renlario.httpcontrolutil.cache;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.util.FileUtil;
import cn.renlario.aonicardv.util.Logger;
import cn.renlario.aoniplayer.AVProcess;
import cn.renlario.httpcontrolutil.CarControl;

import it.sephiroth.android.library.exif2.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

public class CacheManager {

    static final private String TAG = CacheManager.class.getSimpleName();
    /**
     * Computed once at class initialisation, and it ends with a slash so names can be appended
     * directly.
     */
    public static String CACHE_ROOT_DIR = FileUtil.getStorageRoot(MyApplication.getInstance())  + File.separator + "geelydvr" + "/cardv_cache/";

    public static boolean checkCacheExist(String path) {
        String cachePath = CacheManager.getCachePath(path);
        File cacheFile = new File(cachePath);
        if (cacheFile.exists()) {
            return true;
        }
        return false;
    }

    public static File getCachePath() {
        return new File(CACHE_ROOT_DIR + CarControl.DeviceInfo.device_sn);
    }
    /**
     * Example: "x/A.MP4" becomes "x/A_thumb.JPG" and then CACHE_ROOT_DIR + device_sn +
     * "/x/A_thumb.JPG"; a leading "/tmp/SD0/" is stripped first. Only the last dot counts, and
     * null, empty or dotless input returns an empty string.
     */
    public static String getCachePath(String origin_path) {
        if (TextUtils.isEmpty(origin_path)) {
            return "";
        }
        int pos = origin_path.lastIndexOf(".");
        if (pos < 0) {
            return "";
        }
        String cache_filename = origin_path.substring(0, pos) + "_thumb.JPG";
        /** 路径带根文件夹的，去掉根文件夹 */
        if (cache_filename.startsWith("/tmp/SD0/")) {
            cache_filename = cache_filename.substring("/tmp/SD0/".length());
        }
        Logger.logError("cacheTest0321", "--------------cache Path:" +CACHE_ROOT_DIR +
                CarControl.DeviceInfo.device_sn + "/" + cache_filename);
        return CACHE_ROOT_DIR + CarControl.DeviceInfo.device_sn + "/" + cache_filename;
    }

    /**
     * Splits on commas; with four or more fields the order is time, resolution, duration, size and
     * optional fps, so "t,1920x1080,60,1024,30" gives duration 60, size 1024 and fps 30. With
     * fewer fields the order is time, size, resolution. A string with no comma yields an empty
     * object, and non-numeric number fields throw NumberFormatException.
     */
    @NonNull
    public static CarControl.CarDvThumbnailMediaInfo getCarDvThumbnailMediaInfo(String exifStr) {
        if (exifStr == null)
            return null;
        CarControl.CarDvThumbnailMediaInfo mediaInfo = new CarControl.CarDvThumbnailMediaInfo();
        if (exifStr.contains(",")) {
            String []exifArray = exifStr.split(",");
            if (exifArray.length > 3) {
                mediaInfo.file_time = exifArray[0];
                mediaInfo.resolution = exifArray[1];
                mediaInfo.duration = Long.valueOf(exifArray[2]);
                mediaInfo.size = Long.valueOf(exifArray[3]);
                if (exifArray.length > 4) {
                    mediaInfo.fps = Integer.valueOf(exifArray[4]);
                }
            } else {
                mediaInfo.file_time = exifArray[0];
                mediaInfo.size = Long.valueOf(exifArray[1]);
                mediaInfo.resolution = exifArray[2];
            }
        }
        return mediaInfo;
    }

    /**
     * Any exception, such as an unreadable file, is logged and null is returned.
     */
    public static CarControl.CarDvThumbnailMediaInfo getMediaInfoFromExif(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface();
            exifInterface.readExif(path, ExifInterface.Options.OPTION_ALL);
            String exifStr = exifInterface.getTagStringValue(ExifInterface.TAG_USER_COMMENT);
            return getCarDvThumbnailMediaInfo(exifStr);
        } catch (Exception e) {
            Log.e(TAG, "getMediaInfoFromExif: " + e.getMessage());
        }
        return null;
    }

    /**
     * The comment is mediaInfo.toString(), written into the existing JPEG; this returns 0 on
     * success and -1 on null input or a write error.
     */
    public static int saveMediaInfoToExif(CarControl.CarDvThumbnailMediaInfo mediaInfo, String cacheFilePath) {
        if (mediaInfo == null || cacheFilePath == null) {
            return -1;
        }
        try {
            ExifInterface exifInterface = new ExifInterface();
            exifInterface.setTag(exifInterface.buildTag(ExifInterface.TAG_USER_COMMENT, mediaInfo.toString()));
            exifInterface.writeExif(cacheFilePath);
        } catch (Exception e) {
            Log.e(TAG, "saveMediaInfoToExif: " + e.getMessage());
            return -1;
        }
        return 0;
    }

    public static int saveMediaInfoToExif(String srcPath, String cacheFilePath) {
        if (srcPath == null || cacheFilePath == null) {
            return -1;
        }
        try {
            ExifInterface exifInterface = new ExifInterface();
            // Stores the source path itself as the comment instead of the comma-separated fields.
            exifInterface.setTag(exifInterface.buildTag(ExifInterface.TAG_USER_COMMENT, srcPath.toString()));
            exifInterface.writeExif(cacheFilePath);
        } catch (Exception e) {
            Log.e(TAG, "saveMediaInfoToExif: " + e.getMessage());
            return -1;
        }
        return 0;
    }

    /**
     * An existing file is deleted first, and -1 is returned if that fails; try-with-resources
     * closes the stream even when write throws.
     */
    private static int savePhotoToCache(byte[] data, int offset, int len, String cache_filename) {
        try {
            File dst = new File(cache_filename);
            if (dst.exists()) {
                boolean ret = dst.delete();
                if (!ret) {
                    return -1;
                }
            }
            try (FileOutputStream outStream = new FileOutputStream(dst)) {
                outStream.write(data, offset, len);
                outStream.flush();
            }
        } catch (Exception e) {
            Log.e("cacheTest0321", "saveToCache: " + e.getMessage());
            return -1;
        }
        return 0;
    }

    /**
     * cache_path must contain a slash, because everything before the last one is created as the
     * directory. The EXIF comment is written only after the image write returns a non-negative
     * value, and its result is returned.
     */
    public static int saveToCache(byte[] data, int offset, int len, CarControl.CarDvThumbnailMediaInfo mediaInfo) {
        if (mediaInfo == null) {
            return -1;
        }
        String cache_filename = mediaInfo.cache_path;
        int pos = cache_filename.lastIndexOf("/");
        String path = cache_filename.substring(0, pos);
        File checkPath =  new File(path);
        if (!checkPath.exists()) {
            boolean ret = checkPath.mkdirs();
            if (!ret) {
                return -1;
            }
        }
        int ret;
        // endsWith is case-sensitive, so a ".mp4" source takes the unchanged-bytes branch; only
        // MP4 sources whose thumb_type is not "jpg" go through AVProcess.convertFrameToJpg.
        if (mediaInfo.raw_path.endsWith(".MP4")) {
            if (mediaInfo.thumb_type.equals("jpg")) {
                ret = savePhotoToCache(data, offset, len, cache_filename);
                if (ret >= 0) {
                    return saveMediaInfoToExif(mediaInfo, cache_filename);
                }
            } else {
                ret = AVProcess.convertFrameToJpg(data, offset, len, cache_filename);
                if (ret >= 0) {
                    return saveMediaInfoToExif(mediaInfo, cache_filename);
                }
            }
        } else {
            ret = savePhotoToCache(data, offset, len, cache_filename);
            if (ret >= 0) {
                return saveMediaInfoToExif(mediaInfo, cache_filename);
            }
        }
        return -1;
    }
}
