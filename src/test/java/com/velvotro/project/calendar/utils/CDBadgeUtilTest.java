/*
 * Tests the launcher badge that counts the days until the top event. CDBadgeUtil.checkBadge and
 * pausing MainActivity send a BADGE_COUNT_UPDATE broadcast, and the tests read those broadcasts
 * back from the shadow application. A top event due today, or no event at all, clears the badge
 * with a count of 0. Turning the red-point setting off sends nothing.
 */
package com.velvotro.project.calendar.utils;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.velvotro.project.calendar.MainActivity;
import com.velvotro.project.calendar.fragment.EventScreens;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.def.IEventsManager;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.model.SettingModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CDBadgeUtilTest {
    private Application app;
    private IEventsManager events;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        EventScreens.freshProcess();
        events = CommonLib.shareInstance().getEventsManager();
    }

    private void addTopEvent(int daysAhead) {
        // 86400000 ms is one day, so daysAhead 10 puts the event 864,000,000 ms from now; the long
        // literal makes the product a long, so it cannot overflow int.
        CalendarEvent event = events.createEvent(new Date(System.currentTimeMillis() + daysAhead * 86400000L), "考试");
        event.setTop(true);
        events.add(event);
    }

    /**
     * Keeps only the badge-update broadcasts, in the order they were sent, out of everything the
     * application broadcast.
     */
    private List<Intent> badgeBroadcasts() {
        List<Intent> list = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) list.add(intent);
        }
        return list;
    }

    private int lastBadgeCount() {
        List<Intent> list = badgeBroadcasts();
        // Throws if no badge broadcast was sent, so every caller also proves that one exists; -1
        // marks a missing extra.
        return list.get(list.size() - 1).getIntExtra("badge_count", -1);
    }

    @Test
    public void leavingMainActivityBadgesTheDaysToTheTopEvent() {
        addTopEvent(10);
        // Pausing the activity is what is expected to push the badge.
        Robolectric.buildActivity(MainActivity.class).setup().pause();

        // The newest badge broadcast is the one checked, and it must name this package and
        // MainActivity as the badged component.
        Intent badge = badgeBroadcasts().get(badgeBroadcasts().size() - 1);
        assertEquals(10, badge.getIntExtra("badge_count", -1));
        assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }

    @Test
    public void badgeIsRemovedWhenTheTopEventIsToday() {
        addTopEvent(0);
        // checkBadge returns false here, yet it must still send a count of 0 to clear the badge.
        assertFalse(CDBadgeUtil.checkBadge(app));
        assertEquals(0, lastBadgeCount());
    }

    @Test
    public void badgeIsRemovedWhenThereIsNoEvent() {
        // Iterates over a copy because delete changes the manager's own list.
        for (CalendarEvent event : new ArrayList<>(events.getAllEvents())) events.delete(event);
        assertFalse(CDBadgeUtil.checkBadge(app));
        assertEquals(0, lastBadgeCount());
    }

    @Test
    public void badgeIsLeftAloneWhenRedPointIsOff() {
        SettingModel model = CommonLib.shareInstance().getSettingManager().getSettingModel();
        model.setRedPointMention(false);
        CommonLib.shareInstance().getSettingManager().save(model);
        addTopEvent(10);
        assertFalse(CDBadgeUtil.checkBadge(app));
        // With red-point off, checkBadge sends no badge broadcast at all, not even one that clears
        // the badge.
        assertTrue(badgeBroadcasts().isEmpty());
    }
}
