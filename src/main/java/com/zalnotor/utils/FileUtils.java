/*
 * Reports free space on external storage and resolves files inside an app folder at the storage
 * root. The space queries share one StatFs call pattern that returns -1 on failure. getFile
 * creates the folder, along with a .nomedia marker, the first time it is needed.
 */
package com.zalnotor.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class FileUtils {

    /**
     * Read once, when the class loads.
     */
    public static final File ROOT = Environment.getExternalStorageDirectory();

    public final static long SIZE_KB = 1024L;
    /**
     * SIZE_MB is 1,048,576 and SIZE_GB is 1,073,741,824.
     */
    public final static long SIZE_MB = SIZE_KB * SIZE_KB;
    public final static long SIZE_GB = SIZE_MB * SIZE_KB;

    public static long getExternalAvailableSpaceInBytes() {
        long availableSpace = -1L;
        try {
            final StatFs stat = new StatFs(ROOT.getPath());
            // Casting to long before multiplying avoids int overflow: 1,000,000 blocks × 4096
            // bytes gives 4,096,000,000, which is past the int maximum.
            availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return availableSpace;
    }

    public static long getExternalAvailableSpaceInKB() {
        // Integer division truncates toward zero, so a failure value of -1 becomes 0 here and in
        // the MB and GB variants.
        return getExternalAvailableSpaceInBytes() / SIZE_KB;
    }

    public static long getExternalAvailableSpaceInMB() {
        return getExternalAvailableSpaceInBytes() / SIZE_MB;
    }

    public static long getExternalAvailableSpaceInGB() {
        return getExternalAvailableSpaceInBytes() / SIZE_GB;
    }

    public static long getExternalStorageAvailableBlocks() {
        long availableBlocks = -1L;
        try {
            final StatFs stat = new StatFs(ROOT.getPath());
            availableBlocks = stat.getAvailableBlocks();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return availableBlocks;
    }

    public static final File getFile(Context context, String path) {
        return getFile(context, null, path);
    }

    /**
     * dir is joined without a separator: package "com.x.app" with dir "/img" gives ROOT/.app/img,
     * while "img" gives ROOT/.appimg. Returns null when path is null or any step throws.
     */
    public static final File getFile(Context context, String dir, String path) {
        File ret = null;

        try {

            // folder named after the last segment of the package name, e.g. ".app"
            String appFilesFolder = context.getPackageName();
            appFilesFolder = appFilesFolder.substring(appFilesFolder.lastIndexOf('.'));

            File file = new File(ROOT, dir != null ? appFilesFolder + dir + File.separator
                    : appFilesFolder);

            if (!file.exists()) {
                file.mkdirs();

                // A .nomedia file tells the Android media scanner to skip this folder. It is only
                // made when the folder is newly created.
                File nomedia = new File(file, ".nomedia");
                if (!nomedia.exists()) {
                    File parent = nomedia.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }

                    nomedia.createNewFile();
                }
            }

            if (file != null && path != null) {
                ret = new File(file, path);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
