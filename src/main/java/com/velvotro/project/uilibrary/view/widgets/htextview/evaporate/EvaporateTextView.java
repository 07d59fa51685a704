/*
 * Draws the changing characters of a one-line text by hand while progress is below 1, and leaves
 * drawing to the TextView otherwise.
 */
package com.velvotro.project.uilibrary.view.widgets.htextview.evaporate;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.velvotro.project.uilibrary.view.widgets.htextview.ProgressTextView;

/**
 * Characters that change evaporate upwards while the new ones drop in from above; characters that
 * stay the same do not move. The same text again starts nothing.
 */
public class EvaporateTextView extends ProgressTextView {
    private static final long DURATION = 400;

    public EvaporateTextView(Context context, AttributeSet attrs) {
        super(context, attrs, DURATION);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // Multi-line text, a missing layout or a finished animation fall back to normal drawing.
        if (progress >= 1f || layout == null || layout.getLineCount() != 1) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        int color = getCurrentTextColor();
        CharSequence text = getText();
        float left = getTotalPaddingLeft();
        float baseline = getTotalPaddingTop() + layout.getLineBaseline(0);
        // Example: at text size 40 the travel is 32 px. At progress 0.5, a leaving character sits
        // 16 px above the baseline at half alpha, and an arriving one does too.
        float rise = getTextSize() * 0.8f;
        float center = left + (layout.getLineLeft(0) + layout.getLineRight(0)) / 2;
        // The old text is centred on the new line's centre, because its own layout no longer
        // exists.
        float oldLeft = center - paint.measureText(oldText, 0, oldText.length()) / 2;

        for (int i = 0; i < oldText.length(); i++) {
            // A character that is equal at the same index is drawn once, from the new text, at
            // full colour.
            if (i < text.length() && text.charAt(i) == oldText.charAt(i)) {
                continue;
            }
            paint.setColor(withAlpha(color, 1f - progress));
            canvas.drawText(oldText, i, i + 1, oldLeft + paint.measureText(oldText, 0, i), baseline - rise * progress, paint);
        }
        for (int i = 0; i < text.length(); i++) {
            boolean same = i < oldText.length() && text.charAt(i) == oldText.charAt(i);
            paint.setColor(same ? color : withAlpha(color, progress));
            float y = same ? baseline : baseline - rise * (1f - progress);
            canvas.drawText(text, i, i + 1, left + layout.getPrimaryHorizontal(i), y, paint);
        }
    }
}
