/*
 * Wraps one SharedPreferences file so callers can store, read and delete string values by key.
 */
package com.velvotro.project.calendar.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file holding string values.
 */
public class SPUtils {
    private SharedPreferences sp;

    public SPUtils(Context context, String fileName, int mode) {
        sp = context.getSharedPreferences(fileName, mode);
    }

    public void put(String key, String value) {
        // apply updates the in-memory values at once, so a following get sees them, and writes to
        // disk in the background.
        sp.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    /**
     * A missing key gives back defValue itself.
     */
    public String get(String key, String defValue) {
        return sp.getString(key, defValue);
    }
}
