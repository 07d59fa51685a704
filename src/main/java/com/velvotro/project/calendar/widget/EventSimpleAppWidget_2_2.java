/*
 * Drives the larger variant of the single-event widget: the event name drawn as a bitmap, the
 * duration text, the target day, and a medium blue or orange background for future or past events.
 * Each instance is redrawn by a static java.util.Timer shared across this provider in the process,
 * running at once and then every minute. onUpdate and reload restart the timer and set a one-shot
 * alarm whose broadcast restarts it five seconds later. Taps come back as broadcasts that revive a
 * lost timer and open MainActivity or WidgetActivity depending on whether a configuration is saved
 * for that widget id.
 */
package com.velvotro.project.calendar.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSON;
import com.velvotro.project.calendar.MainActivity;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.WidgetActivity;
import com.velvotro.project.calendar.utils.CommonUtils;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.uilibrary.util.CalendarEventUiUtils;

import java.util.Timer;
import java.util.TimerTask;

public class EventSimpleAppWidget_2_2 extends AppWidgetProvider{
    /**
     * The one timer for this provider; null means no minute refresh is running in this process,
     * which the click handler checks.
     */
    private static Timer timer = null;
    static int ratio = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class routes the standard update, enable and disable broadcasts before the
        // custom actions are handled.
        super.onReceive(context, intent);
        Log.d("TagPolar1", "EventSimpleAppWidget_2_2 onReceive :"+intent.getAction());
        final String intentAction = intent.getAction();

        // The alarm broadcast only restarts the timer, which redraws immediately, and sets no
        // further alarm.
        if (intentAction.equals(WidgetUtils.ACTION_QUOTATION_ALARM)) {
            runSchedule(context);
        }

        if(intentAction.equals(WidgetUtils.ACTION_WIDGET_CLICK)){
            // A null timer means no refresh is running in this process (it was killed): the tap
            // restarts the alarm and timer, and opens the activity as well.
            if (timer == null) {
                alarm(context);
                runSchedule(context);
            }
            // Reads the id put in by updateAppWidget; 0 is used only if the extra is missing.
            int appWidgetId = intent.getIntExtra(WidgetUtils.APP_WIDGET_ID, 0);
            String configs = WidgetUtils.getConfigs(context,appWidgetId);
            // getConfigs returns an empty string when nothing is stored, which routes the tap to
            // WidgetActivity; any saved configuration routes it to MainActivity.
            Class<?> activity = (configs!=null&&configs!="")?MainActivity.class:WidgetActivity.class;
            Intent detailIntent = new Intent(context, activity);
            // A receiver's context is not an Activity, so the new-task flag is needed to start
            // one.
            detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            detailIntent.putExtra(WidgetUtils.APP_WIDGET_ID, appWidgetId);
            context.startActivity(detailIntent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
        Log.d("TagPolar1", "EventSimpleAppWidget_2_2 onUpdate  ");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        reload(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d("TagPolar1", "EventSimpleAppWidget_2_2 onEnabled");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Invoked once the last instance is removed; stopping the timer ends the periodic redraw.
        stopSchedule();
    }

    /**
     * The timer task queries the placed ids itself, so the passed ids do not limit which instances
     * are redrawn.
     */
    public static void reload(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        alarm(context);
        runSchedule(context);
    }

    public static void alarm(Context context){
        // 5000 ms on the elapsed-realtime clock, which runs during sleep; the WAKEUP alarm type
        // wakes the device when it is due.
        long delayMillis = 5 * 1000;
        long triggerAtMillis = SystemClock.elapsedRealtime() + delayMillis;

        Intent alarmIntent = new Intent(context, EventSimpleAppWidget_2_2.class);
        alarmIntent.setAction(WidgetUtils.ACTION_QUOTATION_ALARM);
        // The same action, component and request code 0 produce a matching PendingIntent on every
        // call, so a newer alarm replaces the pending one.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // From API 23 the alarm may fire in Doze, API 19 to 22 need setExact to stay exact, and
        // before API 19 set is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, alarmPendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, alarmPendingIntent);
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, alarmPendingIntent);
        }
    }

