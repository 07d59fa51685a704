// Stand-in for com.hanks.htextview.base.HTextView of the HTextView library (not served by a registry):
// the abstract TextView base of the animated text views, with only the member the app calls.
package com.hanks.htextview.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows new text through an animation of its own.
 */
public abstract class HTextView extends TextView {

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows text, animating the change from the text shown before.
     */
    public abstract void animateText(CharSequence text);
}
