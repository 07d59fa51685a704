/*
 * Service that keeps home-screen widgets refreshing with two timers while it runs. A repeating
 * alarm broadcasts the update action every ten seconds, and a receiver here catches it and only
 * logs it. A main-thread handler chain sends the same action every minute directly to five widget
 * classes. onCreate starts all three parts, and onDestroy unregisters the receiver, clears the
 * handler and cancels the alarm.
 */
package com.velvotro.project.uilibrary.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

public class CService extends Service {

    /**
     * Registered in onCreate and unregistered in onDestroy; it gets the alarm's implicit
     * broadcasts, not the explicit widget ones.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TagPolar1", "CSService onReceive " + intent.getAction());
        }
    };

    public CService() {
        Log.d("TagPolar1", "CSServic::CSServic ");
    }

    /**
     * Uses the main looper, so the minute chain runs on the UI thread and
     * removeCallbacksAndMessages in onDestroy stops it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        Log.d("TagPolar1", "CSService onCreate ");
        super.onCreate();
        initAlarm(this);
        initReceive(this);
        updateWidget();
    }

    // Sends the widget update broadcasts once a minute
    private void updateWidget() {
        // Each run reschedules itself by calling updateWidget again 60000 ms later, so the chain
        // lasts until the handler is cleared.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateWidgetByAction();
                updateWidget();
            }
        }, 1000 * 60 );
    }

    private void updateWidgetByAction() {
        // setClassName makes each intent explicit, so it goes only to that widget class in the
        // named package.
        Intent intent = new Intent("com.velvotro.project.commonlibrary.UPDATE_WIDGET");
        intent.setClassName("com.yzd.mycd", "com.velvotro.project.calendar.widget.EventAppWidget_4_1");
        sendBroadcast(intent);

        Intent intent1 = new Intent("com.velvotro.project.commonlibrary.UPDATE_WIDGET");
        intent1.setClassName("com.yzd.mycd", "com.velvotro.project.calendar.widget.EventAppWidget_4_2");
        sendBroadcast(intent1);

        Intent intent2 = new Intent("com.velvotro.project.commonlibrary.UPDATE_WIDGET");
        intent2.setClassName("com.yzd.mycd", "com.velvotro.project.calendar.widget.EventAppWidget_2_2");
        sendBroadcast(intent2);

        Intent intent22 = new Intent("com.velvotro.project.commonlibrary.UPDATE_WIDGET");
        intent22.setClassName("com.yzd.mycd", "com.velvotro.project.calendar.widget.EventSimpleAppWidget_2_2");
        sendBroadcast(intent22);

        Intent intent11 = new Intent("com.velvotro.project.commonlibrary.UPDATE_WIDGET");
        intent11.setClassName("com.yzd.mycd", "com.velvotro.project.calendar.widget.EventSimpleAppWidget_1_1");
        sendBroadcast(intent11);
    }

    @Override
    public void onDestroy() {
        Log.d("TagPolar1", "CSService onDestroy ");
        super.onDestroy();
        // Unregistering a receiver that was never registered throws, so this relies on onCreate
        // having run initReceive.
        unInitReceive(this);
        handler.removeCallbacksAndMessages(null);
        // The same request code and intent as initAlarm give back its PendingIntent, so the
        // repeating alarm ends with the service.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getBroadcast(this, 0, new Intent("com.velvotro.project.commonlibrary.UPDATE_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    private void initAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentUpdate = new Intent("com.velvotro.project.commonlibrary.UPDATE_WIDGET");
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent if one exists instead of creating a
        // second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);

        // 10000 ms: the first broadcast comes ten seconds after onCreate, then every ten seconds
        // after that.
        long interval = 1000 * 10;

        long triggerAtTime = SystemClock.elapsedRealtime() + interval;
        // ELAPSED_REALTIME counts time since boot, including sleep, but does not wake the device;
        // alarms that fall due while it sleeps are delivered on wake.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime, interval, pendingIntent);
    }

    private void unInitReceive(Context context) {
        context.unregisterReceiver(receiver);
    }

    private void initReceive(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.velvotro.project.commonlibrary.UPDATE_WIDGET");
        context.registerReceiver(receiver, intentFilter);
    }

}
