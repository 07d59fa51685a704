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

import com.velvotro.project.calendar.MainActivity;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.utils.Constants;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.XApplication;
import com.velvotro.project.commonlibrary.bl.notification.CalendarNotificationManager;
import com.velvotro.project.commonlibrary.def.IEventsManager;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.util.ToastUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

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

    public static void freshProcess() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        for (Class<?> c : new Class<?>[]{CommonLib.class, XApplication.class, CalendarNotificationManager.class, ToastUtils.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        XApplication.getInstance().init(app);
        CommonLib.getInstance().init(app);
    }

    public static EventScreens home() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        app.getSharedPreferences("CountDown", Context.MODE_PRIVATE).edit()
                .putBoolean("ACCEPT_PROTOCOL", true).putBoolean("FIRST_GUIDE", false).commit();
        freshProcess();
        EventScreens screens = new EventScreens(Robolectric.buildActivity(MainActivity.class).setup().get());
        idle(7);
        return screens;
    }

    public static IEventsManager events() {
        return CommonLib.shareInstance().getEventsManager();
    }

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public NavController nav() {
        return ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
    }

    public void navigate(int action, Integer eventId) {
        Bundle args = new Bundle();
        if (eventId != null) {
            args.putInt(Constants.BoundleParam.BUNDLE_NAME_EVENT_ID, eventId);
        }
        nav().navigate(action, args);
        idle(1);
    }

    public int destination() {
        return nav().getCurrentDestination().getId();
    }

    public Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Taps a view of the current screen. */
    public void tap(int id) {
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
        return f == null ? null : f.getDialog();
    }

    /** Taps a view of a shown dialog (fragment dialog by tag, else the latest plain dialog). */
    public void tapIn(String tag, int id) {
        Dialog d = tag == null ? ShadowDialog.getLatestDialog() : dialog(tag);
        View v = d.findViewById(id);
        v.performClick();
        idle(1);
    }
}
