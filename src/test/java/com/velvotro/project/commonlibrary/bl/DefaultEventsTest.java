/*
 * Checks the events a first start creates and that a later start reuses them. The before step
 * clears the "CountDown" preferences and only then calls EventScreens.freshProcess, so
 * CommonLib.init sees an empty store and seeds the three defaults. The first test checks their
 * order, the single top flag and each target date; the second restarts the process and compares
 * the loaded list and the raw stored string with the first start's.
 */
package com.velvotro.project.commonlibrary.bl;

import android.content.SharedPreferences;

import androidx.test.core.app.ApplicationProvider;

import com.velvotro.project.calendar.fragment.EventScreens;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.def.IEventsManager;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.util.DateUtils;
import com.velvotro.project.commonlibrary.util.LunarCalendar1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The events a fresh install starts with, created by CommonLib.init as the application does.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultEventsTest {
    private SharedPreferences prefs;

    @Before
    public void freshInstall() throws Exception {
        prefs = ApplicationProvider.getApplicationContext().getSharedPreferences("CountDown", 0);
        // commit() writes synchronously, so the cleared file is in place before freshProcess runs
        // CommonLib.init, which decides on the stored contents whether this is a first start.
        prefs.edit().clear().commit();
        EventScreens.freshProcess(); // its CommonLib.init is the first start
    }

    /**
     * Maps events to their titles so the default list can be compared as one ordered list of
     * strings.
     */
    private static List<String> titles(List<CalendarEvent> events) {
        List<String> titles = new ArrayList<>();
        for (CalendarEvent e : events) {
            titles.add(e.getTitle());
        }
        return titles;
    }

    @Test
    public void freshInstallCreatesTheThreeDefaultEvents() {
        IEventsManager em = CommonLib.getInstance().getEventsManager();

        List<CalendarEvent> events = em.getAllEvents();
        // The order is part of the check: the top event comes first and getTopEvent must return
        // the same one.
        assertEquals(Arrays.asList("高考倒计时", "除夕倒计时", "左滑置顶"), titles(events));
        assertEquals("高考倒计时", em.getTopEvent().getTitle());
        assertTrue(events.get(0).isTop());
        assertFalse(events.get(1).isTop() || events.get(2).isTop());

        // 高考: every year on June 7, 00:00; the next one is ahead.
        Calendar exam = Calendar.getInstance();
        // getTargetDate gives the event's next occurrence rather than its stored date, which is
        // why the year is not checked, only month, day, hour and that the date lies ahead.
        exam.setTime(DateUtils.getTargetDate(events.get(0)));
        assertEquals(Calendar.JUNE, exam.get(Calendar.MONTH));
        assertEquals(7, exam.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, exam.get(Calendar.HOUR_OF_DAY));
        assertTrue(exam.getTime().after(DateUtils.now()));

        // 除夕: a lunar event on the next eve of the lunar new year.
        CalendarEvent eve = events.get(1);
        assertTrue(eve.isLunar());
        assertTrue(eve.getTargetDate().after(DateUtils.today()));
        // solarToLunar returns year, month, day and a leap flag; the day after the eve must be
        // lunar month 1, day 1. This holds whether the twelfth month has 29 or 30 days.
        int[] dayAfter = LunarCalendar1.solarToLunar(DateUtils.NDaysLater(eve.getTargetDate(), 1));
        assertEquals(1, dayAfter[1]);
        assertEquals(1, dayAfter[2]);

        // 左滑置顶: counts the seconds since today's midnight.
        assertEquals(DateUtils.today(), events.get(2).getTargetDate());
        assertEquals(2, events.get(2).getUnit());
    }

    @Test
    public void secondStartLoadsTheStoredEventsWithoutCreatingThemAgain() throws Exception {
        // Read right after the first start; an identical string after the restart shows the second
        // start wrote nothing new, for example no regenerated ids.
        String stored = prefs.getString("EVENT_LIST", "");
        List<CalendarEvent> first = CommonLib.getInstance().getEventsManager().getAllEvents();

        EventScreens.freshProcess();
        List<CalendarEvent> second = CommonLib.getInstance().getEventsManager().getAllEvents();

        // List equality compares element by element in order, using CalendarEvent's own equals.
        assertEquals(first, second);
        assertTrue(second.get(0).isTop());
        assertEquals(stored, prefs.getString("EVENT_LIST", ""));
    }
}
