/*
 * Application entry that sets up the XApplication and CommonLib singletons on the main thread.
 * Then, on a new background thread, it copies the wallpaper, poster and dynamic wallpaper asset
 * folders into app storage when the installed version code is higher than the one last recorded.
 */
package com.velvotro.project.uilibrary.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.XApplication;
import com.velvotro.project.commonlibrary.util.AppUtils;
import com.velvotro.project.commonlibrary.util.FileUtils;

import java.io.File;

public class CApplication extends Application {


    /**
     * Returns 0 when nothing has been saved yet, so the first launch copies the assets.
     */
    private int getPreVersionCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("CountDown", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("PRE_VERSION_CODE", 0);
    }

    /**
     * commit() writes synchronously; it runs on the background thread started in onCreate.
     */
    private void saveVersionCode() {
        int version = AppUtils.getAppVersionCode(this);
        SharedPreferences sharedPreferences = getSharedPreferences("CountDown", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("PRE_VERSION_CODE", version).commit();
        Log.d("TagPolar1", "initResource saveVersionCode:" + version);
    }

    // Copies bundled assets to storage once per new app version
    private void initResource() {
        int currentVersion = AppUtils.getAppVersionCode(this);
        int preVersion = getPreVersionCode();
        Log.d("TagPolar1", "initResource currentVersion:" + currentVersion + ", preVersion:" + preVersion);
        // Example: stored 0 and current 5 copies the assets and saves 5. The next launch with 5
        // returns here, and an update to 6 copies again.
        if (currentVersion <= preVersion)
            return;

        String wallpaperPath = AppUtils.getStaticWallpaperPath();
        String posterPath = AppUtils.getDir(getBaseContext()) + File.separator + "poster";
        String dynamicWallpaperPath = AppUtils.getDynamicWallpaperPath();

        try {
            Logger.e("start to initResource");

            // mkdirs creates missing parent folders and returns false without failing when the
            // folder already exists.
            new File(wallpaperPath).mkdirs();
            FileUtils.copyAssets(getBaseContext(), "wallpaper", wallpaperPath);

            new File(posterPath).mkdirs();
            FileUtils.copyAssets(getBaseContext(), "poster", posterPath);

            new File(dynamicWallpaperPath).mkdirs();
            FileUtils.copyAssets(getBaseContext(), "dynamic_wallpaper", dynamicWallpaperPath);

            // Recorded only after all three copies finish. If any step throws, the old code stays
            // and the copy is retried on the next launch.
            saveVersionCode();
            Logger.d("initResource copy asset end");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e, "initResource copy asset error");
        }
    }


    @Override
    public void onCreate() {
        Log.d("TagPolar1", "CApplication onCreate ");
        super.onCreate();
        XApplication.getInstance().init(this);
        CommonLib.getInstance().init(this);
        // The copy runs off the main thread so file work does not hold up startup. Code that reads
        // these folders early may find them not yet filled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initResource();
            }
        }).start();
    }
}
