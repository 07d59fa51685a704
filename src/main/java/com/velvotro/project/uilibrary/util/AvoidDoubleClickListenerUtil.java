/*
 * Wraps a click listener so that a click coming less than 500 ms after the last accepted click is
 * dropped. The timestamp is one static field shared by every wrapped listener, so a click on one
 * wrapped view also blocks clicks on any other wrapped view.
 */
package com.velvotro.project.uilibrary.util;

import android.os.SystemClock;
import android.view.View;

public class AvoidDoubleClickListenerUtil {
    private static final int TIME = 500;
    private static long lastClickTime;

    private static boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        long timeD = time - lastClickTime;
        if ( 0 < timeD && timeD < TIME) {
            return true;
        }
        // Only accepted clicks move the window, so rapid repeated taps never extend it.
        lastClickTime = time;
        return false;
    }

    public static View.OnClickListener createAvoidDoubleClickListener(final View.OnClickListener listener){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isFastDoubleClick()){
                    return;
                }
                if(listener != null){
                    listener.onClick(view);
                }
            }
        };
    }
}
