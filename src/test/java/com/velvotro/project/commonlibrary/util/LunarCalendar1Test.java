/*
 * Checks LunarCalendar1's conversions between solar and lunar dates. solarToLunar returns year,
 * month, day and a 0 or 1 leap flag; lunarToSolar takes a lunar date and a leap boolean and
 * returns a solar year, 1-based month and day. The tests pin a new year, a 29-day twelfth month, a
 * leap month and a two-year round trip.
 */
package com.velvotro.project.commonlibrary.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LunarCalendar1Test {

    @Test
    public void chineseNewYear2027IsLunarFirstDayOfFirstMonth() {
        // 6 February 2027 is lunar year 2027, month 1, day 1, not leap, and converting back gives
        // the same solar day.
        assertArrayEquals(new int[]{2027, 1, 1, 0}, LunarCalendar1.solarToLunar(new GregorianCalendar(2027, Calendar.FEBRUARY, 6).getTime()));
        assertArrayEquals(new int[]{2027, 2, 6}, LunarCalendar1.lunarToSolar(2027, 1, 1, false));
    }

    @Test
    public void eveIsTheLastDayOfTheTwelfthMonthWhetherItHas29Or30Days() {
        // lunar 2026 ends with a 29-day twelfth month: its eve is the 29th, and a 30th falls back on it
        assertEquals(29, ChinaDate.monthDays(2026, 12));
        // A twelfth month of 29 days ends on its 29th, and asking for the nonexistent 30th gives
        // that same day.
        assertArrayEquals(new int[]{2027, 2, 5}, LunarCalendar1.lunarToSolar(2026, 12, 29, false));
        assertArrayEquals(new int[]{2027, 2, 5}, LunarCalendar1.lunarToSolar(2026, 12, 30, false));
    }

    @Test
    public void leapMonthsAreTellApartFromTheRegularMonth() {
        // 2023 has a leap second month and 2021 has none, which the next checks depend on.
        assertEquals(2, ChinaDate.leapMonth(2023));
        assertEquals(0, ChinaDate.leapMonth(2021));
        // 22 March 2023 opens the leap second month, flag 1; the regular second month began on 20
        // February.
        assertArrayEquals(new int[]{2023, 2, 1, 1}, LunarCalendar1.solarToLunar(new GregorianCalendar(2023, Calendar.MARCH, 22).getTime()));
        assertArrayEquals(new int[]{2023, 3, 22}, LunarCalendar1.lunarToSolar(2023, 2, 1, true));
        assertArrayEquals(new int[]{2023, 2, 20}, LunarCalendar1.lunarToSolar(2023, 2, 1, false));
        // no leap second month in 2021: the regular one
        assertArrayEquals(new int[]{2021, 3, 13}, LunarCalendar1.lunarToSolar(2021, 2, 1, true));
    }

    @Test
    public void everyDayOfTwoYearsGoesToLunarAndBack() {
        // Walks every day of 2023 and 2024, 365 plus 366 days, turning each into a lunar date and
        // back.
        Calendar day = new GregorianCalendar(2023, Calendar.JANUARY, 1);
        while (day.get(Calendar.YEAR) < 2025) {
            int[] lunar = LunarCalendar1.solarToLunar(day.getTime());
            // The leap flag from solarToLunar is passed back as a boolean; the message names the
            // failing day.
            assertArrayEquals(day.getTime().toString(),
                    new int[]{day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)},
                    LunarCalendar1.lunarToSolar(lunar[0], lunar[1], lunar[2], lunar[3] == 1));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
