/*
 * Loads images by URL through Glide with the application context, either asynchronously into a
 * caller's CustomTarget or synchronously by blocking on a submitted future. Using the application
 * context ties requests to the application's lifecycle rather than to any Activity or Fragment.
 */
package com.velvotro.project.uilibrary.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.velvotro.project.commonlibrary.XApplication;

import java.util.concurrent.ExecutionException;

public class GlideUtils {

    public static void getDrawableGlide(String url, CustomTarget<Drawable> target) {
        RequestOptions options = new RequestOptions();
        // Only this drawable load center-crops; the bitmap load applies no transformation.
        // DiskCacheStrategy.RESOURCE caches the decoded, transformed result rather than the source
        // data.
        options.centerCrop();
                Glide.with(XApplication.shareInstance().getContext())
                .load(url)
                        .apply(options)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(target);

    }

    public static void getBitmapGlide(String url,  CustomTarget<Bitmap> target) {
        Glide.with(XApplication.shareInstance().getContext())
                .asBitmap()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(target);

    }
    public static Drawable getDrawableGlide(String url) {
        try {
            // Blocks until loading ends and must be called off the main thread; a failure or
            // interruption prints its stack trace and returns null.
            return Glide.with(XApplication.shareInstance().getContext()).load(url).submit().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap getBitmapGlide(String url) {
        try {
            return Glide.with(XApplication.shareInstance().getContext()).asBitmap().load(url).submit().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
