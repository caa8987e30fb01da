/*
 * Recursively measures, formats and deletes file trees through java.io.File, treating any path
 * whose listFiles() returns null as a plain file.
 */
package cn.renlario.aonicardv.util;

import java.io.File;
import java.util.Locale;

/**
 * 文件夹大小的统计、显示与删除
 */
public class FileSizeFormatter {

    /**
     * 删除文件或文件夹下的全部内容；deleteRoot 为 true 时连同文件夹本身一起删除
     */
    public static void deleteFolder(String path, boolean deleteRoot) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are always removed whole, so deleteRoot only decides the top directory,
                // which with false ends up empty but kept.
                deleteFolder(child.getAbsolutePath(), true);
            }
        }
        // A plain file is not a directory, so a file path is deleted even when deleteRoot is
        // false.
        if (deleteRoot || !file.isDirectory()) {
            file.delete();
        }
    }

    public static long getFolderSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            // A missing path or an unlistable directory also yields null and counts as 0 bytes.
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    // 以 MB 显示，空文件夹为 "0.00MB"
    public static String getFolderSizeText(File file) {
        // 1572864 bytes gives "1.50MB"; Locale.US keeps the dot as decimal separator.
        return String.format(Locale.US, "%.2fMB", getFolderSize(file) / 1024f / 1024f);
    }

    // 字节数转为 B、K、M、G 显示
    public static String formatSize(long size) {
        // 1023 gives "1023B", 1536 gives "1.5K", and anything from 1073741824 up is shown in G.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fK", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", size / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.1fG", size / 1024f / 1024f / 1024f);
    }
}
