/*
 * Shows a text as a short or long toast; the long one is built with Toast.LENGTH_LONG and shown at
 * once.
 */
package com.velvotro.project.calendar.utils;

import android.content.Context;
import android.widget.Toast;

import com.velvotro.project.commonlibrary.util.ToastUtils;

/**
 * Short and long toasts for a given context. A short one goes through the app's shared ToastUtils.
 */
public class ToastUtil {

    public static void showShort(Context context, String text) {
        ToastUtils.showToast(text);
    }

    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
