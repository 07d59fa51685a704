/*
 * Shows a calendar event as a full-size wallpaper: a plain picture, a filtered picture, or a video
 * over the picture. A null event falls back to a fixed static wallpaper. Like the edit view, it
 * serializes changes with isRunning and cacheData, but update always clears the lock, so only
 * changes replayed from cacheData wait. Animated picture loads are delayed 200 ms on their own
 * handler, and only the newest pending load runs. Unlock timers run on a separate handler, so each
 * kind can be cancelled without touching the other.
 */
package com.velvotro.project.uilibrary.view.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.velvotro.project.commonlibrary.annotation.EFilterType;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.util.AppUtils;
import com.velvotro.project.uilibrary.R;
import com.velvotro.project.uilibrary.util.ImageFilter;
import com.velvotro.project.uilibrary.util.VideoViewUtils;
import com.velvotro.project.uilibrary.view.AImageView;

import java.io.File;
import java.util.Date;

public class WallpaperView extends FrameLayout {

    private View mRootView;
    private CustomVideoView mVideoView;
    private AImageView mImageView;
    private ImageView mSimpleBgView;

    /**
     * Set when the view is built and not changed afterwards, so repeated loads of a URL in this
     * view reuse Glide's cached entry, while a new view instance gets a new key.
     */
    private long signKey = new Date().getTime();

    /**
     * Carries the unlock timers; it is kept apart from imageLoadHandler so that clearing that one
     * with removeCallbacksAndMessages(null) leaves these running.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the delayed image loads (imageLoadRunnable).
     */
    private Handler imageLoadHandler = new Handler(Looper.getMainLooper());

    private CalendarEvent calendarEvent;

    private CalendarEvent cacheData;

    private final static int INTERVAL = 260;

    private int interval = INTERVAL;

    public WallpaperView(Context context) {
        this(context, null);
    }

