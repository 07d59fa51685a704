package com.velvotro.project.uilibrary.view.widgets.htextview.rainbow;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.hanks.htextview.base.HTextView;

/**
 * 由上到下七彩: the text is painted with the seven rainbow colours from top to bottom, and each new
 * text sends the colours once down through it. The same text again starts nothing.
 */
public class RainbowTextView extends HTextView {
    private static final long DURATION = 1000;
    private static final int[] COLORS = {Color.RED, 0xFFFF7F00, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, 0xFF8B00FF};

    private final Matrix matrix = new Matrix();
    private LinearGradient gradient;
    private float offset;
    private ValueAnimator animator;

    public RainbowTextView(Context context) {
        super(context);
    }

    public RainbowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RainbowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            offset = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        gradient = new LinearGradient(0, 0, 0, Math.max(h, 1), COLORS, null, Shader.TileMode.REPEAT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gradient != null) {
            matrix.setTranslate(0, offset * getHeight());
            gradient.setLocalMatrix(matrix);
            getPaint().setShader(gradient);
        }
        super.onDraw(canvas);
        getPaint().setShader(null);
    }
}
