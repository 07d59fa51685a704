/*
 * Draws the changing characters of a one-line text by hand while progress is below 1, and lets the
 * TextView draw otherwise.
 */
package com.velvotro.project.uilibrary.view.widgets.htextview.scale;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.velvotro.project.uilibrary.view.widgets.htextview.ProgressTextView;

/**
 * Characters that change grow from nothing to full size while the old ones fade out; characters
 * that stay the same do not move. The same text again starts nothing.
 */
public class ScaleTextView extends ProgressTextView {
    private static final long DURATION = 400;

    public ScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs, DURATION);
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
        // The old text is centred on the new line's centre, because its own layout no longer
        // exists.
        float oldLeft = center - paint.measureText(oldText, 0, oldText.length()) / 2;

        // Old characters that change stay in place and only fade, reaching alpha 0 at progress 1.
        paint.setColor(withAlpha(color, 1f - progress));
        for (int i = 0; i < oldText.length(); i++) {
            if (i >= text.length() || text.charAt(i) != oldText.charAt(i)) {
                canvas.drawText(oldText, i, i + 1, oldLeft + paint.measureText(oldText, 0, i), baseline, paint);
            }
        }
        // The colour is restored so the new characters draw opaque.
        paint.setColor(color);
        for (int i = 0; i < text.length(); i++) {
            float x = left + layout.getPrimaryHorizontal(i);
            if (i < oldText.length() && text.charAt(i) == oldText.charAt(i)) {
                canvas.drawText(text, i, i + 1, x, baseline, paint);
                continue;
            }
            float half = paint.measureText(text, i, i + 1) / 2;
            canvas.save();
            // Scaling about the glyph's horizontal middle on the baseline makes it grow up and
            // outwards from its foot. At progress 0.25 it is a quarter of full size.
            canvas.scale(progress, progress, x + half, baseline);
            canvas.drawText(text, i, i + 1, x, baseline, paint);
            canvas.restore();
        }
    }
}
