/*
 * Exercises the home screen and what it reaches: both list styles and the sort view, the category
 * dialogs, swipe actions that pin, edit and delete, drag sorting, and screen recording. Each test
 * starts as a returning user in a fresh process and adds its events through the events manager
 * before the activity starts. HomeScreens then feeds raw touch events and idles the main looper in
 * milliseconds. Assertions read both the views and storage (events manager, settings, the
 * "CountDown" preferences), and freshProcess shows that a change survives a restart.
 */
package com.velvotro.project.calendar.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction;
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction;
import com.qmuiteam.qmui.recyclerView.QMUISwipeViewHolder;
import com.velvotro.project.calendar.MainActivity;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.adapter.CalendarFullEventAdapter;
import com.velvotro.project.calendar.dialog.EventCategoryDialog;
import com.velvotro.project.calendar.service.RecordListener;
import com.velvotro.project.calendar.service.RecordService;
import com.velvotro.project.calendar.utils.Constants;
import com.velvotro.project.calendar.view.SortView;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.def.IEventsManager;
import com.velvotro.project.commonlibrary.def.ISettingManager;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.model.SettingModel;
import com.velvotro.project.uilibrary.util.CalendarEventUiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.velvotro.project.calendar.fragment.HomePageFragmentTest.HomeScreens.click;
import static com.velvotro.project.calendar.fragment.EventScreens.current;
import static com.velvotro.project.calendar.fragment.HomePageFragmentTest.HomeScreens.idle;
import static com.velvotro.project.calendar.fragment.HomePageFragmentTest.HomeScreens.rowWithText;
import static com.velvotro.project.calendar.fragment.HomePageFragmentTest.HomeScreens.start;
import static com.velvotro.project.calendar.fragment.HomePageFragmentTest.HomeScreens.swipeAction;
import static com.velvotro.project.calendar.fragment.HomePageFragmentTest.HomeScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {
    /**
     * 24 × 3600 × 1000 = 86,400,000 ms; the L keeps the product a long.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private IEventsManager events;
    private ISettingManager settings;

    @Before
    public void setUp() throws Exception {
        // Only preferences and singletons are prepared here; each test adds its events before
        // calling start, so the first layout already holds them.
        EventScreens.returningUser();
        events = CommonLib.shareInstance().getEventsManager();
        settings = CommonLib.shareInstance().getSettingManager();
    }

    private CalendarEvent addEvent(String title, int days, String category) {
        // The date is now plus days × DAY, so "事件3" lies three days ahead; an int times the long
        // DAY gives a long.
        CalendarEvent event = events.createEvent(new Date(System.currentTimeMillis() + days * DAY), title);
        event.setCategoryId(category);
        events.add(event);
        return event;
    }

    private static RecyclerView list(MainActivity activity, int pageId) {
        return activity.findViewById(pageId).findViewById(R.id.listView);
    }

    /** Every row on screen shows the event of its own position: the top card only in row 0. */
    private static void assertRowsShowTheirEvents(RecyclerView list) {
        assertRowsShowTheirEvents(list, ((CalendarFullEventAdapter) list.getAdapter()).getDatas());
    }

    private static void assertRowsShowTheirEvents(RecyclerView list, List<CalendarEvent> data) {
        // More than two rows must be attached, so the check reaches rows past the top card.
        assertTrue(list.getChildCount() > 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int position = list.getChildAdapterPosition(row);
            boolean top = row.findViewById(R.id.top_event).getVisibility() == View.VISIBLE;
            // Only position 0 may show the top card; a reused row that still shows it fails with
            // its position in the message.
            assertEquals("row " + position, position == 0, top);
            if (position > 0) {
                // Each title is compared with CalendarEventUiUtils.getEventName of the event at
                // that adapter position.
                assertEquals(CalendarEventUiUtils.getEventName(data.get(position)), text(row, R.id.item_title));
            }
        }
    }

    private static void scrollDownAndBack(RecyclerView list) {
        // Six steps of 300 px go 1800 px down and then 700 px back, ending 1100 px below the
        // start, so rows leave the screen and their views are reused for other positions.
        for (int i = 0; i < 6; i++) {
            list.scrollBy(0, 300);
            idle(100);
        }
        list.scrollBy(0, -700);
        // one tick of the counters
        idle(1000);
    }

    @Test
    public void homeListShowsEachRowsOwnEventInBothStyles() {
        for (int i = 1; i <= 12; i++) {
            addEvent("事件" + i, i, null);
        }
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_page_view_id).getVisibility());
        RecyclerView full = list(activity, R.id.home_page_view_id);
        // The twelve added events plus the three a fresh start holds give 15.
        assertEquals(15, full.getAdapter().getItemCount());
        scrollDownAndBack(full);
        assertRowsShowTheirEvents(full);
        // The row layout's white 20sp count, not the 30sp the animator's children start with.
        ViewGroup count = full.getChildAt(1).findViewById(R.id.item_duration);
        float sp = activity.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(20 * sp, ((TextView) count.getChildAt(0)).getTextSize(), 1);

        SettingModel model = settings.getSettingModel();
        // Style 1 switches to the simple page; the idle lets the saved setting reach the screen,
        // which hides the full page as INVISIBLE rather than GONE.
        model.setHomePageStyle(1);
        settings.save(model);
        idle(1000);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.home_page_view_id).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_simple_page_view_id).getVisibility());
        RecyclerView simple = list(activity, R.id.home_simple_page_view_id);
        scrollDownAndBack(simple);
        assertRowsShowTheirEvents(simple);
    }

    @Test
    public void sortListShowsEachRowsOwnEventWhenScrolled() {
        for (int i = 1; i <= 12; i++) {
            addEvent("事件" + i, i, null);
        }
        // SortView is hosted in a plain Activity, so its list is tested apart from MainActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SortView sort = new SortView(host);
        host.setContentView(sort);
        RecyclerView list = sort.findViewById(R.id.listView);
        scrollDownAndBack(list);
        assertRowsShowTheirEvents(list, ((SortView.SortViewAdapter) list.getAdapter()).getDatas());
    }

    @Test
    public void pickingACategoryShowsOnlyItsEventsAndIsSaved() {
        addEvent("周报", 3, "工作");
        List<String> names = CommonLib.shareInstance().getCategoryManager().getDatas();
        // Fifteen more categories make the dialog's list long enough to scroll by 600 px.
        for (int i = 1; i <= 15; i++) {
            CommonLib.shareInstance().getCategoryManager().add("分类" + i);
        }
        MainActivity activity = start();
        View page = activity.findViewById(R.id.home_page_view_id);
        // Tapping content_item opens the category dialog tagged "selectCategory".
        click(page, R.id.content_item);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("selectCategory");
        RecyclerView categories = dialog.getDialog().findViewById(R.id.list_id);
        // rows stay right when the list scrolls
        categories.scrollBy(0, 600);
        idle(100);
        for (int i = 0; i < categories.getChildCount(); i++) {
            View row = categories.getChildAt(i);
            assertEquals(names.get(categories.getChildAdapterPosition(row)), text(row, R.id.tx_name));
        }
        // Scrolling back brings "工作" on screen again, since rowWithText only searches attached
        // rows.
        categories.scrollBy(0, -600);
        idle(100);
        rowWithText(categories, R.id.tx_name, "工作").performClick();
        idle(1000);

        // The pick is saved in the settings and filters the full list to "周报", the only event in
        // that category.
        assertEquals("工作", settings.getSettingModel().getCategory());
        List<CalendarEvent> shown = ((CalendarFullEventAdapter) list(activity, R.id.home_page_view_id).getAdapter()).getDatas();
        assertEquals(1, shown.size());
        assertEquals("周报", shown.get(0).getTitle());
    }

    @Test
    public void eventCategoryDialogListsTheStoredCategories() {
        MainActivity activity = start();
        EventCategoryDialog.create("工作").show(activity.getSupportFragmentManager(), "categories");
        idle(1000);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("categories");
        RecyclerView categories = dialog.getDialog().findViewById(R.id.list_id);
        List<String> names = CommonLib.shareInstance().getCategoryManager().getDatas();
        // All stored categories are counted, but only the attached rows are checked by their text.
        assertEquals(names.size(), categories.getAdapter().getItemCount());
        for (int i = 0; i < categories.getChildCount(); i++) {
            View row = categories.getChildAt(i);
            assertEquals(names.get(categories.getChildAdapterPosition(row)), text(row, R.id.tx_name));
        }
    }

    @Test
    public void addingAndDeletingACategoryDeletesItsEvents() throws Exception {
        CalendarEvent report = addEvent("周报", 3, "工作");
        MainActivity activity = start();
        click(activity.findViewById(R.id.home_page_view_id), R.id.content_item);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("selectCategory");
        // The dialog's right_icon opens the input dialog for a new category, and confirm_id adds
        // the typed name.
        click(dialog.getDialog().getWindow().getDecorView(), R.id.right_icon);
        DialogFragment input = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ConfirmCategoryDialogFragment");
        ((EditText) input.getDialog().findViewById(R.id.edit_text_id)).setText("旅行");
        click(input.getDialog().getWindow().getDecorView(), R.id.confirm_id);
        assertTrue(CommonLib.shareInstance().getCategoryManager().getDatas().contains("旅行"));

        RecyclerView categories = dialog.getDialog().findViewById(R.id.list_id);
        // Deleting the category removes its event too: the three events of a fresh start remain.
        swipeAction(categories, rowWithText(categories, R.id.tx_name, "工作"), "删除");
        assertFalse(CommonLib.shareInstance().getCategoryManager().getDatas().contains("工作"));
        assertFalse(events.hasEvent(report));
        assertEquals(3, events.getAllEvents().size());
    }

    @Test
    public void swipeActionsPinEditAndDelete() throws Exception {
        MainActivity activity = start();
        RecyclerView full = list(activity, R.id.home_page_view_id);
        // "置顶" pins the row's event as the top event, and "删除" deletes one of the three starting
        // events, leaving two.
        swipeAction(full, rowWithText(full, R.id.item_title, "除夕倒计时"), "置顶");
        assertEquals("除夕倒计时", events.getTopEvent().getTitle());
        swipeAction(full, rowWithText(full, R.id.item_title, "左滑置顶"), "删除");
        assertEquals(2, events.getAllEvents().size());
        // still the top card after a restart
        EventScreens.freshProcess();
        events = CommonLib.shareInstance().getEventsManager();
        assertEquals("除夕倒计时", events.getTopEvent().getTitle());

        activity = start();
        full = list(activity, R.id.home_page_view_id);
        // The event at index 1 of the stored order is edited, so the check is not satisfied by the
        // first event by chance.
        CalendarEvent second = events.getAllEvents().get(1);
        swipeAction(full, rowWithText(full, R.id.item_title, second.getTitle()), "编辑");
        assertTrue(current(activity) instanceof CalendarUpdateEventFragment);
        // The edit screen receives the event id under BUNDLE_NAME_EVENT_ID.
        assertEquals(second.getEventId(), current(activity).getArguments().getInt(Constants.BoundleParam.BUNDLE_NAME_EVENT_ID));
    }

    @Test
    public void theRebuiltListHasOneSwipeActionAndATapBeforeItsLayoutOnlyCloses() throws Exception {
        MainActivity activity = start();
        RecyclerView full = list(activity, R.id.home_page_view_id);
        // built by the view, then again by the fragment
        int swipeActions = 0;
        // Only QMUIRVItemSwipeAction decorations are counted; exactly one means the second setup
        // did not add a second handler.
        for (int i = 0; i < full.getItemDecorationCount(); i++) {
            if (full.getItemDecorationAt(i) instanceof QMUIRVItemSwipeAction) swipeActions++;
        }
        assertEquals(1, swipeActions);
        // an event is added while the row is open; 删除 is tapped before the list is laid out again
        swipeAction(full, rowWithText(full, R.id.item_title, "左滑置顶"), "删除", () -> addEvent("周报", 3, null));
        assertEquals(4, events.getAllEvents().size());
    }

    @Test
    public void dragSortSavesTheOrderAndKeepsTheOtherCategories() throws Exception {
        addEvent("周报", 3, "工作");
        addEvent("月报", 5, "工作");
        // The "工作" category is saved before start, so the home page opens on its two events only.
        SettingModel model = settings.getSettingModel();
        model.setCategory("工作");
        settings.save(model);
        MainActivity activity = start();
        // Settings, 排序, 自定义
        click(activity.findViewById(R.id.home_page_view_id), R.id.left_item);
        click(current(activity).getView(), R.id.sort_id);
        DialogFragment sort = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SortActionDialog");
        ListView options = sort.getDialog().findViewById(R.id.list_id);
        // Option position 1 sets sort type 1, and the page's content_item then reads "排序".
        options.performItemClick(options.getChildAt(1), 1, 1);
        idle(1000);
        assertEquals(1, settings.getSettingModel().getSortType());
        View page = current(activity).getView().findViewById(R.id.home_page_view_id);
        assertEquals("排序", text(page, R.id.content_item));
        RecyclerView list = page.findViewById(R.id.listView);
        // The order the test expects before any drag; each drag of the top row below the next
        // swaps the two.
        assertEquals("[月报, 周报]", titles(events.getAllEvents()));
        dragTopRowBelowTheNext(list);
        assertEquals("[周报, 月报]", titles(events.getAllEvents()));
        // saved, and the events of the other categories are still there
        String saved = ApplicationProvider.getApplicationContext()
                .getSharedPreferences("CountDown", Context.MODE_PRIVATE).getString("EVENT_LIST", "");
        assertTrue(saved.indexOf("周报") < saved.indexOf("月报"));
        for (String other : new String[]{"高考倒计时", "除夕倒计时", "左滑置顶"}) {
            assertTrue(other, saved.contains(other));
        }
        // a second drag on the same screen
        dragTopRowBelowTheNext(list);
        // A second drag on the same screen swaps them back, so dragging still works after the
        // first save.
        assertEquals("[月报, 周报]", titles(events.getAllEvents()));
    }

    private static void dragTopRowBelowTheNext(RecyclerView list) {
        View row0 = list.getChildAt(0);
        // dy is the gap between the two rows' bottoms plus 20 px. With 200 px rows at 0 and 200,
        // dy is 400 − 200 + 20 = 220, moving the row's centre from 100 to 320, inside row 1's old
        // span.
        HomeScreens.drag(list, row0, list.getChildAt(1).getBottom() - row0.getBottom() + 20);
    }

    private static String titles(List<CalendarEvent> list) {
        List<String> titles = new ArrayList<>();
        for (CalendarEvent event : list) {
            titles.add(event.getTitle());
        }
        return titles.toString();
    }

    @Test
    public void recordingRunsForTheChosenSecondsThenReleasesAndReportsTheFile() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // A mounted external storage with registered space lets the recording find room for its
        // file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // The capture intent's component must resolve to an activity, so a ResolveInfo naming it
        // is registered with the package manager.
        Intent capture = ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        ResolveInfo consentScreen = new ResolveInfo();
        consentScreen.activityInfo = new ActivityInfo();
        consentScreen.activityInfo.packageName = capture.getComponent().getPackageName();
        consentScreen.activityInfo.name = capture.getComponent().getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(capture, consentScreen);
        // A device does not hold an app that targets SDK 29 to the capture callback of SDK 34.
        Field requiresCallback = MediaProjection.class.getDeclaredField("MEDIA_PROJECTION_REQUIRES_CALLBACK");
        requiresCallback.setAccessible(true);
        // AppCompatCallbacks.install takes the disabled change ids first, so this process runs
        // with that change turned off.
        Class.forName("android.app.AppCompatCallbacks").getMethod("install", long[].class, long[].class)
                .invoke(null, new long[]{requiresCallback.getLong(null)}, new long[0]);
        MainActivity activity = start();

        // left_item_record opens the "initRecord" dialog; picking "15" and saving sets a
        // fifteen-second recording.
        click(activity.findViewById(R.id.home_page_view_id), R.id.left_item_record);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("initRecord");
        RecyclerView durations = dialog.getDialog().findViewById(R.id.listView);
        rowWithText(durations, R.id.duration_name_id, "15").performClick();
        idle(1000);
        click(dialog.getDialog().getWindow().getDecorView(), R.id.btn_save);

        // The service is built here and registered as the target of the app's bind, so the bind
        // connects to this instance.
        RecordService service = Robolectric.buildService(RecordService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecordService.class), service.onBind(null));
        // The start of recording asks for permissions, which must include RECORD_AUDIO; all asked
        // permissions are granted.
        assertTrue(HomeScreens.answerPermissions(activity).contains(Manifest.permission.RECORD_AUDIO));
        idle(1000);

        // the user allows the capture
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(capture.getComponent(), consent.intent.getComponent());
        List<String> projectionCalls = new ArrayList<>();
        Bundle token = new Bundle();
        // The result hands back the proxy binder from projection() under the platform's projection
        // extra key.
        token.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection(projectionCalls));
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent().putExtras(token));
        idle(100);
        // the bind came first; then the start in the foreground with the consent
        Intent start = shadowOf(app).getNextStartedService();
        // Started services are drained until the one carrying "code", since the bind and other
        // starts are recorded first.
        while (!start.hasExtra("code")) {
            start = shadowOf(app).getNextStartedService();
        }
        assertEquals(RecordService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records a started service, so onStartCommand is called by hand with
        // that intent.
        service.onStartCommand(start, 0, 1);
        SharedPreferences sp = app.getSharedPreferences("CountDown", Context.MODE_PRIVATE);
        assertTrue(sp.getBoolean("RECORDSREEN", false));

        // After 14 s of a 15 s recording the flag is still set; by 15.5 s it is cleared, the toast
        // is shown and the projection has received stop.
        idle(14000);
        assertTrue(sp.getBoolean("RECORDSREEN", false));
        idle(1500);
        assertFalse(sp.getBoolean("RECORDSREEN", false));
        assertEquals("录屏成功，请到相册或者文件管理查看", ShadowToast.getTextOfLatestToast());
        assertTrue(projectionCalls.toString(), projectionCalls.contains("stop"));
        // The last broadcast asks the media scanner for a file under "录屏视频" whose name is 14
        // digits followed by .mp4.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(scan.getData().getPath(), scan.getData().getPath().matches(".*/录屏视频/\\d{14}\\.mp4"));
    }

    @Test
    public void recordingWithoutStorageNeverStarts() {
        // None of the storage setup of the test above is done here.
        RecordService service = Robolectric.buildService(RecordService.class).create().get();
        List<String> calls = new ArrayList<>();
        service.addRecordListener(new RecordListener() {
            @Override
            public void onStartRecord() {
                calls.add("start");
            }

            @Override
            public void onStopRecord(String saveFile) {
                calls.add("stop");
            }
        });
        service.startRecord(false, 0.5);
        idle(2000);
        assertEquals("无存储环境", ShadowToast.getTextOfLatestToast());
        assertFalse(service.ismIsRunning());
        // The listener must hear neither a start nor a stop.
        assertEquals(List.of(), calls);
    }

    /** The token the system's consent screen hands back, standing for the screen capture session. */
    private static IBinder projection(List<String> calls) throws Exception {
        // IMediaProjection is a hidden platform interface, so it is loaded by name.
        Class<?> type = Class.forName("android.media.projection.IMediaProjection");
        Binder binder = new Binder() {
            Object impl;

            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // The proxy is made once and kept. Each call's method name is recorded, and
                // asBinder returns this Binder, because this inside the lambda refers to the
                // anonymous Binder. Other methods return false, 0 or null according to their
                // return type.
                if (impl == null) {
                    impl = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                        calls.add(method.getName());
                        Class<?> r = method.getReturnType();
                        return method.getName().equals("asBinder") ? this : r == boolean.class ? false : r == int.class ? 0 : null;
                    });
                }
                return (IInterface) impl;
            }
        };
        return binder;
    }

    /**
     * Drives the app from its launcher activity to the home screen, and touches rows the way a finger
     * does.
     */
    static class HomeScreens {

        /**
         * The permission requests made during start are answered, so no request is left pending
         * when a test begins.
         */
        static MainActivity start() {
            MainActivity activity = EventScreens.start().activity;
            // the permissions the start asks for
            answerPermissions(activity);
            return activity;
        }

        /** The user allows what the activity asked for; returns the permissions asked. */
        static List<String> answerPermissions(MainActivity activity) {
            List<String> asked = new ArrayList<>();
            ShadowActivity.IntentForResult request;
            // Every pending activity-for-result is taken. Those without permission names are
            // dropped unanswered.
            while ((request = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                if (names != null) {
                    asked.addAll(Arrays.asList(names));
                    shadowOf(activity.getApplication()).grantPermissions(names);
                    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
                }
            }
            idle(100);
            return asked;
        }

        static void idle(long ms) {
            // Milliseconds here, unlike EventScreens.idle, which takes seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        }

        static void click(View root, int id) {
            root.findViewById(id).performClick();
            idle(1000);
        }

        static String text(View root, int id) {
            return ((TextView) root.findViewById(id)).getText().toString();
        }

        static View rowWithText(RecyclerView list, int id, String text) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView tv = row.findViewById(id);
                // Matches a visible text by prefix among attached rows only, and fails the test if
                // none matches.
                if (tv != null && tv.getVisibility() == View.VISIBLE && tv.getText().toString().startsWith(text)) {
                    return row;
                }
            }
            throw new AssertionError("no row " + text);
        }

        static void touch(View view, int action, float x, float y, long downTime) {
            // Passing the same downTime to every event ties them into one gesture; metaState is 0.
            MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }

        /** Long-presses the row, drags it by dy and lets go. */
        static void drag(RecyclerView list, View row, float dy) {
            // The point is the row's centre in the list's coordinates, since getTop is relative to
            // the list.
            float x = row.getWidth() / 2f;
            float y = row.getTop() + row.getHeight() / 2f;
            long down = SystemClock.uptimeMillis();
            touch(list, MotionEvent.ACTION_DOWN, x, y, down);
            // Holding for 1000 ms before moving lets the press become a long press, which starts
            // the drag.
            idle(1000);
            for (int i = 1; i <= 10; i++) {
                // Ten moves of dy/10 each, 50 ms apart, carry the row to its full offset.
                touch(list, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, down);
                idle(50);
            }
            touch(list, MotionEvent.ACTION_UP, x, y + dy, down);
            idle(1000);
        }

        /** Swipes the row to the left far enough to open its actions, then taps the action labelled text. */
        static void swipeAction(RecyclerView list, View row, String text) throws Exception {
            swipeAction(list, row, text, null);
        }

        /** As above; beforeTap, if not null, runs just before the tap, with no frame in between. */
        static void swipeAction(RecyclerView list, View row, String text, Runnable beforeTap) throws Exception {
            float y = row.getTop() + row.getHeight() / 2f;
            long down = SystemClock.uptimeMillis();
            // The swipe starts 10 px inside the right edge. Each of ten moves goes width/20
            // further left, 16 ms apart, ending half a row width left. For a 1080 px row that is
            // 54 px per step and 540 px in all.
            touch(list, MotionEvent.ACTION_DOWN, row.getRight() - 10, y, down);
            for (int i = 1; i <= 10; i++) {
                idle(16);
                touch(list, MotionEvent.ACTION_MOVE, row.getRight() - 10 - i * row.getWidth() / 20f, y, down);
            }
            touch(list, MotionEvent.ACTION_UP, row.getRight() - 10 - row.getWidth() / 2f, y, down);
            idle(1000);
            // The actions get their place when the list is drawn.
            list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
            // QMUI keeps the action wrappers in mSwipeActions. Their left, top, width and height
            // fields hold the drawn bounds, and the tap goes to their centre.
            Field actions = QMUISwipeViewHolder.class.getDeclaredField("mSwipeActions");
            actions.setAccessible(true);
            for (Object wrapper : (List<?>) actions.get(list.getChildViewHolder(row))) {
                if (((QMUISwipeAction) field(wrapper, "action")).getText().equals(text)) {
                    float x = (float) field(wrapper, "left") + (float) field(wrapper, "width") / 2;
                    float ay = (float) field(wrapper, "top") + (float) field(wrapper, "height") / 2;
                    // The positions are read first, so a list change made by beforeTap cannot move
                    // the tap point.
                    if (beforeTap != null) beforeTap.run();
                    long tap = SystemClock.uptimeMillis();
                    touch(list, MotionEvent.ACTION_DOWN, x, ay, tap);
                    // A down and an up at the same point and time make a tap rather than a swipe.
                    touch(list, MotionEvent.ACTION_UP, x, ay, tap);
                    idle(1000);
                    return;
                }
            }
            throw new AssertionError("no action " + text);
        }

        private static Object field(Object o, String name) throws Exception {
            // Only fields declared on the object's own class are found, not inherited ones.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        }
    }
}
