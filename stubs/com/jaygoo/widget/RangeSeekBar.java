// Stand-in for com.jaygoo.widget.RangeSeekBar of the RangeSeekBar library (not served by any registry):
// a single-thumb seek bar over 0..100; setProgress and dragging report the value to the listener.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private static final float MIN = 0;
    private static final float MAX = 100;

    private float value = MIN;
    private OnRangeChangedListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(0xFFCCCCCC);
        trackPaint.setStrokeWidth(3 * density);
        progressPaint.setColor(0xFFFF8A3D);
        progressPaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(0xFFFF8A3D);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setProgress(float value) {
        changeValue(value, false);
    }

    private void changeValue(float newValue, boolean fromUser) {
        value = Math.max(MIN, Math.min(MAX, newValue));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, value, value, fromUser);
        }
    }

    private float thumbRadius() {
        return getHeight() / 3f;
    }

    private float valueAt(float x) {
        float left = getPaddingLeft() + thumbRadius();
        float width = getWidth() - getPaddingRight() - thumbRadius() - left;
        if (width <= 0) {
            return value;
        }
        return MIN + (x - left) / width * (MAX - MIN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = thumbRadius();
        float left = getPaddingLeft() + r;
        float right = getWidth() - getPaddingRight() - r;
        float y = getHeight() / 2f;
        float x = left + (right - left) * (value - MIN) / (MAX - MIN);
        canvas.drawLine(left, y, right, y, trackPaint);
        canvas.drawLine(left, y, x, y, progressPaint);
        canvas.drawCircle(x, y, r, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, true);
                }
                changeValue(valueAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                changeValue(valueAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_UP:
                changeValue(valueAt(event.getX()), true);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
