/*
 * Paints the whole text with a vertical rainbow shader. The shader is rebuilt when the view's size
 * changes and shifted down by progress on each draw.
 */
package com.velvotro.project.uilibrary.view.widgets.htextview.rainbow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.velvotro.project.uilibrary.view.widgets.htextview.ProgressTextView;

/**
 * 由上到下七彩: the text is painted with the seven rainbow colours from top to bottom, and each new
 * text sends the colours once down through it. The same text again starts nothing.
 */
public class RainbowTextView extends ProgressTextView {
    private static final long DURATION = 1000;
    private static final int[] COLORS = {Color.RED, 0xFFFF7F00, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, 0xFF8B00FF};

    private final Matrix matrix = new Matrix();
    private LinearGradient gradient;

    public RainbowTextView(Context context, AttributeSet attrs) {
        super(context, attrs, DURATION);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // One colour cycle spans the view height and REPEAT tiles it, so shifting by a full height
        // looks like no shift. max keeps a zero height from making both gradient points equal.
        gradient = new LinearGradient(0, 0, 0, Math.max(h, 1), COLORS, null, Shader.TileMode.REPEAT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gradient != null) {
            // At progress 1 the shift is one whole height, so the idle view matches the start of
            // the next run.
            matrix.setTranslate(0, progress * getHeight());
            gradient.setLocalMatrix(matrix);
            getPaint().setShader(gradient);
        }
        super.onDraw(canvas);
        // The shader is removed after drawing, so the view's paint carries no gradient between
        // draws.
        getPaint().setShader(null);
    }
}
