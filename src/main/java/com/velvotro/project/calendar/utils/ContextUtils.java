/*
 * Finds which of the app's five widget providers have placed instances, asks each of those to
 * redraw, and schedules the next-minute alarm. scheduleNextWidgetUpdate sets a one-shot exact
 * alarm for the start of the next minute that fires DateTimeWidgetUpdateReceiver, and returns
 * early when no widget is placed. updateWidgets sends each populated provider an
 * ACTION_APPWIDGET_UPDATE broadcast carrying its ids. hasWidget checks the same five providers in
 * the same order and stops at the first one that has an instance.
 */
package com.velvotro.project.calendar.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.velvotro.project.calendar.receivers.DateTimeWidgetUpdateReceiver;
import com.velvotro.project.calendar.widget.EventAppWidget_2_2;
import com.velvotro.project.calendar.widget.EventAppWidget_4_1;
import com.velvotro.project.calendar.widget.EventAppWidget_4_2;
import com.velvotro.project.calendar.widget.EventSimpleAppWidget_1_1;
import com.velvotro.project.calendar.widget.EventSimpleAppWidget_2_2;

import java.util.Calendar;

/**
 * For widget related methods.
 */
public class ContextUtils {
    /**
     * Fixed request code, so each schedule builds an equal PendingIntent and setting the alarm
     * replaces the one pending instead of adding another.
     */
    public static final int UPDATE_WIDGET_INTENT_ID = 9997;

    public static void rescheduleEnabledAlarms(Context context) {
    }

    public static void scheduleNextWidgetUpdate(Context context) {
        Log.d("TagPolar1", "ContextUtils scheduleNextWidgetUpdate");

        if (!hasWidget(context)) {
            Log.d("TagPolar1", "ContextUtils scheduleNextWidgetUpdate no widget");
            return;
        }

        Context localCxt = context.getApplicationContext();
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, UPDATE_WIDGET_INTENT_ID,
                new Intent(context, DateTimeWidgetUpdateReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager mAlarmManager = (AlarmManager) localCxt.getSystemService(Context.ALARM_SERVICE);
        long cTime = System.currentTimeMillis();
        // The target is the next whole minute: at 10:15:42.300 this adds 17,700 ms.
        cTime += getMSTillNextMinute();

        // setExactAndAllowWhileIdle (API 23 and later) also fires during Doze, while older
        // versions use setExact. RTC does not wake a sleeping device, and each alarm fires only
        // once, so this method must run again to schedule the following minute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, cTime, mAlarmSender);
        } else {
            mAlarmManager.setExact(AlarmManager.RTC, cTime, mAlarmSender);
        }
        Log.d("TagPolar1", "ContextUtils scheduleNextWidgetUpdate end");
    }

    /**
     * Milliseconds left in the current minute, from 1 up to 60,000: exactly on a boundary it
     * returns a full 60,000, and at 59.999 seconds it returns 1.
     */
    public static long getMSTillNextMinute() {
        Calendar cal = Calendar.getInstance();
        return 60 * 1000 - cal.get(Calendar.MILLISECOND) - cal.get(Calendar.SECOND) * 1000;
    }

    /**
     * Every provider with at least one placed instance gets one broadcast; providers with none are
     * skipped, so nothing is sent when no widget exists.
     */
    public static void updateWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName name;
        int[] ids;
        Intent i;

        // 4Χ1
        name = new ComponentName(context, EventAppWidget_4_1.class);
        ids = appWidgetManager.getAppWidgetIds(name);
        if (ids != null && ids.length > 0) {
            // The explicit intent reaches only this provider, and EXTRA_APPWIDGET_IDS tells its
            // update handler which instances to redraw.
            i = new Intent(context.getApplicationContext(), EventAppWidget_4_1.class);
            i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(i);
            Log.d("TagPolar1", "ContextUtils EventAppWidget_4_1 end");
        }

        // 4Χ2
        name = new ComponentName(context, EventAppWidget_4_2.class);
        ids = appWidgetManager.getAppWidgetIds(name);
        if (ids != null && ids.length > 0) {
            i = new Intent(context.getApplicationContext(), EventAppWidget_4_2.class);
            i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(i);
            Log.d("TagPolar1", "ContextUtils EventAppWidget_4_2 end");
        }

        // 2X2
        name = new ComponentName(context, EventAppWidget_2_2.class);
        ids = appWidgetManager.getAppWidgetIds(name);
        if (ids != null && ids.length > 0) {
            i = new Intent(context.getApplicationContext(), EventAppWidget_2_2.class);
            i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(i);
            Log.d("TagPolar1", "ContextUtils EventAppWidget_2_2 end");
        }

        // 2X2
        name = new ComponentName(context, EventSimpleAppWidget_2_2.class);
        ids = appWidgetManager.getAppWidgetIds(name);
        if (ids != null && ids.length > 0) {
            i = new Intent(context.getApplicationContext(), EventSimpleAppWidget_2_2.class);
            i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(i);
            Log.d("TagPolar1", "ContextUtils EventSimpleAppWidget_2_2 end");
        }

        // 1X1
        name = new ComponentName(context, EventSimpleAppWidget_1_1.class);
        ids = appWidgetManager.getAppWidgetIds(name);
        if (ids != null && ids.length > 0) {
            i = new Intent(context.getApplicationContext(), EventSimpleAppWidget_1_1.class);
            i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(i);
            Log.d("TagPolar1", "ContextUtils EventSimpleAppWidget_1_1 end");
        }
    }

    /**
     * Returns true at the first provider with a placed instance, checked in the same order as
     * updateWidgets; it returns false only when all five report none.
     */
    public static boolean hasWidget(Context context) {
        // EventAppWidget_4_1
        Context localCxt = context.getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(localCxt);
        ComponentName name = new ComponentName(localCxt, EventAppWidget_4_1.class);
        int[] ids = appWidgetManager.getAppWidgetIds(name);
        if (ids != null && ids.length > 0) {
            return true;
        }

        // Each following block repeats the same lookup and changes only the provider class.
        localCxt = context.getApplicationContext();
        appWidgetManager = AppWidgetManager.getInstance(localCxt);
        name = new ComponentName(localCxt, EventAppWidget_4_2.class);
        ids = appWidgetManager.getAppWidgetIds(name);
        if (ids != null && ids.length > 0) {
            return true;
        }

        localCxt = context.getApplicationContext();
        appWidgetManager = AppWidgetManager.getInstance(localCxt);
        name = new ComponentName(localCxt, EventAppWidget_2_2.class);
        ids = appWidgetManager.getAppWidgetIds(name);
        if (ids != null && ids.length > 0) {
            return true;
        }

        localCxt = context.getApplicationContext();
        appWidgetManager = AppWidgetManager.getInstance(localCxt);
        name = new ComponentName(localCxt, EventSimpleAppWidget_2_2.class);
        ids = appWidgetManager.getAppWidgetIds(name);
        if (ids != null && ids.length > 0) {
            return true;
        }

        localCxt = context.getApplicationContext();
        appWidgetManager = AppWidgetManager.getInstance(localCxt);
        name = new ComponentName(localCxt, EventSimpleAppWidget_1_1.class);
        ids = appWidgetManager.getAppWidgetIds(name);
        if (ids != null && ids.length > 0) {
            return true;
        }

        return false;
    }

}
