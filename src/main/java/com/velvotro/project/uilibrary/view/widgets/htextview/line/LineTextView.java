package com.velvotro.project.uilibrary.view.widgets.htextview.line;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.hanks.htextview.base.HTextView;

/**
 * 竖向线条: with each new text two vertical lines run from the middle out to the ends of the text
 * and fade there. The same text again starts nothing.
 */
public class LineTextView extends HTextView {
    private static final long DURATION = 600;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress = 1f;
    private ValueAnimator animator;

    public LineTextView(Context context) {
        super(context);
    }

    public LineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void animateText(CharSequence text) {
        if (TextUtils.equals(text, getText())) {
            return;
        }
        setText(text);
        if (animator != null) {
            animator.cancel();
        }
        progress = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Layout layout = getLayout();
        if (progress >= 1f || layout == null) {
            return;
        }
        int color = getCurrentTextColor();
        linePaint.setColor(Color.argb((int) (Color.alpha(color) * (1f - progress)), Color.red(color), Color.green(color), Color.blue(color)));
        linePaint.setStrokeWidth(Math.max(2f, getTextSize() / 20));
        float left = getTotalPaddingLeft() + layout.getLineLeft(0);
        float right = getTotalPaddingLeft() + layout.getLineRight(0);
        float center = (left + right) / 2;
        float half = (right - left) / 2 * progress;
        float top = getTotalPaddingTop();
        float bottom = getHeight() - getTotalPaddingBottom();
        canvas.drawLine(center - half, top, center - half, bottom, linePaint);
        canvas.drawLine(center + half, top, center + half, bottom, linePaint);
    }
}
