/*
 * Shared driver for the animated count views. animateText keeps the previous text in oldText,
 * shows the new one and runs a ValueAnimator that writes progress and redraws. Subclasses read
 * progress and oldText in onDraw and treat progress 1 as the idle state.
 */
package com.velvotro.project.uilibrary.view.widgets.htextview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.hanks.htextview.base.HTextView;

/**
 * Base of the animated count views: a new text runs progress from 0 to 1 over the duration and
 * each view draws its own step; the same text again starts nothing.
 */
public abstract class ProgressTextView extends HTextView {
    private final long duration;
    private ValueAnimator animator;
    protected CharSequence oldText = "";
    protected float progress = 1f;

    protected ProgressTextView(Context context, AttributeSet attrs, long duration) {
        super(context, attrs);
        this.duration = duration;
    }

    @Override
    public void animateText(CharSequence text) {
        if (TextUtils.equals(text, getText())) {
            return;
        }
        oldText = getText();
        setText(text);
        // A running animation is cancelled first, so two animators never write progress at once.
        if (animator != null) {
            animator.cancel();
        }
        progress = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    protected static int withAlpha(int color, float fraction) {
        // Only the alpha channel is scaled: an opaque colour at fraction 0.25 gets alpha (int)(255
        // * 0.25) = 63.
        return Color.argb((int) (Color.alpha(color) * fraction), Color.red(color), Color.green(color), Color.blue(color));
    }
}
