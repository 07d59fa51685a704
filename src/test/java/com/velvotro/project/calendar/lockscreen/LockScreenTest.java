/*
 * Drives the lock-screen feature under Robolectric. Starting MainActivity with the lock setting on
 * should start LockScreenService, which goes foreground and registers a LockScreenReceiver for
 * screen-off. That receiver opens LockScreenActivity only when the setting is on, the screen went
 * off and no call is active. The activity test then checks the shown top event, its live refresh,
 * that back does nothing, and swipe-to-close.
 */
package com.velvotro.project.calendar.lockscreen;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.velvotro.project.calendar.MainActivity;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.fragment.EventScreens;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.model.SettingModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        EventScreens.freshProcess();
        // This is a static list, so clearing it before each test keeps keyguard entries from an
        // earlier test out of this one.
        LockHelper.KEY_GUARD_INSTANCES.clear();
    }

    /**
     * Reads the shared setting model, flips the flag and saves it back, so later reads through the
     * setting manager in the same test see the new value.
     */
    private void setLockScreenOn(boolean on) {
        SettingModel model = CommonLib.shareInstance().getSettingManager().getSettingModel();
        model.setLockScreenOn(on);
        CommonLib.shareInstance().getSettingManager().save(model);
    }

    /**
     * Looks through the application's registered receivers for a LockScreenReceiver whose filter
     * has ACTION_SCREEN_OFF. A null result means none is registered, which the service test uses
     * to show that destroy unregisters it.
     */
    private LockScreenReceiver registeredReceiver() {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof LockScreenReceiver
                    && w.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)) {
                return (LockScreenReceiver) w.broadcastReceiver;
            }
        }
        return null;
    }

    @Test
    public void appStartWithTheSettingOnStartsTheService() {
        setLockScreenOn(true);
        // setup() runs the activity through create, start and resume, and the service start is
        // expected somewhere on that path.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void serviceShowsOngoingNotificationAndWatchesScreenOff() {
        ServiceController<LockScreenService> controller =
                Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        // The service must post its foreground notification under this exact id.
        assertEquals(12234, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertNotNull(registeredReceiver());

        controller.destroy();
        assertNull(registeredReceiver());
    }

    @Test
    public void screenOffWithSettingOnOpensLockScreen() {
        setLockScreenOn(true);
        new LockScreenReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        // The receiver starts the activity from a non-activity context, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void staysClosedWhenSettingOffOnScreenOnOrDuringACall() {
        // One receiver instance is reused across three cases, and each check asserts that no
        // activity start was queued.
        BroadcastReceiver receiver = new LockScreenReceiver();
        // The setting has not been turned on yet, so the state left by setUp must keep the lock
        // screen closed.
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(shadowOf(app).getNextStartedActivity());

        setLockScreenOn(true);
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(app).getNextStartedActivity());

        // OFFHOOK marks an active call; with the setting on and a screen-off broadcast, this alone
        // must keep the lock screen from opening.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lockScreenShowsTopEventIgnoresBackAndClosesOnRightSwipe() {
        ActivityController<LockScreenActivity> controller =
                Robolectric.buildActivity(LockScreenActivity.class).setup();
        LockScreenActivity activity = controller.get();
        String title = CommonLib.shareInstance().getEventsManager().getTopEvent().getTitle();
        TextView name = activity.findViewById(R.id.tx_event_name);
        assertTrue(name.getText().toString().contains(title));

        // A new event flagged as top is expected to replace the one the activity is showing.
        CalendarEvent next = CommonLib.shareInstance().getEventsManager().createEvent(new Date(), "新的置顶");
        next.setUnit(30);
        next.setTop(true);
        CommonLib.shareInstance().getEventsManager().add(next);
        // Advances the main looper's clock by two seconds so the activity's pending refresh can
        // run and pick up the added event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(name.getText().toString().contains("新的置顶"));

        // The back key must be reported as consumed, and onBackPressed must not finish the
        // activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // Swipes are measured against the screen width. A quarter-width drag keeps the activity
        // and a half-width drag closes it, so the threshold lies between them; on a 480 px screen,
        // 120 px stays open and 240 px closes.
        float width = activity.getResources().getDisplayMetrics().widthPixels;
        swipe(activity, width / 4);
        assertFalse(activity.isFinishing());
        swipe(activity, width / 2);
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds a horizontal drag: DOWN at (10, 300), then UP 100 ms later at (10 + dx, 300) with no
     * vertical movement.
     */
    private static void swipe(LockScreenActivity activity, float dx) {
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + dx, 300, 0));
    }
}