    public WallpaperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WallpaperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Log.d("WallpaperView", " init view " + this);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = layoutInflater.inflate(R.layout.wallpaper_view, this, true);
        signKey = new Date().getTime();
        mVideoView = mRootView.findViewById(R.id.video_view_id);
        mImageView = mRootView.findViewById(R.id.image_view_id);
        mSimpleBgView = mRootView.findViewById(R.id.simple_image_view_id);
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(final MediaPlayer mediaPlayer, final int what, final int extra) {
                Log.d("WallpaperView", " onInfo  what " + what);
                // The event check means a render start arriving after a switch to a still picture
                // does not hide that picture.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && calendarEvent != null && calendarEvent.isVideo()) {
                    mVideoView.setBackgroundColor(Color.TRANSPARENT);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isRunning = false;
                            if (cacheData != null) {
                                excuteCacheData(true);
                            } else {
                                // Hides the picture only when nothing waits, so the video
                                // underneath becomes visible.
                                mImageView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 100);
                }
                return true;
            }
        });
    }

    public void setMeasure(int width, int height) {
        mVideoView.setMeasure(width, height);
    }

    public void update(CalendarEvent calendarEvent) {
        update(calendarEvent, true);
    }

    /**
     * A null event stops any video, shows wallpaper_1.jpg and clears the stored event. A non-null
     * event clears isRunning, so it is applied at once instead of queued behind one in progress.
     */
    public void update(CalendarEvent calendarEvent, boolean changeWallpaperAnim) {
        Log.d("WallpaperView", " update view " + this);
        if (calendarEvent == null) {
            stopVideo();
            // The default wallpaper goes through setImage and honors changeWallpaperAnim like any
            // other picture.
            setImage(AppUtils.getStaticWallpaperPath() + File.separator + "wallpaper_1.jpg", changeWallpaperAnim);
            this.calendarEvent = null;
            return;
        }
        isRunning = false;
        this.calendarEvent = calendarEvent.copy();
        updatePosterBg(calendarEvent, changeWallpaperAnim);
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }


    private boolean isRunning = false;

    private void updatePosterBg(CalendarEvent calendarEvent) {
        updatePosterBg(calendarEvent, true);
    }

    private void updatePosterBg(CalendarEvent calendarEvent, boolean changeWallpaperAnim) {
        if (isRunning) {
            // Only the newest waiting event is kept, overwriting any earlier one.
            cacheData = calendarEvent;
            return;
        }
        isRunning = true;
        cacheData = null;
        // Used only by the plain branch below, which is also taken when the activity is gone;
        // setImage then returns early.
        String url = ImageFilter.getCalendarEventBg(calendarEvent, false);
        // A saved filter is drawn by ImageFilter.initFilter instead, and a plain load still pending
        // must not replace it.
        if (calendarEvent.getFilterType() != EFilterType.Original && !isDestroy((Activity) getContext())) {
            imageLoadHandler.removeCallbacksAndMessages(null);
            ImageFilter.initFilter(getContext(), calendarEvent, mImageView);
        } else {
            setImage(url, changeWallpaperAnim);
        }
        if (calendarEvent.isVideo()) {
            // Cancels the latest still-picture unlock, so its delayed stopVideo cannot stop the
            // video started here; the info listener releases the lock instead.
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
            startVideo();
        } else {
            // Replaced on every still-picture change, so only the newest unlock can be cancelled
            // later.
            runnable = new Runnable() {
                @Override
                public void run() {
                    stopVideo();
                    isRunning = false;
                    if (cacheData != null) {
                        // The queued event is replayed with the animation flag of the change that
                        // posted this task, while the info listener always replays with true.
                        excuteCacheData(changeWallpaperAnim);
                    } else {
                        // Made visible again in case a video had hidden it.
                        mImageView.setVisibility(View.VISIBLE);
                    }
                }
            };
            handler.postDelayed(runnable, interval);
        }
    }

    /**
     * Nothing in this class hides the simple background again.
     */
    public void showSimpleBg() {
        mSimpleBgView.setVisibility(View.VISIBLE);
    }

    /**
     * runnable is the latest image-unlock task and imageLoadRunnable the latest delayed load. Both
     * are kept so they can be cancelled.
     */
    Runnable runnable;
    Runnable imageLoadRunnable;

    private void excuteCacheData(boolean changeWallpaperAnim) {
        updatePosterBg(cacheData, changeWallpaperAnim);
    }


    private void setImage(final String url, boolean changeWallpaperAnim) {
        // Made visible before the activity check, so the view shows even when no load follows.
        mImageView.setVisibility(View.VISIBLE);
        RequestOptions options = new RequestOptions();
        options.centerCrop();
        if(isDestroy((Activity)getContext())){
            return;
        }
        if (changeWallpaperAnim) {
            // Debounces animated loads: each call cancels the pending one and posts its own after
            // 200 ms, so calls at 0 and 100 ms lead to a single load of the second URL at 300 ms.
            if (imageLoadRunnable != null) {
                imageLoadHandler.removeCallbacks(imageLoadRunnable);
            }
            imageLoadRunnable = new Runnable() {
                @Override
                public void run() {
                    // The placeholder is taken when the load actually runs, so the crossfade
                    // starts from whatever is shown at that moment.
                    Glide.with(getContext()).load(url).signature(new ObjectKey(signKey)).transition(DrawableTransitionOptions.withCrossFade()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(getLastBitmapDrawable()).apply(options).into(mImageView);
                }
            };
            imageLoadHandler.postDelayed(imageLoadRunnable, 200);
        } else {
            // A crossfaded load still pending would replace this image later, so it is cancelled.
            // The URI is set directly first, so the image appears at once. The Glide load that
            // follows has no transition.
            imageLoadHandler.removeCallbacksAndMessages(null);
            mImageView.setImageURI(Uri.parse(url));
            Glide.with(getContext()).load(url).signature(new ObjectKey(signKey)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).apply(options).placeholder(getLastBitmapDrawable()).into(mImageView);
        }
    }

    /**
     * A copy of the picture shown (ImageFilter.copyOfShown), or a transparent ColorDrawable
     * before the view is laid out, so placeholders never hold Glide's bitmaps or nest transitions.
     */
    private Drawable getLastBitmapDrawable() {
        Drawable drawable = ImageFilter.copyOfShown(mImageView);
        if (drawable == null) {
            drawable = new ColorDrawable(Color.TRANSPARENT);
        }
        return drawable;
    }

    public void stopVideo() {
        if (mPreVideoView == null) {
            return;
        }
        mPreVideoView.setVisibility(View.GONE);
        mPreVideoView.stopPlayback();
    }

    private VideoView mPreVideoView;

    public void startVideo() {
        // Reads the stored calendarEvent, so update must have stored a non-null event first.
        if (mVideoView == null) {
            return;
        }
        // A customized video plays from its own URL; otherwise getBgVideoUrl names a file in the
        // dynamic wallpaper folder.
        String localpath = AppUtils.getDynamicWallpaperPath() + File.separator + calendarEvent.getBgVideoUrl();
        String path = calendarEvent.isCustomizeVideo() ? calendarEvent.getCustmizeDynamicPaperUrl() : localpath;

        VideoViewUtils.start(mVideoView, path, calendarEvent.isVideoMute());
        mPreVideoView = mVideoView;
    }

    public void setBg(String path) {
        // Decodes on the calling thread; a file that is missing or cannot be decoded yields null
        // and leaves the current picture in place.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null && !bitmap.isRecycled()) {
            mImageView.setImageBitmap(bitmap);
        }

    }

    public static boolean isDestroy(Activity mActivity) {
        // True for a missing, finishing or destroyed activity; isDestroyed is read only on API 17
        // and later.
        return mActivity == null ||
                mActivity.isFinishing() ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        && mActivity.isDestroyed());
    }

}
