package com.velvotro.project.uilibrary.view.widgets.htextview.scale;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.hanks.htextview.base.HTextView;

/**
 * Characters that change grow from nothing to full size while the old ones fade out; characters
 * that stay the same do not move. The same text again starts nothing.
 */
public class ScaleTextView extends HTextView {
    private static final long DURATION = 400;

    private CharSequence oldText = "";
    private float progress = 1f;
    private ValueAnimator animator;

    public ScaleTextView(Context context) {
        super(context);
    }

    public ScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void animateText(CharSequence text) {
        if (TextUtils.equals(text, getText())) {
            return;
        }
        oldText = getText();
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
        Layout layout = getLayout();
        if (progress >= 1f || layout == null || layout.getLineCount() != 1) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        int color = getCurrentTextColor();
        CharSequence text = getText();
        float left = getTotalPaddingLeft();
        float baseline = getTotalPaddingTop() + layout.getLineBaseline(0);
        float center = left + (layout.getLineLeft(0) + layout.getLineRight(0)) / 2;
        float oldLeft = center - paint.measureText(oldText, 0, oldText.length()) / 2;

        paint.setColor(Color.argb((int) (Color.alpha(color) * (1f - progress)), Color.red(color), Color.green(color), Color.blue(color)));
        for (int i = 0; i < oldText.length(); i++) {
            if (i >= text.length() || text.charAt(i) != oldText.charAt(i)) {
                canvas.drawText(oldText, i, i + 1, oldLeft + paint.measureText(oldText, 0, i), baseline, paint);
            }
        }
        paint.setColor(color);
        for (int i = 0; i < text.length(); i++) {
            float x = left + layout.getPrimaryHorizontal(i);
            if (i < oldText.length() && text.charAt(i) == oldText.charAt(i)) {
                canvas.drawText(text, i, i + 1, x, baseline, paint);
                continue;
            }
            float half = paint.measureText(text, i, i + 1) / 2;
            canvas.save();
            canvas.scale(progress, progress, x + half, baseline);
            canvas.drawText(text, i, i + 1, x, baseline, paint);
            canvas.restore();
        }
    }
}
