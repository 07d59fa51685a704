/*
 * Looks up Android resource IDs by name and type at runtime, and each typed getter only fixes the
 * type string it passes to getResId.
 */
package com.velvotro.project.uilibrary.util;

import android.content.Context;

/**
 * 获得值
 */

public class ResourceUtils {

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getResId(context, name, "string");
    }

    public static int getDrawbleId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getStyleId(Context context, String name) {
        return getResId(context, name, "style");
    }

    public static int getColorId(Context context, String name) {
        return getResId(context, name, "color");
    }

    public static int getDimenId(Context context, String name) {
        return getResId(context, name, "dimen");
    }

    public static int getAnimId(Context context, String name) {
        return getResId(context, name, "anim");
    }
    public static int getMenuId(Context context, String name) {
        return getResId(context, name, "menu");
    }

    /**
     * Searches only the app's own package, from getPackageName(). getIdentifier returns 0 when no
     * resource of that name and type exists, so callers must treat 0 as not found before using the
     * ID.
     */
    public static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
