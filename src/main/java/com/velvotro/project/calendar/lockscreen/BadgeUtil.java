/*
 * Builds a BADGE_COUNT_UPDATE broadcast that names this package and its launcher activity, so a
 * launcher listening for that action can show the number on the icon.
 */
package com.velvotro.project.calendar.lockscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标：通过启动器的角标广播设置数字（包名 + 启动类）。
 */
public class BadgeUtil {
    static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void setBadge(Context context, int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launcher activity there is no class name to send, so nothing is broadcast.
        if (launchIntent == null || launchIntent.getComponent() == null) return;
        ComponentName launcher = launchIntent.getComponent();

        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // The class name comes from the launch intent's component, so it is always the activity
        // the launcher starts.
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }

    // 数量为0即移除角标
    public static void removeBadge(Context context) {
        setBadge(context, 0);
    }
}
