/*
 * Returns ANDROID_ID when the platform provides one. Otherwise it creates a random UUID once and
 * keeps it under DEVICE_ID in the CountDown preferences.
 */
package com.velvotro.project.calendar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class DeviceIdUtils {
    /**
     * A stable id of this install: ANDROID_ID, else a UUID kept in the app's preferences.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("CountDown", Context.MODE_PRIVATE);
        id = sp.getString("DEVICE_ID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes asynchronously, but the value is already in memory for the next call in
            // this process.
            sp.edit().putString("DEVICE_ID", id).apply();
        }
        return id;
    }
}
