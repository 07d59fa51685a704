/*
 * Gives the dates behind the fast-add festival presets. Each solar festival goes through
 * nextSolarDay, which builds this year's date at local 00:00 with midnight and moves to next year
 * once today is past it. Mid-Autumn converts lunar 8-15 to solar with LunarCalendar1, one lunar
 * year at a time, and New Year's Eve comes from EventsManager.
 */
package com.velvotro.project.calendar.utils;

import com.velvotro.project.commonlibrary.bl.EventsManager;
import com.velvotro.project.commonlibrary.util.DateUtils;
import com.velvotro.project.commonlibrary.util.LunarCalendar1;

import java.util.Calendar;
import java.util.Date;

/**
 * Festival presets of the fast-add dialog. DATAS[i] pairs with the i-th factory below; each
 * factory gives the next such day (today included) at 00:00.
 */
public class FastAddCalendarEventUtil {
    public static final String[] DATAS = {"元旦", "劳动节", "国庆节", "除夕", "高考", "圣诞节", "情人节", "中秋节"};

    public static Date createNewYearDay() {
        return nextSolarDay(Calendar.JANUARY, 1);
    }

    public static Date createLaborDay() {
        return nextSolarDay(Calendar.MAY, 1);
    }

    public static Date createNationalDay() {
        return nextSolarDay(Calendar.OCTOBER, 1);
    }

    public static Date createLunarNewYearEve() {
        return EventsManager.createLunarNewYearEve();
    }

    public static Date createGaokao() {
        return nextSolarDay(Calendar.JUNE, 7);
    }

    public static Date createChristmas() {
        return nextSolarDay(Calendar.DECEMBER, 25);
    }

    public static Date createValentineDay() {
        return nextSolarDay(Calendar.FEBRUARY, 14);
    }

    /**
     * Lunar 8-15 of this lunar year, or of the next one once it has passed.
     */
    public static Date createLunarMidAutumnFestival() {
        // This is the lunar year of today. In January before lunar new year it is still last year,
        // whose 8-15 has passed, so the loop moves on to the next year.
        int lunarYear = LunarCalendar1.solarToLunar(new Date())[0];
        for (; ; lunarYear++) {
            int[] solar = LunarCalendar1.lunarToSolar(lunarYear, 8, 15, false);
            // lunarToSolar gives months 1..12, but midnight takes the zero-based Calendar month,
            // hence the minus one.
            Date date = midnight(solar[0], solar[1] - 1, solar[2]);
            if (!DateUtils.today().after(date)) {
                return date;
            }
        }
    }

    private static Date nextSolarDay(int month, int day) {
        int year = DateUtils.getYear(new Date());
        Date date = midnight(year, month, day);
        // Example: called on Dec 26, this year's Christmas is behind today, so next year's Dec 25
        // is returned.
        if (DateUtils.today().after(date)) {
            date = midnight(year + 1, month, day);
        }
        return date;
    }

    private static Date midnight(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field first, so the hour, minutes, seconds and milliseconds of the
        // current time do not leak into the result.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }
}
