/*
 * Logs the action of every broadcast it receives under the shared debug tag; it neither updates
 * widgets nor schedules anything.
 */
package com.velvotro.project.calendar.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UpdateWidgetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TagPolar1", "UpdateWidgetReceiver onReceive :" + intent.getAction());
    }
}
