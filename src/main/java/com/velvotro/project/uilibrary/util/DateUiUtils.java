/*
 * Turns a date into its weekday name.
 */
package com.velvotro.project.uilibrary.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date texts for the UI.
 */
public class DateUiUtils {

    /**
     * "星期一" … "星期日" for the local day of the week of date.
     */
    public static String dateToWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is passed on unchanged.
        return CalendarEventUiUtils.getWeekName(calendar.get(Calendar.DAY_OF_WEEK));
    }
}
