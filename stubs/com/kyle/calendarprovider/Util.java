// Stand-in for the calendar provider library's Util (com.kyle.calendarprovider): date fields of an instant,
// in the default time zone, as the RRULE parts need them.
package com.kyle.calendarprovider;

import java.util.Calendar;

public class Util {
    private static final String[] WEEK = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    private static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /** RRULE weekday code (SU..SA) of the date. */
    public static String getWeekForDate(long millis) {
        return WEEK[at(millis).get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static int getDayOfMonth(long millis) {
        return at(millis).get(Calendar.DAY_OF_MONTH);
    }

    public static int getDayOfYear(long millis) {
        return at(millis).get(Calendar.DAY_OF_YEAR);
    }
}
