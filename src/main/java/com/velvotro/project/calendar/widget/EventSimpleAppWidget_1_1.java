/*
 * Drives a home-screen widget that shows one chosen calendar event: its name drawn as a bitmap,
 * its duration text, and a blue or orange background depending on whether the event is past.
 * Refresh comes from a static java.util.Timer shared by every instance of this provider in the
 * process, which redraws all placed instances at once and then each minute. onUpdate and reload
 * restart that timer and also set a one-shot alarm whose broadcast restarts it again five seconds
 * later. A tap arrives back here as a broadcast, revives the timer if the process lost it, and
 * opens one of two activities depending on whether the widget has a saved configuration.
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

public class EventSimpleAppWidget_1_1 extends AppWidgetProvider{
    /**
     * Holds the single running timer for this provider; runSchedule replaces it and stopSchedule
     * clears it, so null means no refresh is scheduled in this process.
     */
    private static Timer timer = null;
    static int ratio = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts to onUpdate, onEnabled and
        // onDisabled before the custom actions below are checked.
        super.onReceive(context, intent);
        Log.d("TagPolar1", "EventSimpleAppWidget_1_1 onReceive :"+intent.getAction());
        final String intentAction = intent.getAction();

        // Receiving the alarm only restarts the timer, which redraws at once; no new alarm is set,
        // so each alarm() call yields one such restart.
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
            // The id is the one updateAppWidget put into the click intent; 0 is only the fallback
            // if the extra is absent.
            int appWidgetId = intent.getIntExtra(WidgetUtils.APP_WIDGET_ID, 0);
            String configs = WidgetUtils.getConfigs(context,appWidgetId);
            // A non-empty saved configuration sends the tap to MainActivity; the empty string that
            // getConfigs returns when nothing is stored sends it to WidgetActivity, each with the
            // widget id.
            Class<?> activity = (configs!=null&&configs!="")?MainActivity.class:WidgetActivity.class;
            Intent detailIntent = new Intent(context, activity);
            // Starting an activity from a receiver's non-Activity context requires
            // FLAG_ACTIVITY_NEW_TASK.
            detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            detailIntent.putExtra(WidgetUtils.APP_WIDGET_ID, appWidgetId);
            context.startActivity(detailIntent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
        Log.d("TagPolar1", "EventSimpleAppWidget_1_1 onUpdate  ");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        reload(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d("TagPolar1", "EventSimpleAppWidget_1_1 onEnabled");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last instance of this provider is removed; cancelling the timer stops the
        // minute refresh.
        stopSchedule();
    }

    /**
     * The timer task looks up the ids itself, so all placed instances of this provider are
     * redrawn, not only those passed in.
     */
    public static void reload(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        alarm(context);
        runSchedule(context);
    }

    public static void alarm(Context context){
        // The alarm is due 5000 ms from now on the elapsed-realtime clock, which keeps counting in
        // deep sleep, and the WAKEUP type wakes the device to deliver it.
        long delayMillis  = 5 * 1000;
        long triggerAtMillis = SystemClock.elapsedRealtime() + delayMillis;

        Intent alarmIntent = new Intent(context, EventSimpleAppWidget_1_1.class);
        alarmIntent.setAction(WidgetUtils.ACTION_QUOTATION_ALARM);
        // Request code 0 and the fixed action make every call build a matching PendingIntent, so a
        // new alarm replaces a pending one instead of adding a second.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // API 23 and above use the variant that may fire during Doze, API 19 to 22 need setExact
        // for exact timing, and older releases already treat set as exact.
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
            // Cancelling first keeps at most one timer for this provider, even when the alarm and
            // a tap both restart it.
            stopSchedule();
            timer = new Timer();
            // Delay 0 draws immediately, then every 60000 ms; the task runs on the timer's own
            // background thread, not the main thread.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    // Ids are fetched on every tick, so instances added or removed since the timer
                    // started are picked up.
                    int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, EventSimpleAppWidget_1_1.class));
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
     * Builds a fresh RemoteViews and pushes it as the whole layout, so the click intent must be
     * set on every call or taps would stop working.
     */
    public static void updateAppWidget(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.event_simple_widget_1_1);
        // The event lookup below goes through CommonLib, so it is initialised on every redraw.
        CommonLib.getInstance().init(context);

        String configs = WidgetUtils.getConfigs(context,appWidgetId);
        boolean isSelected = configs!=null&&configs!="";
            // 按钮点击事件
            Intent startIntent = new Intent(context, EventSimpleAppWidget_1_1.class);
            startIntent.setAction(WidgetUtils.ACTION_WIDGET_CLICK);
            startIntent.putExtra(WidgetUtils.APP_WIDGET_ID, appWidgetId);
            // Using the widget id as request code gives each instance its own PendingIntent; with
            // one shared code, FLAG_UPDATE_CURRENT would overwrite the extra and every tap would
            // report the last id drawn.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.root_id, pendingIntent);

        // With no configuration the layout is pushed with its defaults and only the click intent
        // set.
        if(isSelected){
            // The configuration is a JSON object whose EVENT_ID entry holds the event id as a
            // number.
            int eventId = (Integer) JSON.parseObject(configs).get(WidgetUtils.EVENT_ID);
            CalendarEvent event = CommonLib.shareInstance().getEventsManager().getEventById(eventId);

            if(event!=null){
                views.setViewVisibility(R.id.event_select, View.INVISIBLE);
                views.setViewVisibility(R.id.bg_id, View.VISIBLE);
                views.setViewVisibility(R.id.event_item, View.VISIBLE);

                setTitle(views, CalendarEventUiUtils.getEventName(event));

                String durationDay = CalendarEventUiUtils.getDurationWidgetDisplayDay(event);
                views.setTextViewText(R.id.duration_id, durationDay);
                setDurationTextSize(views, durationDay);

                // Past events get the orange small background, all others the blue one.
                if(event.isPast()){
                    views.setImageViewResource(R.id.bg_id, R.drawable.widget_simple_bg_sm_orange);
                }else{
                    views.setImageViewResource(R.id.bg_id, R.drawable.widget_simple_bg_sm_blue);
                }
            }else{
                // When the stored event no longer exists, the chooser view is shown and the
                // configuration deleted, so later redraws skip this branch and a tap opens
                // WidgetActivity.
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
        // Font size is 176 divided by the title length, clamped to 7..44 with integer division: 3
        // characters give 58, capped to 44; 10 give 17; 30 give 5, raised to 7. The title must be
        // non-empty since its length is the divisor.
        Bitmap titleBitmap = CommonUtils.textToSquareBitmap(title, Math.max(7,Math.min(176/(title.length()),44)), Color.parseColor("#FFFFFF"), 225, 42);
        views.setViewVisibility(R.id.event_title_id, View.VISIBLE);
        views.setImageViewBitmap(R.id.event_title_id, titleBitmap);
    }

    private static void setDurationTextSize(RemoteViews views, String text) {
        // Size in dp is 72 divided by the text length, capped at 24: "12" gives 36, capped to 24,
        // and "12345" gives 14. The text must be non-empty, as its length is the divisor.
        views.setTextViewTextSize(R.id.duration_id, TypedValue.COMPLEX_UNIT_DIP, Math.min((72/(text.length())), 24));
    }
}
