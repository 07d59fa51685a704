/*
 * Static helpers that read the app's own package info, screen size and private storage paths, and
 * hand image files to other apps. The wallpaper path helpers build on getDir but take their
 * context from XApplication.shareInstance() instead of a parameter. saveBitmap and startShareImage
 * both turn a File into a Uri through FileUtils.getUri before using it. Failures are caught and
 * printed, not thrown.
 */
package com.velvotro.project.commonlibrary.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.orhanobut.logger.Logger;
import com.velvotro.project.commonlibrary.XApplication;

import java.io.File;

public class AppUtils {

    /**
     * Returns 0 when the package manager cannot find this app's own package name; the exception is
     * only printed.
     */
    public static int getAppVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int no = 0;
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            no = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return no;
    }

    /**
     * Starts from "1.0" and keeps it only if the lookup throws NameNotFoundException; otherwise
     * returns whatever versionName the package reports.
     */
    public static String getAppVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String no = "1.0";
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            no = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return no;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Absolute path of the app's private internal files directory; the two wallpaper paths are
     * subfolders of it.
     */
    public static String getDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getStaticWallpaperPath() {
        // Only builds the path string; no folder is created here.
        String appDir = getDir(XApplication.shareInstance().getContext());
        return appDir + File.separator + "wallpaper";
    }

    public static String getDynamicWallpaperPath() {
        String appDir = getDir(XApplication.shareInstance().getContext());
        return appDir + File.separator + "dynamic_wallpaper";
    }

    /**
     * Height in pixels of the default display, read into a fresh DisplayMetrics; getWindowWidth
     * does the same for width.
     */
    public static int getWindowHeigh(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getWindowWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }


    /**
     * Copies the file at path to <external storage>/<package name>/<key>, creating parent folders
     * and an empty file first when missing, then returns a Uri for the copy from FileUtils.getUri.
     * Any exception along the way is printed and gives null.
     */
    static Uri saveBitmap(Context context, String path, String key) {
        try {
            File outputFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName() + File.separator + key);
            if (!outputFile.exists()) {
                outputFile.getParentFile().mkdirs();
                outputFile.createNewFile();
            }
            FileUtils.copy(path, outputFile.getAbsolutePath());

            return FileUtils.getUri(context, outputFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Opens a system chooser to send the image at filePath, with its Uri from FileUtils.getUri as
     * the stream extra; any exception is printed and logged with the path instead of thrown.
     */
    public static void startShareImage(Context mContext, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        try {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUri(mContext, new File(filePath)));
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
            // an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent chooserIntent = Intent.createChooser(intent, "");
            if (chooserIntent != null) {
                mContext.startActivity(chooserIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e , "startShareImage filePath= %s" , filePath);
        }
    }
}
