package com.velvotro.project.calendar.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts for a given context.
 */
public class ToastUtil {

    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
