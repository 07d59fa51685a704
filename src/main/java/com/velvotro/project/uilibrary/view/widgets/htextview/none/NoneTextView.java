/*
 * A text view whose animateText sets the text directly, with no old text kept and no progress to
 * draw.
 */
package com.velvotro.project.uilibrary.view.widgets.htextview.none;

import android.content.Context;
import android.util.AttributeSet;

import com.hanks.htextview.base.HTextView;

/**
 * No animation: the new text is simply shown.
 */
public class NoneTextView extends HTextView {

    public NoneTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void animateText(CharSequence text) {
        setText(text);
    }
}
