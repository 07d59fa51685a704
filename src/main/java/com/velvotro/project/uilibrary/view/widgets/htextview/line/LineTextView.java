/*
 * Draws two fading vertical lines over the text while progress runs, on top of the normal TextView
 * drawing.
 */
package com.velvotro.project.uilibrary.view.widgets.htextview.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;

import com.velvotro.project.uilibrary.view.widgets.htextview.ProgressTextView;

/**
 * 竖向线条: with each new text two vertical lines run from the middle out to the ends of the text
 * and fade there. The same text again starts nothing.
 */
public class LineTextView extends ProgressTextView {
    private static final long DURATION = 600;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineTextView(Context context, AttributeSet attrs) {
        super(context, attrs, DURATION);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Layout layout = getLayout();
        if (progress >= 1f || layout == null) {
            return;
        }
        int color = getCurrentTextColor();
        linePaint.setColor(withAlpha(color, 1f - progress));
        // Stroke width grows with text size but never drops below 2 px: size 60 gives 3, size 30
        // gives 2.
        linePaint.setStrokeWidth(Math.max(2f, getTextSize() / 20));
        float left = getTotalPaddingLeft() + layout.getLineLeft(0);
        float right = getTotalPaddingLeft() + layout.getLineRight(0);
        float center = (left + right) / 2;
        // half grows from 0 to half the first line's width, so at progress 0.5 each line sits a
        // quarter of the width from the centre.
        float half = (right - left) / 2 * progress;
        float top = getTotalPaddingTop();
        // The lines span the content area between the top and bottom paddings.
        float bottom = getHeight() - getTotalPaddingBottom();
        canvas.drawLine(center - half, top, center - half, bottom, linePaint);
        canvas.drawLine(center + half, top, center + half, bottom, linePaint);
    }
}
