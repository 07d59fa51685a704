/*
 * Keeps per-widget settings and background images for the event widgets. Configurations are
 * strings stored through one lazily created SPUtils on a private preferences file named "widget",
 * keyed by the widget id as text; saving one reloads every kind of event widget. The setBg methods
 * put a rounded background into the bitmap view of a caller's RemoteViews, from an image file, a
 * drawable or a colour, and the image variants reuse the cropped PNG they last wrote for a widget
 * id while the process lives. getBg turns a background position into a drawable id for a widget
 * type.
 */
package com.velvotro.project.calendar.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.utils.CommonUtils;
import com.velvotro.project.calendar.utils.SPUtils;
import com.velvotro.project.commonlibrary.util.AppUtils;
import com.velvotro.project.commonlibrary.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetUtils {
    /**
     * Created by whichever of the three config methods runs first and reused by all of them
     * afterwards.
     */
    private static SPUtils spUtils;
    public static final String SHARED_PREFERENCES_NAME = "widget";

    public static final String APPWIDGET_TYPE = "app_widget_type";
    public static final String APPWIDGET_4_1 = "app_widget_4_1";
    public static final String APPWIDGET_4_2 = "app_widget_4_2";
    public static final String APPWIDGET_2_2 = "app_widget_2_2";

    /**
     * Key of the event id inside the JSON configuration string that the simple providers parse.
     */
    public static final String EVENT_ID = "eventId";
    /**
     * Intent extra that carries the widget id from the click broadcast into the opened activity.
     */
    public static final String APP_WIDGET_ID = "appWidgetId";

    /**
     * Both simple providers use these actions: the alarm one restarts their refresh timer, the
     * click one opens an activity.
     */
    public static final String ACTION_QUOTATION_ALARM = "com.yzd.mycd.ACTION_QUOTATION_ALARM";
    public static final String ACTION_WIDGET_CLICK = "com.yzd.mycd.ACTION_WIDGET_CLICK";

    public static final int STANDARD_SIZE = 150;//150画布尺寸
    /**
     * Corner radius passed, with STANDARD_SIZE, to the CommonUtils rounding calls below.
     */
    public static final int STANDARD_RADIUS = 16;

    public static final String TEXT_COLOR = "textColor";
    public static final String BG_POSITION = "bgPosition";
    public static final String TRANSPARENCY = "transparency";

    /**
     * ARGB with zero alpha, so a null colour yields a fully transparent background.
     */
    public static final String DEFAULT_BG_COLOR = "#00000000";

    /**
     * These lists are indexed by background position, and index 0 holds 0, which is not a drawable
     * id. Valid positions are 0..5 in mBgList and mBgList2x2 but only 0..3 in mBgList4x1.
     */
    private static List<Integer> mBgList2x2 =  new ArrayList<>();
    private static List<Integer> mBgList4x1 =  new ArrayList<>();
    private static List<Integer> mBgList =  new ArrayList<>();

    /**
     * This in-memory cache maps a widget id to the source (a file path or a resource id string,
     * each with the transparency) and to its cropped PNG. It is empty after a process restart, so
     * the first call after one crops again.
     */
    private static Map<Integer, String> appWidgetBgPathMap =  new HashMap<>();
    private static Map<Integer, String> appWidgetBgCropPathMap =  new HashMap<>();

    static {
        // mBgList2x2 differs from mBgList only at positions 1 and 2, while mBgList4x1 holds just
        // the last three drawables at positions 1..3.
        mBgList.add(0);
        mBgList.add(R.drawable.widget_bg_2);
        mBgList.add(R.drawable.widget_bg_3);
        mBgList.add(R.drawable.widget_bg_4);
        mBgList.add(R.drawable.widget_bg_5);
        mBgList.add(R.drawable.widget_bg_6);

        mBgList2x2.add(0);
        mBgList2x2.add(R.drawable.widget_bg_2_1);
        mBgList2x2.add(R.drawable.widget_bg_3_1);
        mBgList2x2.add(R.drawable.widget_bg_4);
        mBgList2x2.add(R.drawable.widget_bg_5);
        mBgList2x2.add(R.drawable.widget_bg_6);

        mBgList4x1.add(0);
        mBgList4x1.add(R.drawable.widget_bg_4);
        mBgList4x1.add(R.drawable.widget_bg_5);
        mBgList4x1.add(R.drawable.widget_bg_6);
    }

    public static void setBgImage(Context context, int appWidgetId, String bgPath, int ratio, int transparency, RemoteViews views){
        try {
            Bitmap widgetBitmap = null;
            // A hit needs entries in both maps and a stored key equal to bgPath plus "_" plus
            // transparency, such as "/sdcard/a.jpg_40"; changing the file or the transparency
            // misses and crops again.
            String bitmapPath = appWidgetBgPathMap.get(appWidgetId);
            String cropBitmapPath = appWidgetBgCropPathMap.get(appWidgetId);
            if(bitmapPath!=null&&cropBitmapPath!=null&&bitmapPath.equals(bgPath + "_" + transparency)){
                widgetBitmap = BitmapFactory.decodeFile(cropBitmapPath);
            } else {
                String cropFilePath = AppUtils.getDir(context)+ File.separator
                        + "wallpaper/cache/" + appWidgetId + "_" + SystemClock.elapsedRealtime() + "_widget_bg_crop.png";
                File cropFileCachePath = new File(cropFilePath);
                Bitmap customBitmap = BitmapFactory.decodeFile(bgPath);
                // Rounds the decoded image with STANDARD_RADIUS at STANDARD_SIZE, scaled by ratio
                // and applying the transparency.
                widgetBitmap = CommonUtils.roundBitmap(customBitmap, STANDARD_RADIUS, ratio, STANDARD_SIZE, transparency, 750);
                // The cache is updated only when the PNG was written, so after a failed save the
                // key still mismatches and the next call crops again.
                if(FileUtils.saveBitmap(widgetBitmap, cropFileCachePath, Bitmap.CompressFormat.PNG)){
                    appWidgetBgPathMap.put(appWidgetId, bgPath + "_" + transparency);
                    appWidgetBgCropPathMap.put(appWidgetId, cropFilePath);
                }
            }
            views.setImageViewBitmap(R.id.bg, widgetBitmap);
            views.setViewVisibility(R.id.bg, View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void setBgImage(Context context, int appWidgetId, int bgId, int ratio, int transparency, RemoteViews views){
        try {
            Bitmap widgetBitmap = null;
            String bitmapPath = appWidgetBgPathMap.get(appWidgetId);
            String cropBitmapPath = appWidgetBgCropPathMap.get(appWidgetId);
            // The key is the resource id's decimal text plus the transparency, for example
            // "2131230800_40"; both maps are shared with the file variant, so each widget keeps
            // one cached crop whichever source it used.
            String bgIdString = String.valueOf(bgId) + "_" + transparency;
            if(bitmapPath!=null&&cropBitmapPath!=null&&bitmapPath.equals(bgIdString)){
                widgetBitmap = BitmapFactory.decodeFile(cropBitmapPath);
            } else {
                String cropFilePath = AppUtils.getDir(context)+ File.separator
                        + "wallpaper/cache/" + appWidgetId + "_" + SystemClock.elapsedRealtime() + "_widget_bg_crop.png";
                File cropFileCachePath = new File(cropFilePath);
                // decodeResource loads the drawable scaled to the screen density before rounding.
                Bitmap customBitmap = BitmapFactory.decodeResource(context.getResources(), bgId);
                widgetBitmap = CommonUtils.roundBitmap(customBitmap, STANDARD_RADIUS, ratio, STANDARD_SIZE, transparency, 750);
                if(FileUtils.saveBitmap(widgetBitmap, cropFileCachePath, Bitmap.CompressFormat.PNG)){
                    appWidgetBgPathMap.put(appWidgetId, bgIdString);
                    appWidgetBgCropPathMap.put(appWidgetId, cropFilePath);
                }
            }
            views.setImageViewBitmap(R.id.bg, widgetBitmap);
            views.setViewVisibility(R.id.bg, View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike setBgImage, nothing is cached or written: the colour bitmap is rebuilt on every call,
     * and the view's visibility is left as it was.
     */
    public static void setBgColor(String bgColor, int ratio, int transparency, RemoteViews views){
        try {
            Bitmap widgetBitmap = null;
            int color = Color.parseColor(bgColor!=null?bgColor:DEFAULT_BG_COLOR);
            widgetBitmap = CommonUtils.roundBgColorBitmap(color, STANDARD_RADIUS, ratio, STANDARD_SIZE, transparency);
            views.setImageViewBitmap(R.id.bg, widgetBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveConfigs(Context context, int appWidgetId, String configs){
        if(spUtils==null){
            spUtils = new SPUtils(context, SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        // Stores under the widget id as text, so widget 42 uses key "42", then reloads all placed
        // event widgets so the new choice appears at once.
        spUtils.put(String.valueOf(appWidgetId), configs);
        reloadAllWidgets(context);
    }

    public static void removeConfigs(Context context, int appWidgetId){
        if(spUtils==null){
            spUtils = new SPUtils(context, SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        // No reload follows; the simple providers call this from their own redraw, which goes on
        // to show the chooser state itself.
        spUtils.remove(String.valueOf(appWidgetId));
    }

    public static String getConfigs(Context context, int appWidgetId){
        if(spUtils==null){
            spUtils = new SPUtils(context, SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        // Returns "" when nothing is stored, which the providers treat as not configured.
        return spUtils.get(String.valueOf(appWidgetId), "");
    }

    /**
     * reload runs only for provider classes with at least one placed instance; for the simple
     * providers it sets the alarm and restarts the timer.
     */
    public static void reloadAllWidgets(Context context){
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, EventAppWidget_4_1.class));
        if (appWidgetIds!=null&&appWidgetIds.length > 0) {
            EventAppWidget_4_1.reload(context, manager, appWidgetIds);
        }

        appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, EventAppWidget_4_2.class));
        if (appWidgetIds!=null&&appWidgetIds.length > 0) {
            EventAppWidget_4_2.reload(context, manager, appWidgetIds);
        }

        appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, EventAppWidget_2_2.class));
        if (appWidgetIds!=null&&appWidgetIds.length > 0) {
            EventAppWidget_2_2.reload(context, manager, appWidgetIds);
        }

        appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, EventSimpleAppWidget_2_2.class));
        if (appWidgetIds!=null&&appWidgetIds.length > 0) {
            EventSimpleAppWidget_2_2.reload(context, manager, appWidgetIds);
        }

        appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, EventSimpleAppWidget_1_1.class));
        if (appWidgetIds!=null&&appWidgetIds.length > 0) {
            EventSimpleAppWidget_1_1.reload(context, manager, appWidgetIds);
        }
    }

    public static boolean hasWidget(Context context){
        // Checks the five provider classes in turn and returns true at the first with any placed
        // instance; false only when none of them has one.
        Context appContext = context.getApplicationContext();
        int[] appWidgetIds_4_1 = AppWidgetManager.getInstance(appContext).getAppWidgetIds(new ComponentName(appContext, EventAppWidget_4_1.class));
        if (appWidgetIds_4_1!=null&&appWidgetIds_4_1.length > 0) {
            return true;
        }
        int[] appWidgetIds_4_2 = AppWidgetManager.getInstance(appContext).getAppWidgetIds(new ComponentName(appContext, EventAppWidget_4_2.class));
        if (appWidgetIds_4_2!=null&&appWidgetIds_4_2.length > 0) {
            return true;
        }
        int[] appWidgetIds_2_2 = AppWidgetManager.getInstance(appContext).getAppWidgetIds(new ComponentName(appContext, EventAppWidget_2_2.class));
        if (appWidgetIds_2_2!=null&&appWidgetIds_2_2.length > 0) {
            return true;
        }

        int[] appWidgetIds_simple_2_2 = AppWidgetManager.getInstance(appContext).getAppWidgetIds(new ComponentName(appContext, EventSimpleAppWidget_2_2.class));
        if (appWidgetIds_simple_2_2!=null&&appWidgetIds_simple_2_2.length > 0) {
            return true;
        }

        int[] appWidgetIds_simple_1_1 = AppWidgetManager.getInstance(appContext).getAppWidgetIds(new ComponentName(appContext, EventSimpleAppWidget_1_1.class));
        if (appWidgetIds_simple_1_1!=null&&appWidgetIds_simple_1_1.length > 0) {
            return true;
        }

        return false;
    }

    /**
     * 2_2 uses mBgList2x2, 4_1 uses mBgList4x1, and any other type uses mBgList. A position beyond the
     * chosen list throws, and a null widgetType throws.
     */
    public static int getBg(int position, String widgetType){
        // Position 2 gives widget_bg_3_1 for APPWIDGET_2_2, widget_bg_5 for APPWIDGET_4_1 and
        // widget_bg_3 for APPWIDGET_4_2; position 0 gives 0 in every list.
        if(widgetType.equals(APPWIDGET_2_2)){
            return mBgList2x2.get(position);
        }else if(widgetType.equals(APPWIDGET_4_1)){
            return mBgList4x1.get(position);
        }
        return mBgList.get(position);
    }
}
