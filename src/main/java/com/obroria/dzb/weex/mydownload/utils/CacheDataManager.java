/*
 * Measures and empties the app cache folder together with a given folder.
 */
package com.obroria.dzb.weex.mydownload.utils;

import android.content.Context;

import com.obroria.dzb.weex.mydownload.FileUntils;

import java.io.File;
import java.util.Locale;

/**
 * descp：缓存大小和清除，包括应用缓存目录和给的目录
 */

public class CacheDataManager {

    public static String getTotalCacheSize(Context context, String path) {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(new File(path));
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Example: 1572864 bytes divides twice by 1024 to 1.5 and prints "1.5MB"; anything under
        // 1024 bytes prints the whole count, such as "0B".
        return unit == 0 ? size + "B" : String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    /**
     * 删除两个目录里的所有文件，全部删掉时返回true
     */
    public static boolean clearAllCache(Context context, String path) {
        // The single & runs both clears even when the first one fails.
        return clearFolder(context.getCacheDir()) & clearFolder(new File(path));
    }

    private static boolean clearFolder(File folder) {
        // Deletes the folder's contents but keeps the folder itself.
        boolean cleared = true;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                cleared &= FileUntils.deleteDirectory(file.getPath());
            }
        }
        return cleared;
    }

    private static long getFolderSize(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            // A plain file, or a path that does not exist, gives null here; length is then the
            // file size or 0.
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += getFolderSize(child);
        }
        return size;
    }
}
