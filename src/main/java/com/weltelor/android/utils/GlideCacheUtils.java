package com.weltelor.android.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of Glide's image cache (memory and disk).
 */
public class GlideCacheUtils {

    private static GlideCacheUtils INSTANCE = new GlideCacheUtils();

    public static GlideCacheUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The disk cache size as text, for example "0B", "12.5KB" or "3.2MB".
     */
    public String getCacheSize(Context context) {
        double size = getFolderSize(Glide.getPhotoCacheDir(context));
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? (long) size + "B" : String.format(Locale.US, "%.1f%s", size, units[unit]);
    }

    /**
     * Memory is cleared at once; the disk cache is cleared on a worker thread, as Glide asks.
     */
    public void clearImageAllCache(Context context) {
        final Glide glide = Glide.get(context);
        glide.clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                glide.clearDiskCache();
            }
        }).start();
    }

    private long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
