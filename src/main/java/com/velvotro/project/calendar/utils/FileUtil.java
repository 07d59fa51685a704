/*
 * Makes sure a folder exists before files are written into it, and reports the free bytes on the
 * external storage volume.
 */
package com.velvotro.project.calendar.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Folder and free-space helpers for files written to external storage.
 */
public class FileUtil {

    /**
     * True when the folder exists or could be made; false when a plain file has the name.
     */
    public static boolean createOrExistsDir(File file) {
        if (file == null) {
            return false;
        }
        // mkdirs also creates missing parent folders, and gives false when creation fails.
        return file.exists() ? file.isDirectory() : file.mkdirs();
    }

    /**
     * Free bytes on external storage.
     */
    public static long getSDFreeMemory() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes();
    }
}
