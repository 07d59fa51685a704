/*
 * Gives views press feedback by dimming them through a touch listener.
 */
package com.velvotro.project.uilibrary.util;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * View helpers.
 */
public class ViewUtils {

    /**
     * Press feedback: each view is half transparent while pressed and opaque again on release or
     * cancel. The touch is not consumed, so clicks still reach the view's click listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setAlphaChange(View... views) {
        for (View view : views) {
            // setOnTouchListener replaces any touch listener the view already had, and each view
            // gets its own anonymous listener.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // getActionMasked strips the pointer index, and only the first
                            // finger's DOWN matches; the extra fingers' POINTER_DOWN events leave
                            // the alpha unchanged.
                            v.setAlpha(0.5f);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            v.setAlpha(1f);
                            break;
                    }
                    return false;
                }
            });
        }
    }
}
