/*
 * Shows short toasts through one lazily created Toast that is reused, so each new message replaces
 * the text on screen instead of stacking; the String overload posts its work to the main thread,
 * while the resource-id overload runs on the caller's thread.
 */
package com.velvotro.project.commonlibrary.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velvotro.project.commonlibrary.XApplication;

public class ToastUtils {

    private Toast mToast;

    private static ToastUtils instance;

    /**
     * Bound to the main looper at class load, so posted toasts run on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());


    public ToastUtils() {
        mToast = Toast.makeText(XApplication.shareInstance().getContext(), "", Toast.LENGTH_SHORT);
    }


    private static ToastUtils getInstance() {
        if (instance == null) {
            instance = new ToastUtils();
        }
        return instance;
    }


    public static void showToast(int resourceId) {
        getInstance().mToast.setText(resourceId);
        getInstance().mToast.show();
    }


    public static void showToast(String message) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                getInstance().mToast.setText(message);
                getInstance().mToast.show();
            }
        });
    }

}
