/*
 * Harness shared by the fragment tests. Static methods reset process-wide state and start
 * MainActivity under Robolectric. An instance wraps that activity to navigate, tap, and find the
 * current screen and shown dialogs. Order matters: returningUser writes the preferences before
 * freshProcess resets the singletons, and start comes last so the activity sees both. Every
 * simulated input is followed by idling the paused main looper, so posted work, fragment
 * transactions and navigation settle before the assertions.
 */
package com.velvotro.project.calendar.fragment;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;

import com.orhanobut.logger.Logger;
import com.velvotro.project.calendar.MainActivity;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.utils.Constants;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.XApplication;
import com.velvotro.project.commonlibrary.bl.notification.CalendarNotificationManager;
import com.velvotro.project.commonlibrary.def.IEventsManager;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.util.ToastUtils;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on its home screen as a returning user (consent given, guide seen) after the
 * process-wide singletons are reset, and walks its screens.
 */
public class EventScreens {
    public final MainActivity activity;

    private EventScreens(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Resets the process-wide singletons and statics as a new process would start them, then
     * inits CommonLib. XApplication is pointed at this test's application rather than nulled:
     * CApplication's asset-copy thread reads it.
     */
    public static void freshProcess() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Clearing each class's static instance field keeps no object of an earlier test alive
        // into this one.
        for (Class<?> c : new Class<?>[]{CommonLib.class, CalendarNotificationManager.class, ToastUtils.class}) {
            setStatic(c, "instance", null);
        }
        // The double-tap guard's time is static too: a tap of an earlier test must not block this one.
        setStatic(AvoidDoubleClickListenerUtil.class, "lastClickTime", -1000L);
        // CommonLib.init adds Logger's adapters while CApplication's asset-copy thread may be
        // logging (a ConcurrentModificationException there ends the copy): start a list that
        // may change under an iteration, empty as in a new process.
        Field printer = Logger.class.getDeclaredField("printer");
        printer.setAccessible(true);
        // The printer is a static object; its logAdapters list is replaced by reflection on the
        // printer's own class, since that class is not named here.
        Field adapters = printer.get(null).getClass().getDeclaredField("logAdapters");
        adapters.setAccessible(true);
        adapters.set(printer.get(null), new CopyOnWriteArrayList<>());
        XApplication.getInstance().init(app);
        CommonLib.getInstance().init(app);
    }

    /**
     * The receiver is null, so only static fields can be set; setAccessible lets private fields be
     * written, and an unknown name throws NoSuchFieldException.
     */
    public static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A fresh process of a returning user (consent given, guide seen): the start goes straight home. */
    public static void returningUser() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // commit writes synchronously, so the flags are in place before freshProcess and the
        // activity read them.
        app.getSharedPreferences("CountDown", Context.MODE_PRIVATE).edit()
                .putBoolean("ACCEPT_PROTOCOL", true).putBoolean("FIRST_GUIDE", false).commit();
        freshProcess();
    }

    public static EventScreens home() throws Exception {
        returningUser();
        return start();
    }

    /** Starts MainActivity and lets its start-up work run. */
    public static EventScreens start() {
        // setup() drives the activity through create, start, post-create, resume and visible; the
        // seven-second idle then runs the start-up work it posts.
        EventScreens screens = new EventScreens(Robolectric.buildActivity(MainActivity.class).setup().get());
        idle(7);
        return screens;
    }

    public static IEventsManager events() {
        return CommonLib.shareInstance().getEventsManager();
    }

    /**
     * Returns the first event whose title matches exactly, or null; the tests use null to prove a
     * title is gone.
     */
    public static CalendarEvent stored(String title) {
        for (CalendarEvent e : events().getAllEvents()) {
            if (e.getTitle().equals(title)) {
                return e;
            }
        }
        return null;
    }

    /** Lets posted work run, with the clock moved past the app's 500 ms double-tap guard. */
    public static void idle(long seconds) {
        // idleFor moves the looper's clock forward and runs every task that falls due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public NavController nav() {
        return ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
    }

    public void navigate(int action, Integer eventId) {
        Bundle args = new Bundle();
        // A null id leaves the bundle empty, for screens that take no event.
        if (eventId != null) {
            args.putInt(Constants.BoundleParam.BUNDLE_NAME_EVENT_ID, eventId);
        }
        nav().navigate(action, args);
        // The navigation is committed by a fragment transaction, so the new screen exists only
        // after this idle.
        idle(1);
    }

    public int destination() {
        return nav().getCurrentDestination().getId();
    }

    public Fragment screen() {
        return current(activity);
    }

    /** The screen the activity's NavHostFragment shows. */
    public static Fragment current(MainActivity activity) {
        // The primary navigation fragment is the one the NavHostFragment marks as its current
        // destination.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Taps a view of the current screen. */
    public void tap(int id) {
        // The view must exist on the current screen; the idle lets the click's posted work and any
        // navigation finish.
        screen().getView().findViewById(id).performClick();
        idle(1);
    }

    /** Taps the title bar's left (back) or right (save) item of the current screen. */
    public void tapTitle(boolean right) {
        screen().getView().findViewById(R.id.title_id)
                .findViewById(right ? com.velvotro.project.uilibrary.R.id.right_item : com.velvotro.project.uilibrary.R.id.left_item)
                .performClick();
        idle(1);
    }

    public Dialog dialog(String tag) {
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Null when no fragment holds the tag, which lets a test assert that a dialog is shown.
        return f == null ? null : f.getDialog();
    }

    /** Taps a view of a shown dialog (fragment dialog by tag, else the latest plain dialog). */
    public void tapIn(String tag, int id) {
        // A null tag falls back to the latest dialog Robolectric recorded, for dialogs not shown
        // through a fragment.
        Dialog d = tag == null ? ShadowDialog.getLatestDialog() : dialog(tag);
        View v = d.findViewById(id);
        v.performClick();
        idle(1);
    }
}
