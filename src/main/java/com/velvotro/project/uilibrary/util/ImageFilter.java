/*
 * Loads wallpaper images into an ImageView through Glide, optionally passing them through one
 * image filter chosen by an EFilterType value. One initFilter takes a ready Bitmap. The other
 * takes a CalendarEvent and first resolves a file path for it through getCalendarEventBg, which
 * initWallPaperIcon and initWallPaperBg also use. copyOfShown snapshots the view so that the
 * event-based default load can keep the old picture on screen while the new one loads. Each load
 * runs asynchronously in Glide, and a new load into a view takes the place of that view's earlier
 * request.
 */
package com.velvotro.project.uilibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.velvotro.project.commonlibrary.annotation.EFilterType;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.util.AppUtils;
import com.velvotro.project.commonlibrary.util.TextUtils;
import com.velvotro.project.uilibrary.R;

import java.io.File;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.GrayscaleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.SepiaFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.SketchFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.VignetteFilterTransformation;

public class ImageFilter {


    /**
     * Shows bitmap in imageView with the filter picked by filterType. Original and any value not
     * matched by a case load the bitmap center-cropped with no filter. The filtered branches build
     * their options with bitmapTransform, so the filter is the only transformation applied, and
     * they keep the transformed result in the disk cache (DiskCacheStrategy.RESOURCE).
     */
    public static void initFilter(Context context, Bitmap bitmap, ImageView imageView, int filterType) {
        Log.d("WallpaperTag", " initFilter " + filterType);
        // Nothing is loaded or cleared for a null bitmap, so the view keeps whatever it showed
        // before.
        if (bitmap == null) {
            return;
        }

        switch (filterType) {
            case EFilterType.Original:
                Glide.with(context).load(bitmap).centerCrop().into(imageView);
                break;
            case EFilterType.Brightness:
                Glide.with(context)
                        .load(bitmap)
                        .apply(RequestOptions.bitmapTransform(new BrightnessFilterTransformation(0.01f)))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(imageView);
                break;
            case EFilterType.GrayScale:
                Glide.with(context)
                        .load(bitmap)
                        .apply(RequestOptions.bitmapTransform(new GrayscaleTransformation()))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(imageView);
                break;
            case EFilterType.Blur:
                Glide.with(context)
                        .load(bitmap)
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(imageView);
                break;
            case EFilterType.Sepia:
                Glide.with(context)
                        .load(bitmap)
                        .apply(RequestOptions.bitmapTransform(new SepiaFilterTransformation()))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(imageView);
                break;
            case EFilterType.Sketch:
                Glide.with(context).load(bitmap)
                        .apply(RequestOptions.bitmapTransform(new SketchFilterTransformation()))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(imageView);
                break;
            // The vignette is centred at (0.5, 0.5) in normalised image coordinates with colour
            // {0, 0, 0}. Its shading starts at distance 0.0 from the centre and reaches full
            // strength at 0.75. Here dontAnimate is part of the RequestOptions, so this branch
            // shows its result without Glide's default transition.
            case EFilterType.Vignette:
                Glide.with(context)
                        .load(bitmap)
                        .apply(RequestOptions.bitmapTransform(new VignetteFilterTransformation(
                                new PointF(0.5f, 0.5f),
                                new float[]{0.0f, 0.0f, 0.0f},
                                0.0f,
                                0.75f)).dontAnimate())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(imageView);
                break;
            // Unmatched filter types render exactly like Original.
            default:
                Glide.with(context).load(bitmap).centerCrop().into(imageView);
                break;

        }

    }

    /**
     * A copy of what imageView shows now, or null before it is laid out. The drawable shown may
     * hold a bitmap of Glide's, which Glide takes back, and may recycle, once the next load into
     * the view starts, so only a copy can be that load's placeholder.
     */
    public static Drawable copyOfShown(ImageView imageView) {
        if (imageView.getWidth() == 0 || imageView.getHeight() == 0) {
            return null;
        }
        // The bitmap is sized to the view itself, so the copy covers the view's current area pixel
        // for pixel, and ARGB_8888 keeps transparency.
        Bitmap bitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
        // View.draw paints the background, the padding area and the current drawable into the
        // bitmap, not only the drawable's own pixels.
        imageView.draw(new Canvas(bitmap));
        return new BitmapDrawable(imageView.getResources(), bitmap);
    }

