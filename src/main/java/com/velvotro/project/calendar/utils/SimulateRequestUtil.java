/*
 * Schedules a delayed local notification in place of a server push. sendPush puts the text into a
 * broadcast intent and sets a wake-up alarm. When the alarm fires, PushReceiver creates the
 * channel if needed and shows the text under the app name.
 */
package com.velvotro.project.calendar.utils;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.velvotro.project.calendar.R;
import com.velvotro.project.commonlibrary.XApplication;

/**
 * Stands for the push request no server can serve here: the push is a local notification that
 * an alarm shows after the given minutes.
 */
public class SimulateRequestUtil {
    private static final String CHANNEL_ID = "com.velvotro.project.calendar.push";
    private static final String EXTRA_CONTENT = "content";

    public static void sendPush(int type, String content, int delayMinutes, String title, String url) {
        Context context = XApplication.shareInstance().getContext();
        // The request code is type * 100000 + delayMinutes, so type 2 with 30 minutes gives
        // 200030. A second call with the same pair updates the extra and replaces the pending
        // alarm instead of adding a new one.
        Intent intent = new Intent(context, PushReceiver.class).putExtra(EXTRA_CONTENT, content);
        // One alarm per delay, so the pushes of one start do not replace each other.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, type * 100000 + delayMinutes, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device. A
        // delay of 30 minutes becomes 30 * 60 * 1000 = 1,800,000 ms.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delayMinutes * 1000L * 60, pendingIntent);
    }

    public static class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists updates it rather than adding a second
                // one, so this can run on every push.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // Every push uses the same id, so a newer notification replaces the one still shown.
            manager.notify(CHANNEL_ID.hashCode(), new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(intent.getStringExtra(EXTRA_CONTENT))
                    .setAutoCancel(true)
                    .build());
        }
    }
}
