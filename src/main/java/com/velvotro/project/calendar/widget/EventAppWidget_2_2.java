/*
 * Keeps home-screen widgets showing one chosen calendar event in the event_widget_2_2 layout.
 * onUpdate goes through reload, which arms a one-shot exact alarm 5 seconds out and starts a
 * static Timer that redraws every placed instance once a minute; when the alarm broadcast arrives,
 * onReceive restarts the timer. Each redraw in updateAppWidget reads the widget's JSON config from
 * WidgetUtils, looks up the event, fills a RemoteViews and pushes it to AppWidgetManager. A tap
 * comes back to onReceive as a broadcast carrying the widget id, restarts the refresh if the timer
 * is gone, and opens MainActivity for a configured widget or WidgetActivity otherwise.
 */
package com.velvotro.project.calendar.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.project.calendar.MainActivity;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.WidgetActivity;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.uilibrary.util.CalendarEventUiUtils;
import com.velvotro.project.uilibrary.util.ImageFilter;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementation of App Widget functionality.
 */
public class EventAppWidget_2_2 extends AppWidgetProvider {
    /**
     * Handed unchanged to WidgetUtils.setBgImage for both kinds of background this provider sets.
     */
    static int ratio = 1;
    /**
     * One refresh timer for this provider class, shared by all its instances in the process; null
     * means no refresh is running.
     */
    private static Timer timer;
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts, so onUpdate and onDisabled are
        // reached through this call; custom actions fall through to the checks below.
        super.onReceive(context, intent);
        Log.d("TagPolar1", "EventAppWidget_2_2 onReceive :" + intent.getAction());
        String action = intent.getAction();
        // Sent by the alarm set in alarm(); this branch only restarts the timer and does not set
        // another alarm.
        if (action.equals("com.yzd.mycd.ACTION_QUOTATION_ALARM")) {
            runSchedule(context);
        }
        if (action.equals("com.yzd.mycd.ACTION_WIDGET_CLICK")) {
            // A null timer means no refresh is running in this process (it was killed): the tap
            // restarts the alarm and timer, and opens the activity as well.
            if (timer == null) {
                alarm(context);
                runSchedule(context);
            }
            // Falls back to 0 if the extra is absent; the same id is passed on to the activity.
            int appWidgetId = intent.getIntExtra("appWidgetId", 0);
            String info = WidgetUtils.getConfigs(context, appWidgetId);
            boolean isConfigured = info != null && !info.isEmpty();
            // A non-empty stored config means an event is already chosen, so the main screen
            // opens; otherwise the configuration screen opens.
            Class activity = isConfigured ? MainActivity.class : WidgetActivity.class;
            Intent detailIntent = new Intent(context, activity);
            // NEW_TASK is needed because a receiver's context has no activity task to start into.
            detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            detailIntent.putExtra("appWidgetId", appWidgetId);
            detailIntent.putExtra("app_widget_type", "app_widget_2_2");
            context.startActivity(detailIntent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("TagPolar1", "EventAppWidget_2_2 onUpdate  ");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // reload ignores appWidgetIds; the timer's immediate first run redraws every instance of
        // this provider instead.
        reload(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d("TagPolar1", "EventAppWidget_2_2 onEnabled");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Called once the last instance is removed; only the timer is stopped here.
        stopSchedule();
    }

    public static void reload(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        alarm(context);
        runSchedule(context);
    }

    public static void alarm(Context context) {
        // 50 * 100 = 5000 ms, so the alarm fires 5 seconds after this call, on the
        // elapsed-realtime clock that keeps counting during sleep.
        long intervalTime = 50 * 100;
        long timeTriggerTime = SystemClock.elapsedRealtime() + intervalTime;
        Intent intent = new Intent(context, EventAppWidget_2_2.class);
        intent.setAction("com.yzd.mycd.ACTION_QUOTATION_ALARM");
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each call, so a
        // new alarm replaces a pending one instead of adding a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Uses the most exact one-shot call the platform level offers: exact and allowed while
        // idle from M, exact from KitKat, plain set before that; all three wake the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeTriggerTime, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeTriggerTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeTriggerTime, pendingIntent);
        }
    }

    /**
     * 开启定时刷新小部件任务
     */
    private static void runSchedule(final Context context) {
        try {
            // Cancels any running timer first so repeated calls from onUpdate, the alarm and taps
            // do not leave two timers redrawing at once.
            stopSchedule();
            timer = new Timer();
            // First run is immediate (delay 0), then every 60 * 1000 = 60000 ms; the task runs on
            // the Timer's own thread and re-queries the instance ids each time, so added or
            // removed widgets are picked up.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(
                            new ComponentName(context, EventAppWidget_2_2.class));
                    if (ids != null && ids.length > 0) {
                        for (int appWidgetId : ids) {
                            updateAppWidget(context, appWidgetId);
                        }
                    }
                }
            }, 0, 60 * 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止定时任务
     */
    private static void stopSchedule() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static void updateAppWidget(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.event_widget_2_2);
        // Runs on every redraw, ahead of the event lookup through the same library below.
        CommonLib.getInstance().init(context);
        String info = WidgetUtils.getConfigs(context, appWidgetId);
        boolean isConfigured = info != null && !info.isEmpty();
        //用户点击widget
        Intent intent = new Intent(context, EventAppWidget_2_2.class);
        intent.setAction("com.yzd.mycd.ACTION_WIDGET_CLICK");
        intent.putExtra("appWidgetId", appWidgetId);
        // The widget id as request code keeps one click PendingIntent per instance; intents
        // differing only in extras would otherwise share one, and FLAG_UPDATE_CURRENT would
        // overwrite the id.
        views.setOnClickPendingIntent(R.id.root_id, PendingIntent.getBroadcast(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
        // An unconfigured widget still gets the click handler but keeps the layout's default
        // views.
        if (isConfigured) {
            JSONObject jsonObject = JSON.parseObject(info);
            // Each key must be present and hold an Integer, since the cast unboxes the Object from
            // get; a missing key throws NullPointerException.
            int eventId = (int) jsonObject.get("eventId");
            int textColor = (int) jsonObject.get("textColor");
            int bgPosition = (int) jsonObject.get("bgPosition");
            int transparency = (int) jsonObject.get("transparency");
            CalendarEvent event = CommonLib.shareInstance().getEventsManager().getEventById(eventId);
            if (event != null) {
                int eventTextColor = Color.parseColor(event.getTextColor());
                // A stored textColor of Color.TRANSPARENT (0) means no override, so the event's
                // own color, which parseColor must be able to read, is used; any other value
                // replaces it.
                int toUseTextColor = textColor == Color.TRANSPARENT ? eventTextColor : textColor;
                views.setViewVisibility(R.id.event_select, View.INVISIBLE);
                views.setViewVisibility(R.id.event_item, View.VISIBLE);
                String eventName = CalendarEventUiUtils.getEventName(event);
                views.setTextViewText(R.id.event_title_id, eventName);
                views.setTextColor(R.id.event_title_id, toUseTextColor);
                setTitleTextSize(views, eventName);
                String display = CalendarEventUiUtils.getDurationWidgetDisplayDay(event);
                views.setTextViewText(R.id.duration_id, display);
                views.setTextColor(R.id.duration_id, toUseTextColor);
                setDurationTextSize(views, display);
                views.setTextViewText(R.id.day_id, "" + CalendarEventUiUtils.getTargetDay(event));
                views.setTextColor(R.id.day_id, toUseTextColor);
                // A non-zero bgPosition picks a preset image from WidgetUtils.getBg for this
                // widget type; 0 uses the event's own background file, and a null path leaves the
                // background untouched.
                if (bgPosition != 0) {
                    int bg = WidgetUtils.getBg(bgPosition, "app_widget_2_2");
                    if (String.valueOf(bg) != null) {
                        WidgetUtils.setBgImage(context, appWidgetId, bg, ratio, transparency, views);
                    }
                } else {
                    String path = ImageFilter.getCalendarEventBg(event, false);
                    if (path != null) {
                        WidgetUtils.setBgImage(context, appWidgetId, path, ratio, transparency, views);
                    }
                }
            } else {
                // The configured event no longer exists: the picker shows, the content hides, and
                // the config is deleted so later ticks and taps treat the widget as unconfigured.
                views.setViewVisibility(R.id.event_select, View.VISIBLE);
                views.setViewVisibility(R.id.bg, View.INVISIBLE);
                views.setViewVisibility(R.id.event_item, View.INVISIBLE);
                // 清除配置文件
                WidgetUtils.removeConfigs(context, appWidgetId);
            }
        }
        // Views are pushed even for an unconfigured widget, which installs its click handler.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static void setTitleTextSize(RemoteViews views, String displayTitle) {
        // Divides 119 by the title length and clamps to 13..17 dp: 5 chars gives 23, capped to 17;
        // 8 gives 14; 10 gives 11, raised to 13. The title must be non-empty, as length 0 divides
        // by zero.
        int textSize = Math.max(13, Math.min(119 / displayTitle.length(), 17));
        views.setTextViewTextSize(R.id.event_title_id, TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    private static void setDurationTextSize(RemoteViews views, String durationText) {
        // Divides 224 by the text length and caps at 56 dp, with no lower bound: 4 chars gives 56,
        // 5 gives 44, 8 gives 28. The text must be non-empty.
        int textSize = Math.min(224 / durationText.length(), 56);
        views.setTextViewTextSize(R.id.duration_id, TypedValue.COMPLEX_UNIT_DIP, textSize);
    }
}
