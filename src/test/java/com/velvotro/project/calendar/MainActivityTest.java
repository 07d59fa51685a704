/*
 * Drives MainActivity under Robolectric through its launch paths: the consent dialog, the
 * first-run guide with its permission requests and push alarms, a returning user's home list,
 * dialogs restored after a recreate, camera permission callbacks, and a failed config fetch. Each
 * test seeds the "CountDown" preferences before it builds the activity. ACCEPT_PROTOCOL and
 * FIRST_GUIDE decide which dialogs appear at launch: with both seeded as a returning user, neither
 * the consent nor the guide dialog is attached. Dialogs are found by their fragment tags.
 * Permission requests are answered through the shadow activity's pending result. The idle helper
 * runs after each step so that posted work finishes before the assertions read state.
 */
package com.velvotro.project.calendar;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ApplicationProvider;

import com.velvotro.project.calendar.dialog.ConfirmInputDialogFragment;
import com.velvotro.project.calendar.dialog.ConfirmMultipleDialogFragment;
import com.velvotro.project.calendar.fragment.EventScreens;
import com.velvotro.project.commonlibrary.CommonLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import static com.velvotro.project.calendar.fragment.EventScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application context, set in setUp. Tests grant permissions on its shadow and look up the
     * alarm and notification services through it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // Called before each test's own preference writes and activity build, so those writes come
        // after whatever it prepares.
        EventScreens.freshProcess();
    }

    /**
     * The preference store the tests seed before launch and read back afterwards to check
     * ACCEPT_PROTOCOL, REQUEST_PERMISSION_DAY and GM_CONFIGS.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("CountDown", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when no fragment carries the tag, which is how the tests assert that a dialog
     * did not appear. The cast fails if the tag belongs to a fragment that is not a
     * DialogFragment.
     */
    private static DialogFragment dialog(MainActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Walks the tree depth first in child order and adds the text of every TextView, including
     * subclasses such as EditText and Button. This lets the home-screen test look for labels
     * without knowing their ids.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The user answers the activity's open permission request with result for each name; returns the names. */
    private static String[] answerPermissions(MainActivity activity, int result) {
        // The permission request arrives as a started-for-result activity whose intent carries the
        // requested names under the framework's request extra.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Every requested permission gets the same answer. The reply echoes the names beside a
        // results array of equal length, which is the shape the permission result contract reads
        // back.
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, result);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Lets the result callbacks posted to the main looper run before the caller asserts.
        idle(1);
        return names;
    }

    @Test
    public void consentMustBeAnsweredAndAcceptGoesOnToTheFirstRun() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1);
        DialogFragment consent = dialog(activity, "initAcceptProtocolDialog");
        assertNotNull(consent);
        // Back and a tap outside leave it open: the loading cover stays until it is answered.
        consent.getDialog().onBackPressed();
        idle(1);
        assertTrue(consent.getDialog().isShowing());

        // Confirming must both store the acceptance and move on to the guide dialog.
        consent.getDialog().findViewById(R.id.confirm_id).performClick();
        idle(1);
        assertTrue(prefs().getBoolean("ACCEPT_PROTOCOL", false));
        assertNotNull(dialog(activity, "initNewUserGuide"));
    }

    @Test
    public void denyClosesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1);
        // The click alone is enough: the activity is already finishing without an idle, and the
        // acceptance is never written.
        dialog(activity, "initAcceptProtocolDialog").getDialog().findViewById(R.id.cancel_id).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(prefs().getBoolean("ACCEPT_PROTOCOL", false));
    }

    @Test
    public void firstRunShowsGuideAsksPermissionsSchedulesPushAndHidesCover() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1);
        dialog(activity, "initAcceptProtocolDialog").getDialog().findViewById(R.id.confirm_id).performClick();
        idle(1);
        assertNotNull(dialog(activity, "initNewUserGuide"));
        // Calendar first, then, once it is granted, the base set with the phone state; once a day.
        String[] calendar = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(calendar).contains(android.Manifest.permission.WRITE_CALENDAR));
        // Granting on the shadow application first makes later self-permission checks agree with
        // the answer delivered next, so the activity goes on to its second request.
        shadowOf(app).grantPermissions(calendar);
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        assertTrue(java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.READ_PHONE_STATE));
        // The stored value is the day of the month at request time, so the test compares it with
        // today's DAY_OF_MONTH. The default 0 can never match a real day.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH),
                prefs().getInt("REQUEST_PERMISSION_DAY", 0));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> pushes = new ArrayList<>();
        // Keeps only alarms whose PendingIntent names an explicit component with a class ending in
        // PushReceiver. Other alarms, and those with no component, are skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && shadowOf(alarm.operation).getSavedIntent().getComponent() != null
                    && shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().endsWith("PushReceiver")) {
                pushes.add(alarm);
            }
        }
        assertEquals(2, pushes.size());
        // Sending the first alarm's PendingIntent delivers its broadcast. After the idle, the
        // first posted notification must carry the expected reminder text.
        pushes.get(0).operation.send();
        idle(1);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("快来添加重要日子倒计时~", shadowOf(shown).getContentText().toString());

        // More idling is needed before the loading cover is gone.
        idle(2);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_id).getVisibility());
    }

    @Test
    public void homeListsTheDefaultEventsAndSecondLaunchGoesStraightThere() {
        // commit writes synchronously, so the activity built on the next line already sees both
        // flags and skips the consent and guide dialogs.
        prefs().edit().putBoolean("ACCEPT_PROTOCOL", true).putBoolean("FIRST_GUIDE", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(7);
        MainActivity activity = controller.get();
        assertNull(dialog(activity, "initAcceptProtocolDialog"));
        assertNull(dialog(activity, "initNewUserGuide"));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_id).getVisibility());
        List<String> shown = new ArrayList<>();
        // Joining with | produces one string that also serves as the failure message, so a failing
        // check prints every visible text.
        texts(activity.getWindow().getDecorView(), shown);
        String all = String.join("|", shown);
        assertTrue(all, all.contains("高考倒计时"));
        assertTrue(all, all.contains("除夕倒计时"));
        assertTrue(all, all.contains("左滑置顶"));
        // The shared events manager must rank the first default event checked above as the top
        // event.
        assertTrue(CommonLib.shareInstance().getEventsManager().getTopEvent().getTitle().startsWith("高考倒计时"));
    }

    @Test
    public void dialogsComeBackAfterARecreateAndSaveWithoutItsListenerOnlyCloses() throws Exception {
        prefs().edit().putBoolean("ACCEPT_PROTOCOL", true).putBoolean("FIRST_GUIDE", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(7);
        FragmentManager fm = controller.get().getSupportFragmentManager();
        // Opens the dialog that is later found under the tag initRecord, so it is also on screen
        // when the activity is recreated.
        controller.get().findViewById(R.id.home_page_view_id).findViewById(R.id.left_item_record).performClick();
        // The text, hint and second button label given to these constructors are checked after the
        // recreate. The fragment manager rebuilds the dialogs, so the values must come back
        // through saved state.
        new ConfirmInputDialogFragment("添加分类", "旅", "请输入分类名称", null, 1).show(fm, "input");
        new ConfirmMultipleDialogFragment("标题", null, "一", "二").show(fm, "multiple");
        idle(1);

        // recreate tears the activity down and builds a new instance from its saved state.
        // controller.get() now returns that new instance, which is why the activity is fetched
        // again.
        controller.recreate();
        idle(1);
        MainActivity activity = controller.get();
        EditText input = dialog(activity, "input").getDialog().findViewById(R.id.edit_text_id);
        assertEquals("旅", input.getText().toString());
        assertEquals("请输入分类名称", input.getHint().toString());
        TextView confirm2 = dialog(activity, "multiple").getDialog().findViewById(R.id.confirm_2_id);
        assertEquals("二", confirm2.getText().toString());
        // After the recreate the save button must still dismiss the restored record dialog.
        dialog(activity, "initRecord").getDialog().findViewById(R.id.btn_save).performClick();
        idle(1);
        assertNull(dialog(activity, "initRecord"));
    }

    @Test
    public void cameraDenialIsReportedAndALaterGrantReachesTheNextCaller() throws Exception {
        // Granting everything the launch asks for keeps a launch-time request from being queued
        // ahead of the camera request that answerPermissions takes next.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE);
        prefs().edit().putBoolean("ACCEPT_PROTOCOL", true).putBoolean("FIRST_GUIDE", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1);
        List<Boolean> answers = new ArrayList<>();
        // Records each answer in order. The list's string form makes the sequence of answers easy
        // to compare.
        IRequestPermissionCallback callback = new IRequestPermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                answers.add(granted);
            }
        };
        activity.initCameraPermission(callback);
        String[] names = answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("[false]", answers.toString());

        // granted later in the settings
        shadowOf(app).grantPermissions(names);
        // Once granted, the second call answers true with no request to answer, so the callback
        // has already run when the assertion follows.
        activity.initCameraPermission(callback);
        assertEquals("[false, true]", answers.toString());
    }

    @Test
    public void aFailedConfigRequestKeepsTheSavedConfig() throws Exception {
        // A config saved before launch must survive the launch's config fetch failing.
        prefs().edit().putBoolean("ACCEPT_PROTOCOL", true).putBoolean("FIRST_GUIDE", false)
                .putString("GM_CONFIGS", "{\"adFlag\":1}").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the request to the config server (there is none here) fails on OkHttp's thread
        Field client = MainActivity.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        OkHttpClient http = (OkHttpClient) client.get(activity);
        // Polls every 50 ms, up to 200 times or about ten seconds, and stops as soon as no call is
        // running.
        for (int i = 0; i < 200 && http.dispatcher().runningCallsCount() > 0; i++) {
            Thread.sleep(50);
        }
        // Runs anything the failure posted to the main thread before the saved config is checked.
        idle(1);
        assertEquals("{\"adFlag\":1}", prefs().getString("GM_CONFIGS", ""));
    }
}
