/*
 * Converts between solar and lunar dates on top of the LunarCalendar library. solarToLunar reads
 * one day's lunar fields. lunarToSolar finds the month with monthStart, clamps the day with
 * monthLength and adds it. monthStart compares months through order, which packs year, month and
 * leap flag into one increasing number.
 */
package com.velvotro.project.commonlibrary.util;

import com.xhinliang.lunarcalendar.Lunar;
import com.xhinliang.lunarcalendar.LunarCalendar;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Solar <-> lunar conversion for 1900-2100. Solar to lunar is the LunarCalendar library's; lunar to
 * solar finds the lunar month by stepping over solar days with the same library.
 */
public class LunarCalendar1 {

    /**
     * @return {lunarYear, lunarMonth 1..12, lunarDay 1..30, 1 if the month is a leap month else 0}
     * for the local calendar day of date; the time of day is ignored.
     */
    public static int[] solarToLunar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Lunar lunar = lunar(calendar);
        return new int[]{lunar.year, lunar.month, lunar.day, lunar.isLeap ? 1 : 0};
    }

    /**
     * @return {solarYear, solarMonth 1..12, solarDay}. isLeapMonth picks the leap month of that
     * number when the year has one, otherwise the regular month. A day past the end of the month
     * (30 in a 29-day month) gives the month's last day.
     */
    public static int[] lunarToSolar(int lunarYear, int lunarMonth, int lunarDay, boolean isLeapMonth) {
        Calendar start = monthStart(lunarYear, lunarMonth, isLeapMonth);
        if (start == null && isLeapMonth) {
            start = monthStart(lunarYear, lunarMonth, false);
        }
        if (start == null) {
            throw new IllegalArgumentException("no lunar month " + lunarYear + "-" + lunarMonth);
        }
        // Example: lunar day 30 asked of a 29-day month adds min(30, 29) - 1 = 28 days to the
        // first day.
        start.add(Calendar.DAY_OF_MONTH, Math.min(lunarDay, monthLength(start)) - 1);
        // Calendar.MONTH is zero-based, so one is added to give 1..12.
        return new int[]{start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH)};
    }

    public static Lunar lunar(Calendar calendar) {
        // The library takes months 1..12, hence the plus one.
        return LunarCalendar.obtainCalendar(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)).getLunar();
    }

    /**
     * Solar day of the first day of the lunar month, or null when the year has no such month.
     * Lunar new year falls on Jan 21 at the earliest and a month has at least 29 days, so the
     * search starts there and steps 29 days at a time, which never skips a month.
     */
    public static Calendar monthStart(int lunarYear, int lunarMonth, boolean isLeapMonth) {
        Calendar day = new GregorianCalendar(lunarYear, Calendar.JANUARY, 21);
        // Example: for month 8 the guess is 7 * 29 = 203 days after Jan 21, which is Aug 12 in a
        // non-leap year and never later than that month's first day.
        day.add(Calendar.DAY_OF_MONTH, (lunarMonth - 1) * 29);
        Calendar first = new GregorianCalendar(1900, Calendar.FEBRUARY, 1); // the library's first day
        if (day.before(first)) {
            day = first;
        }
        int target = order(lunarYear, lunarMonth, isLeapMonth);
        for (; ; ) {
            Lunar lunar = lunar(day);
            int current = order(lunar.year, lunar.month, lunar.isLeap);
            if (current == target) {
                // Going back lunar.day - 1 days lands on lunar day 1 of this month.
                day.add(Calendar.DAY_OF_MONTH, 1 - lunar.day);
                return day;
            }
            // The search reached a later month without meeting the target, so the year has no such
            // month, such as a leap month it lacks.
            if (current > target) {
                return null;
            }
            // A 29-day step moves at most into the next month, so no month between the guess and
            // the target is skipped.
            day.add(Calendar.DAY_OF_MONTH, 29);
        }
    }

    /**
     * 29 or 30: the lunar day 29 days after the first is day 30 only in a long month.
     */
    public static int monthLength(Calendar monthStart) {
        Calendar day = (Calendar) monthStart.clone();
        day.add(Calendar.DAY_OF_MONTH, 29);
        // In a 29-day month, the day 29 days on is lunar day 1 of the next month.
        return lunar(day).day == 30 ? 30 : 29;
    }

    /**
     * Orders lunar months; a leap month comes right after the regular month of its number.
     */
    private static int order(int year, int month, boolean leap) {
        // Example: in 2023, regular month 2 gives 52602, leap month 2 gives 52603 and regular
        // month 3 gives 52604.
        return (year * 13 + month) * 2 + (leap ? 1 : 0);
    }
}
