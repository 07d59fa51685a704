/*
 * Checks the next date getTargetDate gives for repeating lunar events against the real current
 * date. lunarEvent converts a lunar date to solar, sets it at 09:00 and builds a lunar event with
 * a given repeat, so each test can start from a past lunar date and see where the next occurrence
 * lands.
 */
package com.velvotro.project.commonlibrary.util;

import com.velvotro.project.commonlibrary.model.CalendarEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Next date of repeating lunar events, checked against today's real date.
 */
@RunWith(RobolectricTestRunner.class)
public class LunarRepeatRulesTest {

    private static CalendarEvent lunarEvent(int repeat, int lunarYear, int month, int day) {
        // Always asks for the regular, non-leap month.
        int[] solar = LunarCalendar1.lunarToSolar(lunarYear, month, day, false);
        Calendar c = Calendar.getInstance();
        c.clear();
        // lunarToSolar gives a 1-based month while Calendar months are 0-based, hence the minus
        // one; clear() zeroes seconds and milliseconds.
        c.set(solar[0], solar[1] - 1, solar[2], 9, 0);
        CalendarEvent e = new CalendarEvent();
        e.setLunar(true);
        e.setEventRepeat(repeat);
        e.setTargetTime(c.getTimeInMillis());
        return e;
    }

    @Test
    public void monthlyGoesToTheNextFirstOfALunarMonthWhateverMonthItStartedIn() {
        // Three lunar years back keeps every start date in the past, so getTargetDate must roll
        // each one forward.
        int year = LunarCalendar1.solarToLunar(new Date())[0] - 3;
        for (int month = 1; month <= 12; month++) {
            Date next = DateUtils.getTargetDate(lunarEvent(3, year, month, 1));
            long ahead = next.getTime() - System.currentTimeMillis();
            // A lunar month has 29 or 30 days, so the next first of a month lies ahead by at most
            // about 30 days, within the 31-day bound.
            assertTrue("month " + month + ": " + next, ahead > 0 && ahead <= 31L * DateUtils.ONE_DAY_MILLISECOND);
            assertEquals(1, LunarCalendar1.solarToLunar(next)[2]);
        }
    }

    @Test
    public void yearlyNewYearsEveStaysOnTheEveInA29DayMonth() {
        // Lunar 2023-12-30 (2024-02-09) was the eve; later 12th months may have 29 days.
        Date next = DateUtils.getTargetDate(lunarEvent(4, 2023, 12, 30));
        assertTrue(next.after(new Date()));
        int[] dayAfter = LunarCalendar1.solarToLunar(DateUtils.NDaysLater(next, 1));
        assertEquals(1, dayAfter[1]);
        assertEquals(1, dayAfter[2]);
    }
}