    // Refreshes all widgets of this type once a minute.
    private static void runSchedule(final Context context) {
        try{
            // Stopping the old timer first guarantees a single timer for this provider however
            // often the schedule is restarted.
            stopSchedule();
            timer = new Timer();
            // First run at delay 0, then every 60000 ms, on the Timer's background thread.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    // The current ids are read on each tick, so newly placed or removed instances
                    // are reflected without restarting.
                    int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, EventSimpleAppWidget_2_2.class));
                    if (appWidgetIds !=null && appWidgetIds.length > 0) {
                        for (int appWidgetId : appWidgetIds) {
                            updateAppWidget(context, appWidgetId);
                        }
                    }
                }
            }, 0, 60000L);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void stopSchedule() {
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Each call builds a complete RemoteViews that replaces the widget's previous one, which is
     * why the click intent is attached again every time.
     */
    public static void updateAppWidget(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.event_simple_widget_2_2);
        // CommonLib must be initialised before the event manager lookup below, so this runs on
        // every redraw.
        CommonLib.getInstance().init(context);

        String configs = WidgetUtils.getConfigs(context,appWidgetId);
        boolean isSelected = configs!=null&&configs!="";
            // 按钮点击事件
            Intent startIntent = new Intent(context, EventSimpleAppWidget_2_2.class);
            startIntent.setAction(WidgetUtils.ACTION_WIDGET_CLICK);
            startIntent.putExtra(WidgetUtils.APP_WIDGET_ID, appWidgetId);
            // The widget id as request code keeps one PendingIntent per instance; a shared code
            // with FLAG_UPDATE_CURRENT would make every instance's tap carry the last id set.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.root_id, pendingIntent);

        if(isSelected){
            // The saved configuration is parsed as JSON and its EVENT_ID entry read as an Integer.
            int eventId = (Integer) JSON.parseObject(configs).get(WidgetUtils.EVENT_ID);
            CalendarEvent event = CommonLib.shareInstance().getEventsManager().getEventById(eventId);

            if(event!=null){
                views.setViewVisibility(R.id.event_select, View.INVISIBLE);
                views.setViewVisibility(R.id.bg_id, View.VISIBLE);
                views.setViewVisibility(R.id.event_item, View.VISIBLE);

                setTitle(views, CalendarEventUiUtils.getEventName(event));

                String durationDay = CalendarEventUiUtils.getDurationWidgetDisplayDay(event);
                views.setTextViewText(R.id.duration_id, durationDay);
                setDurationTextSize(context, views, durationDay);

                // String concatenation turns the target day into the text shown in the day view.
                views.setTextViewText(R.id.day_id, ""+CalendarEventUiUtils.getTargetDay(event));

                // isPast selects the medium orange background; other events use the medium blue
                // one.
                if(event.isPast()){
                    views.setImageViewResource(R.id.bg_id, R.drawable.widget_simple_bg_md_orange);
                }else{
                    views.setImageViewResource(R.id.bg_id, R.drawable.widget_simple_bg_md_blue);
                }
            }else{
                // The referenced event is gone, so the chooser is shown and the configuration
                // removed; later ticks then leave this branch and a tap opens WidgetActivity.
                views.setViewVisibility(R.id.event_select, View.VISIBLE);
                views.setViewVisibility(R.id.bg_id, View.INVISIBLE);
                views.setViewVisibility(R.id.event_item, View.INVISIBLE);
                WidgetUtils.removeConfigs(context, appWidgetId);
            }

        }

        Context appContext = context.getApplicationContext();
        AppWidgetManager.getInstance(appContext).updateAppWidget(appWidgetId, views);
    }

    private static void setTitle(RemoteViews views, String title) {
        // Font size is 348 divided by the title length, clamped to 13..58 with integer division: 4
        // characters give 87, capped to 58; 12 give 29; 40 give 8, raised to 13. An empty title
        // cannot be used because its length divides.
        Bitmap titleBitmap = CommonUtils.textToSquareBitmap(title, Math.max(13,Math.min(348/(title.length()),58)), Color.parseColor("#FFFFFF"), 450, 70);
        views.setViewVisibility(R.id.event_title_id, View.VISIBLE);
        views.setImageViewBitmap(R.id.event_title_id, titleBitmap);
    }

    private static void setDurationTextSize(Context context, RemoteViews views, String durationText) {
        // Size in dp is 224 divided by the text length, capped at 56: 3 characters give 74, capped
        // to 56, and 6 give 37. Non-empty text is required since its length divides.
        views.setTextViewTextSize(R.id.duration_id, TypedValue.COMPLEX_UNIT_DIP, Math.min((224/(durationText.length())), 56));
    }
}
