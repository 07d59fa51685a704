/*
 * Zoomable photo view that sets a change flag whenever it gets a touch, a drag event or a key
 * press, and still passes every event on to PhotoView unchanged. Callers read the flag with
 * isHasChange and reset it with setHasChange.
 */
package com.velvotro.project.uilibrary.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.github.chrisbanes.photoview.PhotoView;

public class CDPhotoView extends PhotoView {
    private boolean hasChange;

    public CDPhotoView(Context context) {
        this(context, null);
    }

    public CDPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CDPhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The flag is set before delegating, so even touches that PhotoView does not handle count
        // as a change.
        hasChange = true;
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        hasChange = true;
        return super.onDragEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        hasChange = true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
    }

    public boolean isHasChange() {
        return hasChange;
    }

    public void setHasChange(boolean hasChange) {
        this.hasChange = hasChange;
    }
}
