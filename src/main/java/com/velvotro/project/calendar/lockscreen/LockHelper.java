package com.velvotro.project.calendar.lockscreen;

import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

class LockHelper {
    /**
     * Every created lock screen is listed here so the receiver can finish them all before opening
     * another.
     */
    static final List<LockScreenActivity> KEY_GUARD_INSTANCES = new ArrayList<>();
    /**
     * The call state LockScreenReceiver last read; screen-off opens the lock screen only while idle.
     */
    static int PhoneCallState = TelephonyManager.CALL_STATE_IDLE;
}
