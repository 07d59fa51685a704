/*
 * Date helpers for the calendar features: Gregorian day arithmetic and comparisons, fixed-pattern
 * formatting and parsing, and finding the next occurrence of a CalendarEvent. getTargetDate sends
 * an event to a Gregorian or a lunar path. Both paths start from the event's stored time and keep
 * its time of day. A repeating event then has its date moved forward by its repeat rule until it
 * is no longer in the past; a non-repeating one keeps its stored time. The lunar path converts
 * dates to lunar arrays through LunarCalendar1 and ChinaDate and back. today(), midnight of the
 * current day, is the base for several other helpers, and the three formatters are shared static
 * instances.
 */
package com.velvotro.project.commonlibrary.util;

import android.util.Log;

import com.orhanobut.logger.Logger;
import com.velvotro.project.commonlibrary.annotation.ERepeat;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.xhinliang.lunarcalendar.Lunar;
import com.xhinliang.lunarcalendar.LunarCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * 86,400,000 ms; fits in an int, and calculateDays does its arithmetic with it on a long
     * difference.
     */
    public static final int ONE_DAY_MILLISECOND = 1000 * 60 * 60 * 24;

    /**
     * alias for @{yyyyMMddHHmmss}
     */
    static SimpleDateFormat yyyyMMddHHmmssFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Date-only and year-only patterns used by toYearMonthDay and toYear; like the full pattern
     * they format in the default time zone.
     */
    static SimpleDateFormat yyyyMMddFormat = new SimpleDateFormat("yyyyMMdd");
    static SimpleDateFormat yyyyFormat = new SimpleDateFormat("yyyy");

    /**
     * N天后
     */
    public static Date NDaysLater(Date base , int days) {
        // Adds days by setting DAY_OF_MONTH outside the month's range; the default lenient
        // Calendar rolls the excess over, so Jan 30 plus 3 gives Feb 2 and the 1st minus 1 gives
        // the prior month's last day. The time of day is kept.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(base);
        calendar.set(Calendar.DAY_OF_MONTH , calendar.get(Calendar.DAY_OF_MONTH) + days);
        return calendar.getTime();
    }

    /**
     * Measures against midnight today, so a date at midnight three days ahead is an exact 3-day
     * gap and yields 4.
     */
    public static long calculateDays(Date date) {
        return calculateDays(date , today());
    }

    public static long calculateDays(Date date , Date daySnapshot) {
        // Counts whole days between the two instants in either order, then adds one when the gap
        // is an exact multiple of a day: a gap of exactly 2 days gives 3, 2.5 days gives 2, and
        // identical instants give 1.
        long timeDiff = Math.abs(date.getTime() - daySnapshot.getTime());

        boolean fullRound = timeDiff % ONE_DAY_MILLISECOND == 0;
        long result = timeDiff / ONE_DAY_MILLISECOND;
        if (fullRound)
            result++;

        return result;
    }

    /**
     * Compares only the YEAR field, in the default time zone.
     */
    public static boolean isSameYear(Date d1 , Date d2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        c1.setTime(d1);
        c2.setTime(d2);

        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    public static Date now() {
        return new Date();
    }

    /**
     * True when d1 shares the current moment's year and day-of-year, whatever its time of day.
     */
    public static boolean isToday(Date d1) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        c1.setTime(now());
        c2.setTime(d1);

        boolean isSameYear = c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
        boolean isSameDay =  c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);

        return isSameDay && isSameYear;
    }

    /**
     * The year is checked first, so the same month in different years gives false.
     */
    public static boolean isSameYearMonth(Date d1, Date d2) {
        if(!isSameYear(d1 , d2))
            return false;

        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        c1.setTime(d1);
        c2.setTime(d2);

        return c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
    }

    /**
     * Once year and month match, equal DAY_OF_YEAR means equal day of month.
     */
    public static boolean isSameYearMonthDay(Date d1, Date d2) {
        if(!isSameYearMonth(d1 , d2))
            return false;

        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        c1.setTime(d1);
        c2.setTime(d2);

        return c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Formats as 14 digits, e.g. 1 May 2024 09:30:00 gives 20240501093000; toDate(String) parses
     * the same pattern back.
     */
    public static String toDate(Date date) {
        return yyyyMMddHHmmssFormat.format(date);
    }

    /**
     * Returns null when the text does not match, after logging it; callers must check for null.
     */
    public static Date toDate(String date) {
        try {
            return yyyyMMddHHmmssFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            Logger.e(e , "parser %s error " , date);
        }

        return null;
    }

    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return calendar.get(Calendar.YEAR);
    }

    public static String toYear(Date date) {
        return yyyyFormat.format(date);
    }

    public static String toYearMonthDay(Date date) {
        return yyyyMMddFormat.format(date);
    }

    /**
     * Current day at 00:00:00.000 local time; the base for tomorrow, yesterday, the one-argument
     * calculateDays and both target-date searches.
     */
    public static Date today() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY , 0);
        calendar.set(Calendar.MINUTE , 0);
        calendar.set(Calendar.SECOND , 0);
        calendar.set(Calendar.MILLISECOND , 0);
        return calendar.getTime();
    }

    public static Date tomorrow() {
        return NDaysLater(today(), 1);
    }

    public static Date yesterday() {
        return NDaysLater(today(), -1);
    }

    /**
     * Days in the month of cal, with the Gregorian leap rule for February: 2024 and 2000 give 29,
     * 2023 and 1900 give 28. MONTH is zero-based, hence the +1 before the switch.
     */
    public static int getDays(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                day = 30;
                break;
            case 2:
                day = ((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0) ? 29 : 28;
                break;
        }
        return day;
    }

    /**
     * 获取事件的下次执行的日期
     */
    public static Date getTargetDate(CalendarEvent event) {
        // Daily and weekly repeats are handled the same way on both paths; only monthly and yearly
        // repeats differ for lunar events.
        if (event.isLunar()) {
            return _getLunarTargetDate(event);
        }

        return _getTargetDate(event);
    }

    /**
     * The calendar holds the stored time so its time of day survives while date fields are
     * replaced per repeat rule; ERepeat.None returns the stored time even if it is already past.
     */
    private static Date _getTargetDate(CalendarEvent event) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(event.getTargetTime());

        Calendar today = Calendar.getInstance();
        today.setTime(today());

        // 只显示尚未过期的（0 表示不重复）
        if (event.getEventRepeat() != ERepeat.None) {
            switch (event.getEventRepeat()) {
                case ERepeat.EveryDay: {
                    // 每天：当天如果超过了提醒时间，则从明天开始提醒；反之从今天开始提醒
                    calendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
                    calendar.set(Calendar.MONTH, today.get(Calendar.MONTH));
                    calendar.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));

                    // Compared with the current moment, not midnight, so a reminder later today
                    // stays on today.
                    if (calendar.getTime().before(new Date()))
                        calendar.add(Calendar.DAY_OF_MONTH, 1);

                }
                break;
                case ERepeat.EveryWeek: {
                    // 每周

                    int keepDay = calendar.get(Calendar.DAY_OF_WEEK);

                    calendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
                    calendar.set(Calendar.MONTH, today.get(Calendar.MONTH));

                    // Days ahead, 0 to 6, from today's weekday to the stored weekday: stored
                    // Monday (2) with today Friday (6) gives 2 + 7 - 6 = 3; the same weekday gives
                    // 0.
                    int diff = keepDay >= today.get(Calendar.DAY_OF_WEEK) ? keepDay - today.get(Calendar.DAY_OF_WEEK) : (keepDay + 7) - today.get(Calendar.DAY_OF_WEEK);
                    // Year and month were set to today's first so this offset counts from today; a
                    // day past the month end rolls into the next month through the lenient
                    // Calendar.
                    calendar.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) + diff);

                    // Only a diff of 0 can be before now, when today's time has already passed;
                    // the date then moves a week on.
                    if (calendar.getTime().before(now()))
                        calendar.add(Calendar.DAY_OF_MONTH, 7);
                }
                break;
                case ERepeat.EveryMonth: {
                    // 每月
                    // The stored day, or 31 for a month end; a shorter month takes its last day.
                    int day = isLastDayOfMonth(calendar.getTime()) ? 31 : calendar.get(Calendar.DAY_OF_MONTH);

                    // Month-end events: go to the 1st, switch to today's year and month, add a
                    // month and step back a day, which lands on the current month's last day
                    // whatever its length.
                    if(isLastDayOfMonth(calendar.getTime())) {
                        calendar.set(Calendar.DAY_OF_MONTH , 1);
                        calendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
                        calendar.set(Calendar.MONTH, today.get(Calendar.MONTH));
                        calendar.add(Calendar.MONTH, 1);
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                    }
                    else {
                        // The day is set to 1 before the month changes so a stored day such as 31
                        // cannot spill into the following month; it is then clamped, e.g. a stored
                        // 30th in February 2023 becomes the 28th.
                        calendar.set(Calendar.DAY_OF_MONTH , 1);
                        calendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
                        calendar.set(Calendar.MONTH, today.get(Calendar.MONTH));
                        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, getDays(calendar)));
                    }

                    // If past, advance a month and clamp again: a month-end event on Feb 28
                    // becomes Mar 28 through add, then is set to Mar 31 because day is 31.
                    if (calendar.getTime().before(now())) {
                        calendar.add(Calendar.MONTH, 1);
                        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, getDays(calendar)));
                    }
                }
                break;
                case ERepeat.EveryYear: {
                    // 每年
                    calendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
                    // Same month, day and time in the current year, pushed to the next year once
                    // that moment has passed.
                    if (calendar.getTime().before(now()))
                        calendar.add(Calendar.YEAR, 1);
                }
                break;
            }
        }
        return calendar.getTime();
    }

    /**
     * Monthly and yearly repeats work on lunar dates inside a loop that steps the today copy
     * forward one day per pass until the converted date is after now.
     */
    private static Date _getLunarTargetDate(CalendarEvent event) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(event.getTargetTime());

        Calendar today = Calendar.getInstance();
        today.setTime(today());

        // 只显示尚未过期的（0 表示不重复）
        if (event.getEventRepeat() != ERepeat.None) {
            switch (event.getEventRepeat()) {
                case ERepeat.EveryDay: {
                    // 每天：当天如果超过了提醒时间，则从明天开始提醒；反之从今天开始提醒
                    calendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
                    calendar.set(Calendar.MONTH, today.get(Calendar.MONTH));
                    calendar.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));

                    if (calendar.getTime().before(now()))
                        calendar.add(Calendar.DAY_OF_MONTH, 1);

                }
                break;
                case ERepeat.EveryWeek: {
                    // 每周

                    int keepDay = calendar.get(Calendar.DAY_OF_WEEK);

                    calendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
                    calendar.set(Calendar.MONTH, today.get(Calendar.MONTH));

                    // Same 0 to 6 day offset as the Gregorian weekly case, written as an if/else.
                    int diff = 0;
                    // 数据有过期
                    if (keepDay < today.get(Calendar.DAY_OF_WEEK))
                        diff = ((keepDay + 7) - today.get(Calendar.DAY_OF_WEEK));
                    else
                        diff = keepDay - today.get(Calendar.DAY_OF_WEEK);

                    // 到今天为止 应该加多少天的值
                    calendar.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) + diff);

                    if (calendar.getTime().before(now()))
                        calendar.add(Calendar.DAY_OF_MONTH, 7);
                }
                break;
                case ERepeat.EveryMonth: {
                    // 每月
                    while(true) {
                        // As the code reads these arrays, index 0 is the lunar year, 1 the month,
                        // 2 the day, and 3 a leap-month flag passed to lunarToSolar as == 1.
                        int oldLunarTodayDate[] = LunarCalendar1.solarToLunar(today.getTime());
                        int oldLunarTargetDate[] = LunarCalendar1.solarToLunar(calendar.getTime());

                        Log.d("TagPolar1", "_getLunarTargetDate old month: " + oldLunarTargetDate[0] + "-" + oldLunarTargetDate[1] + "-" + oldLunarTargetDate[2] + "-" + oldLunarTargetDate[3] + ", event:" + event.getTitle());
                        boolean changed = false;

                        // changed marks that the target's lunar day has already passed in today's
                        // lunar month: a month-end target counts as passed unless today is also a
                        // lunar month end, any other target when today's lunar day is larger. If
                        // it has not passed, the target takes today's lunar year and month and
                        // keeps its day.
                        if(isLastDayOfLunarMonth(calendar.getTime())) {
                            if(!isLastDayOfLunarMonth(today.getTime())) {
                                changed = true;
                            }
                            else {
                                oldLunarTargetDate[0] = oldLunarTodayDate[0];
                                oldLunarTargetDate[1] = oldLunarTodayDate[1];
                            }
                        }
                        else {
                            if(oldLunarTodayDate[2] > oldLunarTargetDate[2]) {
                                changed = true;
                            }
                            else {
                                oldLunarTargetDate[0] = oldLunarTodayDate[0];
                                oldLunarTargetDate[1] = oldLunarTodayDate[1];
                            }
                        }

                        // Before moving on a month, a target in an ordinary month whose number
                        // equals that year's leap month, per ChinaDate.leapMonth, switches to the
                        // leap month of the same number and keeps its own year and month; a target
                        // already in a leap month drops the flag and moves on.
                        if(changed) {
                            if(oldLunarTargetDate[3] == 0) {
                                // 如果是闰月,则还是要提醒的
                                if(ChinaDate.leapMonth(oldLunarTargetDate[0]) == oldLunarTargetDate[1]) {
                                    oldLunarTargetDate[3] = 1;
                                    changed = false;
                                }
                            }
                            else {
                                oldLunarTargetDate[3] = 0;
                            }
                        }

                        // Moves to the lunar month after today's, wrapping month 12 to month 1 of
                        // the next lunar year; a month-end target then takes that month's length
                        // from ChinaDate.monthDays so it stays on the last day.
                        if(changed) {
                            oldLunarTargetDate[0] = oldLunarTodayDate[0];
                            if(oldLunarTodayDate[1] == 12) {
                                oldLunarTargetDate[1] = 1;
                                oldLunarTargetDate[0]++;
                            }
                            else {
                                oldLunarTargetDate[1] = oldLunarTodayDate[1];
                                oldLunarTargetDate[1]++;
                            }

                            // 如果是农历月的最后一天，需要处理一下
                            if(isLastDayOfLunarMonth(calendar.getTime())) {
                                oldLunarTargetDate[2] = ChinaDate.monthDays(oldLunarTargetDate[0], oldLunarTargetDate[1]);
                            }
                        }

                        Log.d("TagPolar1", "_getLunarTargetDate new month: " + oldLunarTargetDate[0] + "-" + oldLunarTargetDate[1] + "-" + oldLunarTargetDate[2] + "-" + oldLunarTargetDate[3] + ", event:" + event.getTitle());
                        // Back to Gregorian; Calendar months are zero-based, hence -1, and the
                        // stored time of day is kept.
                        int solarTargetDate[] = LunarCalendar1.lunarToSolar(oldLunarTargetDate[0], oldLunarTargetDate[1], oldLunarTargetDate[2], oldLunarTargetDate[3] == 1);
                        calendar.set(Calendar.YEAR, solarTargetDate[0]);
                        calendar.set(Calendar.MONTH, solarTargetDate[1] - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, solarTargetDate[2]);

                        // A date strictly after now ends the loop; otherwise today moves one day
                        // on and the whole decision is redone from that day.
                        if(calendar.getTime().after(now())) {
                            break;
                        }

                        today.add(Calendar.DAY_OF_MONTH, 1);
                    }

                }
                break;
                case ERepeat.EveryYear: {
                    // 每年

                    while(true) {
                        int oldLunarTodayDate[] = LunarCalendar1.solarToLunar(today.getTime());
                        int oldLunarTargetDate[] = LunarCalendar1.solarToLunar(calendar.getTime());

                        Log.d("TagPolar1", "_getLunarTargetDate old year: " + oldLunarTargetDate[0] + "-" + oldLunarTargetDate[1] + "-" + oldLunarTargetDate[2] + "-" + oldLunarTargetDate[3] + ", event:" + event.getTitle());
                        // The target takes today's lunar year, plus one when its lunar month and
                        // day come before today's: with today at 8/20, a target of 8/15 goes to
                        // the next lunar year and 9/1 stays in this one. The leap flag is kept
                        // from the stored date.
                        oldLunarTargetDate[0] = oldLunarTodayDate[0];
                        if(oldLunarTargetDate[1] < oldLunarTodayDate[1]) {
                            oldLunarTargetDate[0]++;
                        }
                        else if(oldLunarTargetDate[1] == oldLunarTodayDate[1] && oldLunarTargetDate[2] < oldLunarTodayDate[2]) {
                            oldLunarTargetDate[0]++;
                        }

                        Log.d("TagPolar1", "_getLunarTargetDate new year: " + oldLunarTargetDate[0] + "-" + oldLunarTargetDate[1] + "-" + oldLunarTargetDate[2] + "-" + oldLunarTargetDate[3] + ", event:" + event.getTitle());

                        int solarTargetDate[] = LunarCalendar1.lunarToSolar(oldLunarTargetDate[0], oldLunarTargetDate[1], oldLunarTargetDate[2], oldLunarTargetDate[3] == 1);
                        calendar.set(Calendar.YEAR, solarTargetDate[0]);
                        calendar.set(Calendar.MONTH, solarTargetDate[1] - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, solarTargetDate[2]);

                        if(calendar.getTime().after(now())) {
                            break;
                        }

                        // Same retry as the monthly case: advance today by a day and recompute.
                        today.add(Calendar.DAY_OF_MONTH, 1);
                    }

                }
                break;
            }
        }
        return calendar.getTime();
    }

    /**
     * 是否是本月的最后一天
     *
     * @param date
     */
    private static boolean isLastDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Finds the month's last day by going to the 1st, adding a month and stepping back a day,
        // then compares: Feb 28 2023 gives true, Feb 28 2024 false.
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH , 1);
        calendar.add(Calendar.MONTH , 1);
        calendar.add(Calendar.DAY_OF_MONTH , -1);

        return calendar.get(Calendar.DAY_OF_MONTH) == day;
    }

    /**
     * 是否是农历月的最后一天
     */
    private static boolean isLastDayOfLunarMonth(Date date) {
        // Compares the lunar day, index 2 of the ChinaDate.calElement result as used here, with
        // the length ChinaDate.monthDays gives for that lunar year and month.
        long[] lunarDate = ChinaDate.calElement(date);
        return lunarDate[2] == ChinaDate.monthDays((int) lunarDate[0], (int) lunarDate[1]);
    }



    public static String getDateTitle(Date date, boolean lunar) {

        // Lunar titles join the lunar year number, the ChinaDate.cyclical text for that year, 年,
        // lunar month, 月 and lunar day; Gregorian titles use yyyy-MM-dd plus a space. Both then
        // add " HH:mm ", so a Gregorian date gives e.g. "2024-05-01  09:30 " with two spaces.
        StringBuffer sb = new StringBuffer();
        if (lunar) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // The library takes a one-based month, hence MONTH + 1.
            LunarCalendar lunarCalendar = LunarCalendar.obtainCalendar(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            Lunar lunarDate = lunarCalendar.getLunar();

            String hz_year = ChinaDate.cyclical(lunarDate.year);
            sb.append(lunarDate.year);
            sb.append(hz_year);
            sb.append("年");
            sb.append(lunarCalendar.getLunarMonth());
            sb.append("月");
            sb.append(lunarCalendar.getLunarDay());
        } else {
            sb.append(new SimpleDateFormat("yyyy-MM-dd ").format(date));
        }

        sb.append(new SimpleDateFormat(" HH:mm ").format(date));
        return sb.toString();
    }

    /**
     * 上午九点
     */
    public static Date getDefaultNotficationTime(Date date) {
        // Same date at 09:00:00.000 local time; only the time fields change.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND , 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY , 9);

        return calendar.getTime();
    }

    /**
     * 晚上八点
     */
    public static Date getDefaultNotficationNightTime(Date date) {
        // Same date at 20:00:00.000 local time, mirroring the morning variant with hour 20.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND , 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY , 20);

        return calendar.getTime();
    }


}
