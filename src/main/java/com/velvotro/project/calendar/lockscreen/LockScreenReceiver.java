/*
 * On every broadcast, stores the current call state in LockHelper.PhoneCallState. Only a
 * screen-off while no call is active, with the lock screen setting on, goes further: it finishes
 * all existing lock screen activities and starts a fresh one.
 */
package com.velvotro.project.calendar.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.model.SettingModel;

public class LockScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        Log.d("LockScreenReceiver", "接收到广播");

        LockHelper.PhoneCallState = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
        if (Intent.ACTION_SCREEN_OFF.equals(action) && LockHelper.PhoneCallState == TelephonyManager.CALL_STATE_IDLE) {

            CommonLib commonLib = CommonLib.shareInstance();
            // A missing library instance or settings model ends handling without showing a lock
            // screen.
            if(commonLib==null) return;

            SettingModel settingModel = commonLib.getSettingManager().getSettingModel();
            if(settingModel==null) return;

            if(!settingModel.isLockScreenOn()) return;    //锁屏选项未开启

            // 若锁屏实例不为空则结束它
            if (!LockHelper.KEY_GUARD_INSTANCES.isEmpty()) {
                // Finishing older instances first keeps one lock screen in the stack.
                for (Activity activity : LockHelper.KEY_GUARD_INSTANCES) {
                    activity.finish();
                }
            }

            // 显示自定义锁屏页
            Log.d("LockScreenReceiver", "开启锁屏");

            Intent screenLockedIntent = new Intent(context, LockScreenActivity.class);
            // A new task is needed because a receiver context is not an activity; adding the two
            // distinct single-bit flags gives the same value as OR-ing them.
            screenLockedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(screenLockedIntent);
        }
    }
}
