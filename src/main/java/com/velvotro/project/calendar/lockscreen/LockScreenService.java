/*
 * Foreground service whose only job is to keep a runtime-registered LockScreenReceiver alive,
 * since screen on/off broadcasts reach only receivers registered in code. update() starts or stops
 * it from the lock screen setting. onCreate registers the receiver and onDestroy unregisters it.
 * Each start command posts the foreground notification and asks to be restarted if killed.
 */
package com.velvotro.project.calendar.lockscreen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.velvotro.project.calendar.R;
import com.velvotro.project.commonlibrary.CommonLib;

public class LockScreenService extends Service {
    final int NOTIFICATION_ID = 12234;
    /**
     * Channel name and id share one string.
     */
    final String CHANNEL_NAME = "com.velvotro.project.calendar.lock";
    final String CHANNEL_ID = "com.velvotro.project.calendar.lock";
    private LockScreenReceiver mReceiver;
    private NotificationManager mNotificationManager;

    /**
     * Runs the service while the lock screen setting is on and stops it when the setting is off.
     */
    public static void update(Context context) {
        Intent intent = new Intent(context, LockScreenService.class);
        if (CommonLib.shareInstance().getSettingManager().getSettingModel().isLockScreenOn()) {
            // On Android 8.0 and later, a service started this way must call startForeground soon,
            // which onStartCommand does through createNotification.
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.stopService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerLockerReceiver();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createNotification();
        // START_STICKY lets the system recreate the service after killing it, which re-registers
        // the receiver in onCreate.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void registerLockerReceiver() {
        // Makes repeat registration a no-op, so one receiver is held at a time.
        if (mReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.setPriority(Integer.MAX_VALUE);
        mReceiver = new LockScreenReceiver();
        registerReceiver(mReceiver, filter);
    }

    private void unregisterLockerReceiver() {
        if (mReceiver == null) {
            return;
        }
        unregisterReceiver(mReceiver);
        // Clearing the field makes a second unregister a no-op and allows a later registration.
        mReceiver = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterLockerReceiver();
    }

    /**
     * Runs on every start command and rebuilds the notification each time, under the same id, so
     * it replaces rather than stacks.
     */
    public void createNotification() {
        // 获取NotificationManager实例
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 实例化Notification.Builder并设置相关属性
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext())
                .setContentTitle("我的倒计时")
                .setContentText( "正在运行")
                // 设置小图标
                .setSmallIcon(R.mipmap.ic_launcher)
                // 设置大图标
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                        .setDefaults(8);
        // Android 8.0兼容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later a notification needs an existing channel; this call relies
            // on mNotificationManager having been set just above.
            setupNotificationChannel();
            builder.setChannelId(CHANNEL_ID);
        }
        Notification notification = builder.build();
        //将service设置为前台服务
        startForeground(NOTIFICATION_ID, notification);
        mNotificationManager.notify(NOTIFICATION_ID, notification);

    }


    private void setupNotificationChannel() {
        // IMPORTANCE_MIN keeps the ongoing notification as unobtrusive as the platform allows.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN);
        mNotificationManager.createNotificationChannel(channel);
    }
}