    /**
     * Applies the same filters as the bitmap overload, but loads from the path that
     * getCalendarEventBg(event) resolves, with the cached thumbnail preferred. The bitmap overload
     * lists Original and these constants as separate case labels, so they are distinct values.
     * With no Original case here, Original goes to default along with every other unlisted value.
     */
    public static void initFilter(Context context, CalendarEvent event, ImageView imageView) {
        int filterType = event.getFilterType();
        Log.d("WallpaperTag", " initFilter " + filterType);
        String imagePath = getCalendarEventBg(event);
        // The default branch comes first but still catches index 0 and every unknown value. It
        // keeps a copy of the current picture as the placeholder with no animation, so the old
        // image stays visible until the new one is ready.
        switch (filterType) {
            default:
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.centerCrop();
                // Before the view is laid out, copyOfShown gives null, so no placeholder image is
                // shown on the first load.
                Glide.with(context).load(imagePath).apply(requestOptions).dontAnimate()
                        .placeholder(copyOfShown(imageView)).into(imageView);
                break;
            // The filtered branches set no placeholder, so the view shows no image while the
            // filtered result is being produced.
            case EFilterType.Brightness:
                Glide.with(context)
                        .load(imagePath)
                        .apply(RequestOptions.bitmapTransform(new BrightnessFilterTransformation(0.01f)))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(imageView);
                break;
            case EFilterType.GrayScale:
                Glide.with(context)
                        .load(imagePath)
                        .apply(RequestOptions.bitmapTransform(new GrayscaleTransformation()))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(imageView);
                break;
            case EFilterType.Blur:
                Glide.with(context)
                        .load(imagePath)
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(imageView);
                break;
            case EFilterType.Sepia:
                Glide.with(context)
                        .load(imagePath)
                        .apply(RequestOptions.bitmapTransform(new SepiaFilterTransformation()))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(imageView);
                break;
            case EFilterType.Sketch:
                Glide.with(context).load(imagePath)
                        .apply(RequestOptions.bitmapTransform(new SketchFilterTransformation()))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(imageView);
                break;
            case EFilterType.Vignette:
                Glide.with(context)
                        .load(imagePath)
                        .apply(RequestOptions.bitmapTransform(new VignetteFilterTransformation(
                                new PointF(0.5f, 0.5f),
                                new float[]{0.0f, 0.0f, 0.0f},
                                0.0f,
                                0.75f)).dontAnimate())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(imageView);
                break;

        }

    }

    /**
     * Shows the event's image, with the cached thumbnail preferred, as an icon. The image is
     * cropped to the view's size, then all four corners are rounded using dimen_size_12 as the
     * radius and dimen_size_6 as the margin, both converted to whole pixels.
     */
    public static void initWallPaperIcon(Context context, CalendarEvent bean, ImageView imageView) {
        String imagePath = getCalendarEventBg(bean);

        // The order inside MultiTransformation matters: if the image were rounded before being
        // cropped, the crop would cut the rounded corners off.
        Glide.with(context).load(imagePath)
                .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(
                        new CenterCrop(),
                        new RoundedCornersTransformation(context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_12),
                                context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_6), RoundedCornersTransformation.CornerType.ALL)
                ))).into(imageView);

    }

    /**
     * Thumbnail-preferring form of the two-argument overload.
     */
    public static String getCalendarEventBg(CalendarEvent bean) {
        return getCalendarEventBg(bean, true);
    }

    /**
     * Resolves the file path to show for an event, starting from the static wallpaper folder plus
     * getBgImgUrl() and replacing it case by case. Videos use the custom video file if it exists,
     * otherwise a .jpg beside the built-in video in the dynamic wallpaper folder. Images use
     * getCacheBitmapUrl() when needThumb is set and that URL is non-empty, otherwise the custom
     * image file if it exists. When a custom file is missing, the static-folder default stands.
     */
    public static String getCalendarEventBg(CalendarEvent bean, boolean needThumb) {
        String path = AppUtils.getStaticWallpaperPath() + File.separator + bean.getBgImgUrl();
        if (bean.isVideo()) {
            if (bean.isCustomizeVideo()) {
                // getCustmizeDynamicPaperUrl() must not be null here, since new File(null) throws
                // NullPointerException.
                File file = new File(bean.getCustmizeDynamicPaperUrl());
                if (file.exists()) {
                    path = file.getAbsolutePath();
                }
            } else {
                path = AppUtils.getDynamicWallpaperPath() + File.separator + bean.getBgVideoUrl();
                // For example, getBgVideoUrl() "sea.mp4" becomes "<dynamic folder>/sea.jpg".
                // String.replace swaps every ".mp4" in the whole path, including any in folder
                // names.
                path = path.replace(".mp4", ".jpg");
            }

        } else {
            // needThumb is checked before isCustomizeImage, so a cached thumbnail wins even for a
            // custom image.
            if (needThumb && !TextUtils.isEmpty(bean.getCacheBitmapUrl())) {
                path = bean.getCacheBitmapUrl();
            } else if (bean.isCustomizeImage()) {
                File file = new File(bean.getCustmizeWallpaperUrl());
                if (file.exists()) {
                    path = file.getAbsolutePath();
                }

            }
        }
        return path;
    }

    /**
     * Loads the full background with Glide's defaults: no filter and no placeholder. The path
     * still prefers the cached thumbnail, because the one-argument getCalendarEventBg is used.
     */
    public static void initWallPaperBg(Context context, CalendarEvent bean, ImageView imageView) {
        String imagePath = getCalendarEventBg(bean);

        Glide.with(context).load(imagePath).into(imageView);
    }
}
