/*
 * Shows a calendar event's background picture in an editable photo view, with the event's video
 * played above it when it has one. isRunning and cacheData serialize changes: while one change is
 * in progress, later events are parked in cacheData, and only the newest is kept. That event is
 * replayed when the video starts rendering or fails, or when the interval ends for a still
 * picture. update skips events equal to the stored one, and every picture load gets a fresh cache
 * key. isChange and getEditBitmap expose the photo view's edit state and its current pixels.
 */
package com.velvotro.project.uilibrary.view.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.util.AppUtils;
import com.velvotro.project.uilibrary.R;
import com.velvotro.project.uilibrary.util.ImageFilter;
import com.velvotro.project.uilibrary.util.VideoViewUtils;

import java.io.File;
import java.util.Date;

public class WallpaperEditView extends FrameLayout {

    private View mRootView;
    private CustomVideoView mVideoView;
    private CDPhotoView mImageView;

    /**
     * A main-looper handler, so the delayed unlock tasks run on the UI thread and may touch the
     * views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private CalendarEvent calendarEvent;

    /**
     * The newest event that arrived while a change was running; null when nothing waits.
     */
    private CalendarEvent cacheData;

    /**
     * Default delay in milliseconds before a still-picture change unlocks; setInterval overrides
     * it for each view.
     */
    private final static int INTERVAL = 260;

    private int interval = INTERVAL;

    public WallpaperEditView(Context context) {
        this(context, null);
    }

    public WallpaperEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WallpaperEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Log.d("WallpaperView", " init view " + this);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = layoutInflater.inflate(R.layout.wallpaper_edit_view, this, true);
        mVideoView = mRootView.findViewById(R.id.video_view_id);
        mImageView = mRootView.findViewById(R.id.image_view_id);
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(final MediaPlayer mediaPlayer, final int what, final int extra) {
                Log.d("WallpaperView", " onInfo  what " + what);
                // When the first video frame renders, the video's background goes transparent and
                // the lock is released 100 ms later. A waiting event is then applied; otherwise
                // the picture is hidden so the video shows through.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    mVideoView.setBackgroundColor(Color.TRANSPARENT);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isRunning = false;
                            if (cacheData != null) {
                                excuteCacheData();
                            } else {
                                mImageView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 100);
                }
                return true;
            }
        });
        // A video that cannot play never renders, so its error unlocks instead and the image
        // stays. Returning false keeps VideoView's own error handling.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                isRunning = false;
                if (cacheData != null) {
                    excuteCacheData();
                }
                return false;
            }
        });
    }

    public void setMeasure(int width, int height) {
        mVideoView.setMeasure(width, height);
    }

    public void update(CalendarEvent calendarEvent) {
        Log.d("WallpaperView", " update view " + this);
        // The copy stored here is what the next equals check compares against; an equal event
        // returns without reloading anything.
        if (this.calendarEvent != null) {
            if (!this.calendarEvent.equals(calendarEvent)) {
                this.calendarEvent = calendarEvent.copy();
            } else {
                return;
            }
        } else {
            this.calendarEvent = calendarEvent.copy();
        }
        // The caller's event is passed on, while startVideo reads the stored copy in the
        // calendarEvent field.
        updatePosterBg(calendarEvent);
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }


    /**
     * Set from the start of a change until the video renders or fails, or the interval elapses.
     */
    private boolean isRunning = false;

    private void updatePosterBg(CalendarEvent calendarEvent) {
        Log.d("WallpaperView", " updatePosterBg view " + this + ", isRunning " + isRunning);

        // Only the newest waiting event is kept: if A is running and B then C arrive, B is
        // overwritten and C is applied once A unlocks.
        if (isRunning) {
            cacheData = calendarEvent;
            return;
        }
        isRunning = true;
        cacheData = null;
        mImageView.setVisibility(View.VISIBLE);
        // Resets the photo view's change flag, so isChange reports only edits made after this
        // load.
        mImageView.setHasChange(false);
        RequestOptions options = new RequestOptions();
        options.centerCrop();
        // getContext() is cast to Activity, so this view must be created with an Activity context.
        if (isDestroy((Activity) getContext())) {
            return;
        }
        // A signature from the current time gives every load a new cache key, so it is fetched
        // again. A copy of the current picture is the placeholder the crossfade starts from.
        Glide.with(getContext()).load(ImageFilter.getCalendarEventBg(calendarEvent, false))
                .signature(new ObjectKey(new Date().getTime())).transition(DrawableTransitionOptions.withCrossFade()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(ImageFilter.copyOfShown(mImageView)).apply(options)
                .into(mImageView);
        // A video event unlocks from the info or error listener; a still picture unlocks after
        // interval ms, 260 by default.
        if (calendarEvent.isVideo()) {
            startVideo(mVideoView);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stops any video left from an earlier event before the lock is released.
                    stopVideo();
                    isRunning = false;
                    if (cacheData != null) {
                        excuteCacheData();
                    }
                }
            }, interval);
        }
    }

    private void excuteCacheData() {
        updatePosterBg(cacheData);
    }

    public void stopVideo() {
        // Null until startVideo has run once, so a view that never played a video has nothing to
        // stop.
        if (mPreVideoView == null) {
            return;
        }
        mPreVideoView.setVisibility(View.GONE);
        mPreVideoView.stopPlayback();
    }

    private VideoView mPreVideoView;

    private void startVideo(VideoView mVideoView) {
        if (mVideoView == null) {
            return;
        }
        // A customized video plays from its own URL; otherwise getBgVideoUrl names a file inside
        // the dynamic wallpaper folder.
        String localpath = AppUtils.getDynamicWallpaperPath() + File.separator + calendarEvent.getBgVideoUrl();
        String path = calendarEvent.isCustomizeVideo() ? calendarEvent.getCustmizeDynamicPaperUrl() : localpath;

        VideoViewUtils.start(mVideoView, path, calendarEvent.isVideoMute());
        // Remembered so that stopVideo can hide and stop it later.
        mPreVideoView = mVideoView;
    }

    public boolean isChange() {
        return mImageView.isHasChange();
    }

    public Bitmap getEditBitmap() {
        // Captures what the photo view currently draws, edits included, through its drawing cache,
        // which is switched off again once the bitmap is made.
        mImageView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(mImageView.getDrawingCache());
        mImageView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public static boolean isDestroy(Activity mActivity) {
        // True for a missing, finishing or destroyed activity; isDestroyed is consulted only on
        // API 17 and later, where it exists.
        return mActivity == null ||
                mActivity.isFinishing() ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        && mActivity.isDestroyed());
    }

}
