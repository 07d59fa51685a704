/*
 * Drives the settings screen through MainActivity's real navigation graph under Robolectric,
 * tapping each row and checking what it stores, starts, broadcasts or shows. setUp calls
 * EventScreens.freshProcess before the activity is built, then navigates from home to settings, so
 * every test starts on a laid-out SettingsFragment. Taps go through helpers that idle 600 ms
 * afterwards, so the screen's double-tap guard never swallows the next tap. Results are read back
 * from the shared SettingModel, from shown dialogs found by fragment tag, and from Robolectric
 * shadows of the application: started or stopped services, broadcasts, started activities and the
 * clipboard.
 */
package com.velvotro.project.calendar.fragment;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import androidx.test.core.app.ApplicationProvider;

import com.velvotro.project.calendar.MainActivity;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.lockscreen.LockScreenService;
import com.velvotro.project.calendar.utils.Constants;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.model.SettingModel;
import com.velvotro.project.uilibrary.util.CalendarEventUiUtils;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.velvotro.project.calendar.fragment.HomePageFragmentTest.HomeScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private Application app;
    private MainActivity activity;
    private NavController nav;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // Runs before buildActivity, so whatever it prepares is already in place when MainActivity
        // is created.
        EventScreens.freshProcess();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        nav.navigate(R.id.home_page_2_settings);
        // Lets the queued navigation finish, so the settings rows exist before a test looks them
        // up.
        idle(0);
    }

    /** Taps a view, then lets the 500 ms double-tap guard pass. */
    private void tap(View view) {
        view.performClick();
        // 600 ms is 100 ms past the 500 ms guard, so two taps in a row in a test both reach their
        // listeners, as in the lock-screen toggle.
        idle(600);
    }

    private void tapRow(int id) {
        tap(activity.findViewById(id));
    }

    private View dialogView(String tag) {
        // The tag must match the one the screen shows the dialog with; a wrong tag or a dialog not
        // yet created ends in a NullPointerException here.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.getDialog().getWindow().getDecorView();
    }

    private SettingModel settings() {
        return CommonLib.shareInstance().getSettingManager().getSettingModel();
    }

    private String rightLabel(int rowId) {
        // right_text is the label inside a row that shows its current value.
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.right_text)).getText().toString();
    }

    private String clipboardText() {
        ClipboardManager cm = app.getSystemService(ClipboardManager.class);
        // Only the first item of the primary clip is read; if nothing has been copied yet,
        // getPrimaryClip returns null and this throws.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void lockScreenRowTogglesTheSettingAndTheService() {
        tapRow(R.id.lock_screen_id);
        View status = dialogView("lock screen").findViewById(R.id.lock_screen_status_id);
        // The first tap turns the lock screen on and must start LockScreenService; the second tap
        // turns it off and must stop it.
        tap(status);
        assertTrue(settings().isLockScreenOn());
        // getNextStartedService consumes the recorded start, so the checks after the second tap
        // only see later intents.
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        tap(status);
        assertFalse(settings().isLockScreenOn());
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void widgetRowShowsTheWidgetGuide() {
        tapRow(R.id.widget_id);
        tap(dialogView("initWidget").findViewById(R.id.close_id));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("initWidget") == null);
    }

    @Test
    public void partnerRowOpensItsLinkElseLaunchesTheInstalledApp() {
        // With no partner package installed, the row falls back to a VIEW intent for its link.
        tapRow(R.id.open_zmsj);
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().startsWith("https://links.example/j/andjs?device="));

        // Installing the package alone is not enough: the activity and its MAIN/LAUNCHER filter
        // must also be added, so a launcher query for the package resolves to this component on
        // the second tap.
        ComponentName launcher = new ComponentName("com.deepaso.FlipClockMini", "com.deepaso.FlipClockMini.Main");
        PackageInfo info = new PackageInfo();
        info.packageName = launcher.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        tapRow(R.id.open_zmsj);
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void homePageStyleRowSavesSimpleAndShowsIt() {
        tapRow(R.id.home_page_id);
        tap(dialogView("initHomePageStyleDialog").findViewById(R.id.rb_simple));
        // Choosing rb_simple is stored as home page style 1, and the row's right label then shows
        // the simple-style string.
        assertEquals(1, settings().getHomePageStyle());
        assertEquals(app.getString(R.string.home_screen_style_simple), rightLabel(R.id.home_page_id));
    }

    @Test
    public void homeWallpaperRowOpensTheEditorForTheTopEvent() {
        // Read before the tap, because the editor must open with this top event's id as its
        // argument.
        CalendarEvent top = CommonLib.shareInstance().getEventsManager().getTopEvent();
        tapRow(R.id.home_wallpaper_id);
        tap(dialogView("initHomeWallpaperDialog").findViewById(R.id.confirm_id));
        assertEquals(R.id.WallpaperManageFragment, nav.getCurrentDestination().getId());
        assertEquals(top.getEventId(), nav.getCurrentBackStackEntry().getArguments()
                .getInt(Constants.BoundleParam.BUNDLE_NAME_EVENT_ID));
    }

    @Test
    public void redPointRowTurnsTheBadgeOff() {
        tapRow(R.id.red_point_id);
        assertFalse(settings().isRedPointMention());
        // The badge update is taken as the last recorded broadcast; the -1 default tells a missing
        // extra apart from the expected count of 0.
        Intent badge = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(0, badge.getIntExtra("badge_count", -1));
    }

    @Test
    public void pastFutureRowAddsTheSuffixToTitles() {
        CalendarEvent top = CommonLib.shareInstance().getEventsManager().getTopEvent();
        tapRow(R.id.show_more_and_past);
        assertTrue(settings().isDisplayPastOrFuture());
        // Once past/future display is on, the shown name is the stored title with the show_more
        // string appended.
        assertEquals(top.getTitle() + app.getString(R.string.show_more), CalendarEventUiUtils.getEventName(top));
    }

    @Test
    public void guideRowOpensTheNewUserGuide() {
        tapRow(R.id.guide);
        assertEquals(R.id.NewUserGuideDialog, nav.getCurrentDestination().getId());
    }

    @Test
    public void feedbackRowOpensFeedbackWhichCopiesTheNumber() {
        tapRow(R.id.feedback);
        assertEquals(R.id.FeedbackDialog, nav.getCurrentDestination().getId());
        // The feedback screen is a navigation destination, not a tagged fragment, so its dialog is
        // reached through ShadowDialog.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.bottom_id));
        assertEquals("123456789", clipboardText());
    }

    @Test
    public void recommendRowCopiesTheRecommendText() {
        tapRow(R.id.recommendation);
        tap(dialogView("RecommendDialogFragment").findViewById(R.id.btn_copy));
        assertEquals(app.getString(R.string.recommend_text), clipboardText());
        // After the copy, a QMUI tip dialog must be showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof QMUITipDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void protocolRowOpensTheAgreementInABrowser() {
        tapRow(R.id.protocol_info);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.company.example/about/djsagreement.html", intent.getDataString());
    }

    @Test
    public void versionLabelShowsDeviceInfoAfterSixQuickTaps() throws Exception {
        TextView version = activity.findViewById(R.id.version);
        String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The label is a fixed prefix followed by the versionName from the package manager.
        assertEquals("版本：" + name, version.getText().toString());

        // Spaced 300 ms apart, six taps span 1.5 s from first to last and must leave the info
        // hidden; the same six taps with no clock advance between them reveal it. So what counts
        // is how close together the taps fall, not just how many there are.
        for (int i = 0; i < 6; i++) {
            version.performClick();
            idle(300);
        }
        assertEquals(View.GONE, activity.findViewById(R.id.app_info).getVisibility());

        for (int i = 0; i < 6; i++) version.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_info).getVisibility());
    }
}
