/*
 * Static holder of display metrics. init must run before the getters, which otherwise return 0.
 */
package com.velvotro.project.calendar.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Keeps the screen size and density of the last activity passed to init, for code that has no
 * Context at hand (RecordService reads them while it is being built).
 */
public class CommonUtil {
    /**
     * The values change only when init is called again, so they go stale after a rotation unless
     * init runs again.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static int screenDpi;

    /**
     * Reads the real display size, status and navigation bars included, so a recording covers the
     * whole screen.
     */
    public static void init(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // widthPixels and heightPixels follow the current orientation, so width and height swap in
        // landscape.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDpi = metrics.densityDpi;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenDpi() {
        return screenDpi;
    }
}
