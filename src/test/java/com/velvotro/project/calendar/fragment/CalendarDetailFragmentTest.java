/*
 * Tests the event detail screen opened from a returning user's home list sorted by time. It covers
 * the pager position and page counter, the display-unit toggle, coming back from the edit screen
 * after an edit that reorders events, and the share dialog's gallery save and share sheet. Helpers
 * from HomePageFragmentTest.HomeScreens start the activity, click views, find rows by text and
 * idle, and EventScreens.current gives the fragment on screen. The events list is read once after
 * start, so indexes refer to the order at that moment.
 */
package com.velvotro.project.calendar.fragment;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.velvotro.project.calendar.MainActivity;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.utils.Constants;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.model.SettingModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

import static com.velvotro.project.calendar.fragment.HomePageFragmentTest.HomeScreens.click;
import static com.velvotro.project.calendar.fragment.EventScreens.current;
import static com.velvotro.project.calendar.fragment.HomePageFragmentTest.HomeScreens.idle;
import static com.velvotro.project.calendar.fragment.HomePageFragmentTest.HomeScreens.rowWithText;
import static com.velvotro.project.calendar.fragment.HomePageFragmentTest.HomeScreens.start;
import static com.velvotro.project.calendar.fragment.HomePageFragmentTest.HomeScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarDetailFragmentTest {
    private Application app;
    private MainActivity activity;
    private List<CalendarEvent> events;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        EventScreens.returningUser();
        // sorted by time, so an edited date can move an event
        SettingModel model = CommonLib.shareInstance().getSettingManager().getSettingModel();
        model.setSortType(0);
        CommonLib.shareInstance().getSettingManager().save(model);
        activity = start();
        events = CommonLib.shareInstance().getEventsManager().getAllEvents();
    }

    /** Taps the home row of the event at index and returns the detail screen it opens. */
    private Fragment openDetail(int index) {
        RecyclerView list = activity.findViewById(R.id.home_page_view_id).findViewById(R.id.listView);
        rowWithText(list, R.id.item_title, events.get(index).getTitle()).performClick();
        idle(1000);
        return current(activity);
    }

    /**
     * Taps the right item of the detail title bar and asserts that it leads to
     * CalendarUpdateEventFragment. It returns the event id passed in that fragment's arguments,
     * which tells which event the detail screen had on show.
     */
    private int editedEventId() {
        click(current(activity).getView().findViewById(R.id.title_id), R.id.right_item);
        Fragment edit = current(activity);
        assertTrue(edit instanceof CalendarUpdateEventFragment);
        return edit.getArguments().getInt(Constants.BoundleParam.BUNDLE_NAME_EVENT_ID);
    }

    @Test
    public void pagerSwipesBetweenEventsAndComesBackToTheOneTheUserWasOn() {
        Fragment detail = openDetail(1);
        View title = detail.getView().findViewById(R.id.title_id);
        ViewPager pager = detail.getView().findViewById(R.id.full_page_viev_id).findViewById(R.id.listView);
        // Index 1 opens on page 1, and the counter is one-based over the three events, giving 2/3.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", text(title, R.id.content_item));

        pager.setCurrentItem(2);
        idle(1000);
        assertEquals("3/3", text(title, R.id.content_item));
        CalendarEvent third = events.get(2);
        int unit = third.getUnit();
        ((CalendarDetailFragment.EventPagerAdapter) pager.getAdapter()).viewList.get(2).getContent().performClick();
        assertEquals(CalendarDetailFragment.getNextDislayUnit(unit), third.getUnit());

        assertEquals(third.getEventId(), editedEventId());
        // saved on the edit screen with a date that moves it up the list
        CalendarEvent edited = third.copy();
        // A target one day from now puts the event at index 1 under time sorting.
        edited.setTargetTime(System.currentTimeMillis() + 24L * 3600 * 1000);
        CommonLib.shareInstance().getEventsManager().update(edited);
        assertEquals(1, CommonLib.shareInstance().getEventsManager().getAllEvents().indexOf(edited));
        // Going back must reuse the same detail fragment and keep the pager on the event the user
        // was on, which now sits at index 1 rather than index 2.
        NavHostFragment.findNavController(current(activity)).navigateUp();
        idle(1000);
        assertSame(detail, current(activity));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", text(title, R.id.content_item));
        // The edit button again opens the same event, so the pager followed the event and not its
        // old index.
        assertEquals(third.getEventId(), editedEventId());
    }

    @Test
    public void shareSavesTheScreenshotToTheGalleryOrHandsItToTheShareSheet() {
        View detail = openDetail(1).getView();
        click(detail, R.id.share_id);
        // The first share asks for storage permission, and HomeScreens answers that request and
        // returns the permissions named in it.
        assertTrue(HomePageFragmentTest.HomeScreens.answerPermissions(activity).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        DialogFragment share = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment");
        click(share.getDialog().getWindow().getDecorView(), R.id.download_id);
        // The last content-resolver insert must go to the external images collection.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(inserts.size() - 1).getUri());

        idle(2000);
        click(detail, R.id.share_id);
        share = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment");
        click(share.getDialog().getWindow().getDecorView(), R.id.more_id);
        // "More" starts a chooser wrapping an ACTION_SEND whose stream uri has the app's
        // FileProvider authority.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.velvotro.project.calendar.FileProvider", image.getAuthority());
    }
}
