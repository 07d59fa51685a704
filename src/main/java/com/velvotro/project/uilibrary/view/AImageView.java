/*
 * An ImageView that catches any RuntimeException thrown while drawing, such as one from a recycled
 * bitmap, so that frame leaves the image out instead of crashing.
 */
package com.velvotro.project.uilibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AImageView extends androidx.appcompat.widget.AppCompatImageView {

    public AImageView(Context context) {
        super(context);
    }

    public AImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            System.out.println("ImageView->onDraw() Canvas: trying to use a recycled bitmap");
        }
    }
}
