/*
 * Static helpers for locale and device info, query-string building, launching apps and links, and
 * drawing small bitmaps. Each bitmap method creates a new ARGB_8888 bitmap and draws into it with
 * a fresh Paint, leaving its inputs unchanged. roundBitmap and roundBgColorBitmap share the same
 * ratio and standardSize geometry, so an image and a colour background can be made to match.
 */
package com.velvotro.project.calendar.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

public class CommonUtils {

    public static String getLanguage(Context context) {
        // The context is not used; the default locale's language code, such as "en" or "zh", is
        // returned.
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    /**
     * k1=v1&k2=v2... in the map's order, values URL-encoded; the caller adds the "?".
     */
    public static String queryParams(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // A null value becomes an empty one, giving "key="; keys are not encoded. For example,
            // q="a b" followed by p=null gives q=a+b&p=.
            String value = entry.getValue() == null ? "" : entry.getValue();
            try {
                query.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java runtime must support, so this branch is not
                // expected to run.
                throw new IllegalStateException(e);
            }
        }
        return query.toString();
    }

    /**
     * Starts the app's launcher activity; throws when the package is not installed.
     */
    public static void launchApplication(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            throw new IllegalArgumentException("not launchable: " + packageName);
        }
        // NEW_TASK lets a non-activity context start the activity.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openURL(Context context, String url) {
        // NEW_TASK lets a non-activity context open the link; a URL that no app handles makes
        // startActivity throw.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Centre-crops src to the aspect ratio ratio:1, scales it to outWidth wide, rounds the corners
     * (radius is given on a standardSize canvas and scaled with it) and applies alpha (0..255).
     */
    public static Bitmap roundBitmap(Bitmap src, int radius, int ratio, int standardSize, int alpha, int outWidth) {
        // Integer division: width 1000 at ratio 2 gives height 500. ratio must be at least 1,
        // since 0 throws ArithmeticException.
        int outHeight = outWidth / ratio;
        int cropWidth = src.getWidth();
        int cropHeight = cropWidth / ratio;
        // The crop first tries the full width and falls back to the full height when the source is
        // too short. For example, a 1000x300 source at ratio 2 wants 1000x500, so it falls back to
        // 600x300.
        if (cropHeight > src.getHeight()) {
            cropHeight = src.getHeight();
            cropWidth = cropHeight * ratio;
        }
        // Centres the crop: in that example left is (1000-600)/2 = 200 and top is 0.
        int left = (src.getWidth() - cropWidth) / 2;
        int top = (src.getHeight() - cropHeight) / 2;
        Bitmap out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The radius scales with the output width: radius 20 on a 400-wide standard canvas becomes
        // 50 on a 1000-wide output.
        float r = radius * (float) outWidth / standardSize;
        canvas.drawRoundRect(new RectF(0, 0, outWidth, outHeight), r, r, paint);
        // SRC_IN keeps the image only where the rounded rectangle was drawn, which cuts the
        // corners away.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setAlpha(alpha);
        canvas.drawBitmap(src, new Rect(left, top, left + cropWidth, top + cropHeight), new Rect(0, 0, outWidth, outHeight), paint);
        return out;
    }

    /**
     * A rounded rectangle of color with the geometry of roundBitmap on a standardSize canvas.
     */
    public static Bitmap roundBgColorBitmap(int color, int radius, int ratio, int standardSize, int alpha) {
        Bitmap out = Bitmap.createBitmap(standardSize, standardSize / ratio, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // Multiplies the colour's own alpha by alpha/255: colour alpha 200 with alpha 128 gives
        // 100. The radius is not scaled because the canvas is already standardSize wide.
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        canvas.drawRoundRect(new RectF(0, 0, out.getWidth(), out.getHeight()), radius, radius, paint);
        return out;
    }

    /**
     * A transparent width x height bitmap with text drawn on one line, centred, textSize px high.
     */
    public static Bitmap textToSquareBitmap(String text, int textSize, int color, int width, int height) {
        // Text is not wrapped or scaled, so anything wider than width is clipped.
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Places the middle of the ascent-to-descent span at height/2, with ascent negative. For
        // example, ascent -30 and descent 8 at height 100 give a baseline of 61.
        float baseline = height / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, width / 2f, baseline, paint);
        return out;
    }
}
