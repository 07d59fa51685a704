/*
 * Tests rules the event store keeps under the add and edit screens. Each test starts a fresh
 * process and works on its EventsManager: id allocation through createEvent, that at most one
 * event stays top across a restart, the auto sort comparator under shuffled input with ties, the
 * one-minute alarm a save arms and its path to a placed widget's onUpdate, and the day count of a
 * target tomorrow under every whole-hour time zone.
 */
package com.velvotro.project.commonlibrary.bl;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;

import androidx.test.core.app.ApplicationProvider;

import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.fragment.EventScreens;
import com.velvotro.project.calendar.widget.EventAppWidget_4_1;
import com.velvotro.project.calendar.widget.WidgetTestSupport;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.model.SettingModel;
import com.velvotro.project.commonlibrary.util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the event store under the add/edit screens: ids, the single top event, auto sort,
 * the widgets' minute update and the day count.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsRulesTest {
    private EventsManager em;

    @Before
    public void setUp() throws Exception {
        EventScreens.freshProcess();
        // The store is cast to the concrete EventsManager; sortList and pinTop are called on that
        // type.
        em = (EventsManager) EventScreens.events();
    }

    @Test
    public void newIdsAreAboveEveryStoredIdAndNeverRepeat() {
        int max = 0;
        for (CalendarEvent e : em.getAllEvents()) {
            max = Math.max(max, e.getEventId());
        }
        CalendarEvent first = em.createEvent(new Date(), "");
        // Neither event is added, so createEvent itself must advance the id; distinct ids cannot
        // come from saving.
        CalendarEvent second = em.createEvent(new Date(), "");   // the first was never added
        assertTrue(first.getEventId() > max);
        assertNotEquals(first.getEventId(), second.getEventId());
    }

    @Test
    public void pinningANewEventLeavesOnlyItOnTopAlsoAfterRestart() throws Exception {
        // Three days ahead keeps the new event in the future; setTop before add makes it the
        // pinned one.
        CalendarEvent pinned = em.createEvent(DateUtils.NDaysLater(new Date(), 3), "新置顶");
        pinned.setTop(true);
        em.add(pinned);

        // A restart reloads from storage, so the single-top rule must already hold in what was
        // saved, not only in memory.
        EventScreens.freshProcess();
        int tops = 0;
        for (CalendarEvent e : EventScreens.events().getAllEvents()) {
            tops += e.isTop() ? 1 : 0;
        }
        assertEquals(1, tops);
        assertEquals("新置顶", EventScreens.events().getTopEvent().getTitle());
    }

    @Test
    public void autoSortPutsTopThenComingNearestFirstThenPastLatestFirst() {
        SettingModel settings = CommonLib.shareInstance().getSettingManager().getSettingModel();
        // Sort type 0 is the auto sort whose order the loop checks.
        settings.setSortType(0);
        long now = System.currentTimeMillis();
        // Many equal targets and two tops: the comparator must stay consistent (no sort crash).
        for (int seed = 0; seed < 30; seed++) {
            List<CalendarEvent> list = new ArrayList<>();
            for (int i = 0; i < 100; i++) {
                CalendarEvent e = new CalendarEvent();
                e.setEventId(i);
                // i % 12 - 6 runs from -6 to 5 days, plus one hour, giving 12 distinct targets,
                // each shared by 8 or 9 of the 100 events. Offsets -6 to -1 days are past; 0 to 5
                // days are ahead, the nearest now plus one hour. Ids 0 and 1 are the two tops,
                // both in the past.
                e.setTargetTime(now + (i % 12 - 6) * 86_400_000L + 3_600_000);
                e.setTop(i < 2);
                list.add(e);
            }
            // Thirty seeded shuffles give thirty input orders; a comparator that breaks its
            // contract can make the sort throw on some of them.
            Collections.shuffle(list, new Random(seed));

            List<CalendarEvent> sorted = em.sortList(list);
            assertTrue(sorted.get(0).isTop() && sorted.get(1).isTop());
            // Starting at 3 compares from the pair (2, 3), so pairs involving the two tops, which
            // may lie anywhere in time, are skipped.
            for (int i = 3; i < sorted.size(); i++) {
                long a = sorted.get(i - 1).getTargetTime();
                long b = sorted.get(i).getTargetTime();
                // Every target is a whole number of days plus one hour from now, so none equals
                // now and strict comparisons suffice.
                assertFalse(a < now && b > now);           // nothing coming after a past one
                assertFalse(a > now && b > now && a > b);  // coming: nearest first
                assertFalse(a < now && b < now && a < b);  // past: latest first
            }
        }
    }

    @Test
    public void everySaveArmsAMinuteUpdateThatReachesThePlacedWidget() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Places a 4_1 widget in the shadow manager, so an update broadcast has a widget id to
        // reach.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(EventAppWidget_4_1.class, R.layout.event_widget_4_1);
        try {
            em.pinTop(em.getAllEvents().get(1));   // any change saves the list and arms the alarm
            // Clears logs after the save, so an onUpdate entry found below can only come from
            // firing the alarm.
            ShadowLog.clear();
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
                // Only the repeating alarm with a one-minute interval is fired; other scheduled
                // alarms are left alone.
                if (alarm.interval == 60_000) {
                    alarm.operation.send();
                }
            }
            EventScreens.idle(1);
            boolean updated = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TagPolar1")) {
                // The message must match exactly, including the two trailing spaces.
                updated |= item.msg.equals("EventAppWidget_4_1 onUpdate  ");
            }
            assertTrue(updated);
        } finally {
            // Runs even when the assertion fails, stopping the providers' timer threads.
            WidgetTestSupport.stopTimers(app);
        }
    }

    @Test
    public void tomorrowIsOneDayAwayInEveryTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        try {
            for (int hours = -11; hours <= 12; hours++) {
                // Builds ids from "GMT-11" to "GMT+12"; zero gives "GMT+0". The default zone
                // changes what tomorrow() and the day count see as local midnight.
                TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (hours < 0 ? "" : "+") + hours));
                // 30 minutes after the start and 30 minutes before the end of tomorrow: both times
                // are inside tomorrow's local day, so both must count as exactly 1 day.
                for (int minutes : new int[]{30, 23 * 60 + 30}) {   // early and late tomorrow
                    CalendarEvent e = new CalendarEvent();
                    e.setTargetTime(DateUtils.tomorrow().getTime() + minutes * 60_000L);
                    assertEquals("GMT" + hours + " +" + minutes, 1, e.getDayDuration());
                }
            }
        } finally {
            // Restores the JVM's default zone so later tests in the same run keep their own.
            TimeZone.setDefault(zone);
        }
    }
}
