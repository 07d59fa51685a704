/*
 * VideoView whose measured size is stretched to keep the video's aspect ratio while covering the
 * space the parent offers. Callers pass the video's pixel size to setMeasure before layout. Until
 * then both values are 0 and onMeasure keeps the default size.
 */
package com.velvotro.project.uilibrary.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
    private int mVideoWidth;        //真实视频宽
    private int mVideoHeight;       //真实视频高

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMeasure(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
    }

    /**
     * 拉伸视频填充屏幕
     * 针对视频最大拉伸到宽或者高的其中一个
     * 超出部分会自动裁剪，不能完全显示的部分将会裁剪掉
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        Log.d("CustomVideoView", " widthMeasureSpec " + widthMeasureSpec + " heightMeasureSpec " + heightMeasureSpec);
        Log.d("CustomVideoView", " mVideoWidth " + mVideoWidth + " mVideoHeight " + mVideoHeight);
        Log.d("CustomVideoView", " width " + width + " height " + height);
        // With mVideoHeight 0 this float division logs NaN or Infinity instead of throwing.
        Log.d("CustomVideoView", " mVideoWidth rate  " + (float) mVideoWidth / mVideoHeight + " width " + (float) width / height);

        // Cross-multiplying compares aspect ratios without dividing. Example: a 1920x1080 video in
        // a 1080x1920 slot gives 1920*1920 > 1080*1080, so width becomes 1920*1920/1080 = 3413
        // (integer division) and height stays 1920. Equal ratios leave both values unchanged.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            if (mVideoWidth * height > width * mVideoHeight) {
                width = height * mVideoWidth / mVideoHeight;
            } else if (mVideoWidth * height < width * mVideoHeight) {
                height = width * mVideoHeight / mVideoWidth;
            }
        }
        Log.d("CustomVideoView", "target width " + width + " height " + height);
        Log.d("CustomVideoView", "end mVideoWidth rate  " + (float) mVideoWidth / mVideoHeight + " width " + (float) width / height);
        Log.d("CustomVideoView", "==========================================================");
        setMeasuredDimension(width, height);
    }
}
