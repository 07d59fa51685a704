/*
 * Resizes an activity's root content view to the visible window area whenever a global layout pass
 * changes that area. assistActivity builds an instance whose only reference is held by the layout
 * listener registered on the content's first child. Each callback compares the visible height with
 * the last one seen, then sets the child's height and requests a new layout.
 */
package com.velvotro.project.calendar;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps the content above the soft keyboard: on each layout the content's height follows the
 * visible part of the window.
 */
public class SoftHideKeyBoardUtil {
    private final View mChildOfContent;
    private final ViewGroup.LayoutParams mLayoutParams;
    private int mUsableHeightPrevious;

    public static void assistActivity(Activity activity) {
        // The content view must already be set, because the constructor takes child 0 of
        // android.R.id.content.
        new SoftHideKeyBoardUtil(activity);
    }

    private SoftHideKeyBoardUtil(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mLayoutParams = mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightNow != mUsableHeightPrevious) {
            int fullHeight = mChildOfContent.getRootView().getHeight();
            // A difference of more than a quarter of the screen means the keyboard is showing.
            mLayoutParams.height = fullHeight - usableHeightNow > fullHeight / 4
                    ? usableHeightNow : ViewGroup.LayoutParams.MATCH_PARENT;
            mChildOfContent.requestLayout();
            // Remembering the height stops the layout that requestLayout triggers from resizing
            // the view again on the next callback.
            mUsableHeightPrevious = usableHeightNow;
        }
    }
}
