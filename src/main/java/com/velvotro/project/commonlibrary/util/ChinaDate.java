/*
 * Answers lunar-year questions by probing LunarCalendar1. The leap month is found by asking for
 * each month's leap form, a month's length is measured from its start, and the lunar date and
 * cyclical year are derived directly.
 */
package com.velvotro.project.commonlibrary.util;

import java.util.Date;

/**
 * Lunar year facts built on LunarCalendar1: leap month, month length, lunar date, cyclical year.
 */
public class ChinaDate {

    private final static String[] Gan = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private final static String[] Zhi = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};

    /**
     * @return the number (1..12) of the leap month of the lunar year, 0 if it has none
     */
    public static int leapMonth(int lunarYear) {
        for (int month = 1; month <= 12; month++) {
            // Each probe walks the year's months from a guess, so a year without a leap month
            // costs twelve walks that all return null.
            if (LunarCalendar1.monthStart(lunarYear, month, true) != null) {
                return month;
            }
        }
        return 0;
    }

    /**
     * @return the day count (29 or 30) of the regular lunar month
     */
    public static int monthDays(int lunarYear, int lunarMonth) {
        return LunarCalendar1.monthLength(LunarCalendar1.monthStart(lunarYear, lunarMonth, false));
    }

    /**
     * @return {lunarYear, lunarMonth, lunarDay, 1 if leap month else 0} of the local day of date
     */
    public static long[] calElement(Date date) {
        int[] lunar = LunarCalendar1.solarToLunar(date);
        return new long[]{lunar[0], lunar[1], lunar[2], lunar[3]};
    }

    /**
     * 干支纪年, e.g. 2024 gives "甲辰".
     */
    public static String cyclical(int lunarYear) {
        int num = lunarYear - 4;
        // Example: 2025 gives num 2021, and 2021 % 10 = 1 and 2021 % 12 = 5, so stem index 1 and
        // branch index 5.
        return Gan[num % 10] + Zhi[num % 12];
    }
}
