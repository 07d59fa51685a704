/*
 * Turns a CalendarEvent's target date into display text: the time between it and now in a chosen
 * unit, date titles in Gregorian or lunar form, unit labels and weekday names.
 * getDurationDisplayViaUnit builds the compound day/hour/minute and year/month/day texts itself
 * and hands single units to getDurationViaUnit, which measures from its own current time. Lunar
 * titles go through LunarCalendar and ChinaDate; Gregorian ones use SimpleDateFormat patterns.
 * Labels and the past/future suffix are string resources read through the application context.
 */
package com.velvotro.project.uilibrary.util;

import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.XApplication;
import com.velvotro.project.commonlibrary.annotation.EDisplayUnit;
import com.velvotro.project.commonlibrary.annotation.ERepeat;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.util.ChinaDate;
import com.velvotro.project.commonlibrary.util.DateUtils;
import com.velvotro.project.commonlibrary.util.TextUtils;
import com.velvotro.project.uilibrary.R;
import com.xhinliang.lunarcalendar.Lunar;
import com.xhinliang.lunarcalendar.LunarCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarEventUiUtils {

    static SimpleDateFormat HHmmss = new SimpleDateFormat("HHmmss");
    static SimpleDateFormat mmss = new SimpleDateFormat("mmss");
    static SimpleDateFormat ss = new SimpleDateFormat("ss");
    /**
     * isToday parses its input with this instance; it is public, so other code can share it.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Gives each thread its own formatter; isToday compares both dates by their yyyy-MM-dd text
     * through it.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    /**
     * Absolute millisecond gap divided by DateUtils.ONE_DAY_MILLISECOND with integer truncation,
     * so the argument order does not matter and elapsed time, not midnights, is counted.
     */
    public static long getDayDiff(Date date1, Date date2){
        return Math.abs(date1.getTime() - date2.getTime())/DateUtils.ONE_DAY_MILLISECOND;
    }

    /**
     * Whole calendar months from the earlier date to the later one: Jan 31 to Mar 30 gives 1.
     */
    private static long getMonthDiff(Date date1, Date date2) {
        Calendar begin = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        begin.setTime(date1.before(date2) ? date1 : date2);
        end.setTime(date1.before(date2) ? date2 : date1);
        // Raw difference from the year and month fields alone: Jan 31 to Mar 30 gives 2 here.
        int months = (end.get(Calendar.YEAR) - begin.get(Calendar.YEAR)) * 12 + end.get(Calendar.MONTH) - begin.get(Calendar.MONTH);
        // Adding that many months overshoots end when end's day or time of day is earlier; Jan 31
        // plus 2 months is Mar 31, after Mar 30, so 2 drops to 1.
        begin.add(Calendar.MONTH, months);
        if (begin.after(end)) {
            months--;
        }
        return months;
    }

    /**
     * Month is 1-based here (1 is January, unlike Calendar.MONTH) and any other number yields 0.
     * February follows the Gregorian leap rule: 2000 gives 29, 1900 gives 28.
     */
    public static int getDays(int year, int month) {
        int days = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
            case 2:
                if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                    days = 29;
                } else {
                    days = 28;
                }
                break;
            default:
                break;
        }
        return days;
    }

    public static String getDurationDisplayViaUnit(CalendarEvent calendarEvent) {
        // Uses the event's own display unit.
        return getDurationDisplayViaUnit(calendarEvent, calendarEvent.getUnit());
    }

    /**
     * Measures between the event's target date and now, swapping them so begin is the earlier, so
     * the text is the same for a past or a future event.
     */
    public static String getDurationDisplayViaUnit(CalendarEvent calendarEvent, int unit) {
        Date begin = DateUtils.getTargetDate(calendarEvent);
        Date end = new Date();

        if (begin.after(end)) {
            Date date = end;
            end = begin;
            begin = date;
        }
        String result = "";

        // 28: days/hours/minutes, 30: additionally seconds
        if(unit == EDisplayUnit.DayHourMinute || unit == EDisplayUnit.DayHourMinuteSecond){
            long days = CalendarEventUiUtils.getDayDiff(begin, end);
            // todayRemain holds the whole gap as a Date counted from the epoch; only its
            // millisecond count is used, reduced by modulo to the hour within the day and the
            // minute within the hour. A gap of 26 h 5 min gives hours 26 % 24 = 2 and minutes 5.
            Date todayRemain = new Date(Math.abs(begin.getTime() - end.getTime()));
            long hours = todayRemain.getTime() / 3600000 % 24;
            // A leading zero part is left out, but once a larger part is written every smaller one
            // follows even when zero: 3 days, 0 h, 5 min writes all three parts. With this unit a
            // gap under one minute gives an empty string.
            if(days != 0){
                result +=(days + "天");
            }
            if(hours > 0 || !TextUtils.isEmpty(result)){
                result +=(hours + "时" );
            }
            long minutes = todayRemain.getTime() / 60000 % 60;
            if(minutes > 0 || !TextUtils.isEmpty(result)){
                result +=(minutes + "分");
            }

            // Seconds are always appended, so a gap under one second still gives a seconds part of
            // 0.
            if(unit == EDisplayUnit.DayHourMinuteSecond){
                long seconds = todayRemain.getTime() / 1000 % 60;
                result +=(seconds + "秒");
            }
        }else if(unit == EDisplayUnit.YearMonthDay){
            // years/months/days
            Calendar beginTime = Calendar.getInstance();
            Calendar endTime = Calendar.getInstance();
            beginTime.setTime(begin);
            endTime.setTime(end);
            // Field-by-field subtraction with borrowing: a negative day adds
            // DateUtils.getDays(beginTime) and takes one month, and a negative month adds 12 and
            // takes one year. Begin in November and end in February of the next year gives year 1
            // and month -9, which becomes month 3 and year 0.
            int year = endTime.get(Calendar.YEAR) - beginTime.get(Calendar.YEAR);
            int month = endTime.get(Calendar.MONTH) - beginTime.get(Calendar.MONTH);
            int day = endTime.get(Calendar.DAY_OF_MONTH) - beginTime.get(Calendar.DAY_OF_MONTH);
            if (day < 0) {
                day = day + DateUtils.getDays(beginTime);
                month--;
            }

            if (month < 0) {
                month = month + 12;
                year--;
            }
            year = Math.abs(year);
            // The year appears only when non-zero, the month when positive or after a year, and
            // the day always, so two times on the same date give just a day part of 0.
            if (year != 0) {
                result +=(year + "年");
            }
            if (month > 0 || !TextUtils.isEmpty(result)) {
                result +=(month + "月");
            }
            result +=(day + "天");
        }else{
            // Other units fetch the target date again and measure from getDurationViaUnit's own
            // now; the bare number is returned with no label, which getUnit supplies separately.
            long duration = getDurationViaUnit(unit, DateUtils.getTargetDate(calendarEvent));
            result +=(duration);
        }

        return result;
    }

    public static String getDurationWidgetDisplayDay(CalendarEvent calendarEvent) {
        // Counts calendar days between midnights and returns the bare number.
        return String.valueOf(getDurationViaUnit(EDisplayUnit.Day, DateUtils.getTargetDate(calendarEvent)));
    }

    public static String getDurationWidgetDisplayMinute(CalendarEvent calendarEvent) {
        // Uses days, hours and minutes whatever unit the event has.
        return String.valueOf(getDurationDisplayViaUnit(calendarEvent, EDisplayUnit.DayHourMinute));
    }

    // unit: 2 second, 4 minute, 8 hour, 16 day, 30 milliseconds, 32 month, 64 year, otherwise days
    public static long getDurationViaUnit(int unit, Date date){
        // Unit 16 counts calendar days between midnights. 23:59 yesterday to 00:01 today gives 1
        // here, but 0 under the elapsed-time units. Midnights across a daylight-saving change are
        // an hour off whole days, hence the rounding. The result is always non-negative, with no
        // sign for past or future.
        long duration;
        Date now = new Date();
        if(unit == EDisplayUnit.Day) {
            Date todayZero = DateUtils.today();
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(date.getTime());
            instance.set(Calendar.HOUR_OF_DAY,0);
            instance.set(Calendar.MINUTE,0);
            instance.set(Calendar.SECOND,0);
            instance.set(Calendar.MILLISECOND,0);
            duration = Math.round(Math.abs(instance.getTimeInMillis() - todayZero.getTime()) / (24 * 3600000d));
        }else if(unit == EDisplayUnit.Month ){
            // Both units count whole calendar months through getMonthDiff; years divide those
            // months by 12 with truncation, so 23 months gives 1.
            duration = getMonthDiff(now, date);
        } else if (unit == EDisplayUnit.Year) {
            duration = getMonthDiff(now, date) / 12;
        } else if (unit == EDisplayUnit.Hour) {
            // Each timestamp is cut to whole seconds before subtracting, then divided down with
            // integer truncation: a 119 s gap gives 1 minute here.
            duration =  Math.abs(now.getTime()/1000 - date.getTime()/1000)/60 /60;
        } else if (unit == EDisplayUnit.Minute) {
            duration = Math.abs(now.getTime()/1000 - date.getTime()/1000)/60;
        } else if (unit == EDisplayUnit.Second) {
            duration = Math.abs(now.getTime()/1000 - date.getTime()/1000);
        } else if (unit == EDisplayUnit.DayHourMinuteSecond) {
            duration = Math.abs(now.getTime() - date.getTime());
        } else {
            // Elapsed whole 24-hour periods, truncated, unlike the midnight count of unit 16.
            duration = Math.abs(now.getTime()/1000 - date.getTime()/1000)/60/60/24;
        }
        return duration;
    }


    /**
     * Adds a past or upcoming suffix from string resources only when the display setting for
     * past/future is on, choosing by calendarEvent.isPast(); otherwise the title alone comes back.
     */
    public static String getEventName(CalendarEvent calendarEvent) {
        //判断是否支持显示最近过去/未来
        String title = "";
        int stringResId = 0;
        if (CommonLib.shareInstance().getSettingManager().getSettingModel().isDisplayPastOrFuture()) {
            if (calendarEvent.isPast()) {
                stringResId =R.string.show_past;
            } else {
                stringResId =R.string.show_more;
            }
            title = XApplication.shareInstance().getContext().getString(stringResId);
        }
        return calendarEvent.getTitle() + title;

    }

    public static String getTargetDay(CalendarEvent calendarEvent) {
        Date date = DateUtils.getTargetDate(calendarEvent);
        String dayTitle = getTargetDayShort(calendarEvent);
        // Date title, a space, then the weekday text from DateUiUtils.dateToWeek.
        return dayTitle+" "+ DateUiUtils.dateToWeek(date);
    }


    public static String getTargetDayShort(CalendarEvent calendarEvent) {
        Date date = DateUtils.getTargetDate(calendarEvent);
        // Lunar events get the lunar form of the title.
        return getDayTitle(date,calendarEvent.isLunar());
    }

    /**
     * Maps the event's unit to its label; a unit with no case here keeps the id at 0 and gives an
     * empty string with no resource lookup.
     */
    public static String getUnit(CalendarEvent calendarEvent) {
        int unit = calendarEvent.getUnit();
        int stringResId = 0;
        switch (unit) {
            case EDisplayUnit.Day:
                stringResId = R.string.time_unit_day;
            break;
            case EDisplayUnit.Month:
                stringResId = R.string.time_unit_month;
                break;
            case EDisplayUnit.Year:
                stringResId = R.string.time_unit_year;
                break;
            case EDisplayUnit.Hour:
                stringResId = R.string.time_unit_hour;
                break;
            case EDisplayUnit.Minute:
                stringResId = R.string.time_unit_minute;
                break;
            case EDisplayUnit.Second:
                stringResId = R.string.time_unit_second;
                break;
        }

        return stringResId==0?"":XApplication.shareInstance().getContext().getString(stringResId);
    }

    public static String getWidgetUnit(CalendarEvent calendarEvent) {
        int unit = calendarEvent.getUnit();
        // Widgets show the minute label in place of the second label; every other unit goes
        // through getUnit.
        if (unit == EDisplayUnit.Second) {
            return  XApplication.shareInstance().getContext().getString(R.string.time_unit_minute);
        }else {
            return getUnit(calendarEvent);
        }
    }

    /**
     * An unparseable string prints its stack trace and gives false. DateFormat.parse reads from
     * the start and ignores any trailing text, so only the leading date part is compared.
     */
    public static boolean isToday(String date) {
        Date cur = null;
        try {
             cur = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date now = new Date();
        if (null != cur
                && dateFormater.get().format(now).equals(
                dateFormater.get().format(cur))) {
            return true;
        }
        return false;

    }

    public static String getValue(int val) {
        // Pads single digits with a leading zero: 7 gives "07", 12 gives "12".
        return val > 9 ? String.valueOf(val) : ("0" + val);
    }

    public static String getCurrDate(String format) {
        // Builds a new formatter for the caller's pattern on every call.
        SimpleDateFormat df = new SimpleDateFormat(format);//设置日期格式
        Date date = new Date(System.currentTimeMillis());
        return df.format(date);
    }


    /**
     * Parses and re-formats with the same pattern, which normalises the text; lenient parsing
     * rolls an overflowing field over, so a month of 13 becomes January of the next year. On a
     * parse failure the input is returned unchanged.
     */
    public static String formatDate(String date, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date datetime = null;
        try {
            datetime = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
        return formatter.format(datetime);
    }

    //日期显示组合 周期重复  日期显示组合
    public static String getDateTitle(Date date, boolean isLunar, int cycleRepat) {
        // Writes a title that depends on the repeat rule, then always appends the time of day as
        // HH:mm with a space on each side. Daily and weekly repeats are written the same way in
        // the lunar and Gregorian branches.
        StringBuffer sb = new StringBuffer();
        if (isLunar) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Passes the Gregorian year, the month as Calendar.MONTH + 1 (January is 1) and the
            // day of month.
            LunarCalendar calendar = LunarCalendar.obtainCalendar(cal.get(Calendar.YEAR),
                    (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.DAY_OF_MONTH));
            Lunar lunar = calendar.getLunar();
            // Cyclical name for the lunar year, written only by the non-repeating case after the
            // year number.
            String dizhi = ChinaDate.cyclical(lunar.year);
            switch (cycleRepat) {
                case ERepeat.EveryDay:
                    sb.append("每天");
                    break;
                case ERepeat.EveryWeek:
                    sb.append("每");
                    SimpleDateFormat cfW = new SimpleDateFormat("E ");
                    sb.append(cfW.format(date));
                    break;
                case ERepeat.EveryMonth:
                    sb.append("每月");
                    sb.append(calendar.getLunarDay());
                    break;
                case ERepeat.EveryYear:
                    sb.append("农历每年");
                    sb.append(calendar.getLunarMonth());
                    sb.append("月");
                    sb.append(calendar.getLunarDay());
                    break;
                default:
                    sb.append(lunar.year);
                    sb.append(dizhi);
                    sb.append("年");
                    sb.append(calendar.getLunarMonth());
                    sb.append("月");
                    sb.append(calendar.getLunarDay());
                    break;
            }
        } else {
            switch (cycleRepat) {
                case ERepeat.EveryDay:
                    sb.append("每天");
                    break;
                case ERepeat.EveryWeek:
                    sb.append("每");
                    SimpleDateFormat cfW = new SimpleDateFormat("E ");
                    sb.append(cfW.format(date));
                    break;
                case ERepeat.EveryMonth:
                    sb.append("每月");
                    SimpleDateFormat cf3 = new SimpleDateFormat("d日");
                    sb.append(cf3.format(date));
                    break;
                case ERepeat.EveryYear:
                    sb.append("每年");
                    SimpleDateFormat cf4 = new SimpleDateFormat("M月d日");
                    sb.append(cf4.format(date));
                    break;
                default:
                    SimpleDateFormat cf = new SimpleDateFormat("yyyy-MM-dd ");
                    sb.append(cf.format(date));
                    break;
            }
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(" HH:mm ");
        sb.append(simpleDateFormat.format(date));
        return sb.toString();
    }

    //日期显示 国历和农历 多种
    public static String getDayTitle(Date date, boolean isLunar) {
        // Gregorian titles end with the trailing space from the pattern; lunar titles have none.
        StringBuffer sb = new StringBuffer();
        if (isLunar) {

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            LunarCalendar calendar = LunarCalendar.obtainCalendar(cal.get(Calendar.YEAR),
                    (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.DAY_OF_MONTH));
            Lunar lunar = calendar.getLunar();
            sb.append(lunar.year);
            sb.append("年");
            sb.append(calendar.getLunarMonth());
            sb.append("月");
            sb.append(calendar.getLunarDay());
        } else {
            SimpleDateFormat cf = new SimpleDateFormat("yyyy-MM-dd ");
            sb.append(cf.format(date));
        }
        return sb.toString();
    }

    public static String getWeekName(int dayOfWeek) {
        // Maps Calendar weekday constants to weekday names; a value outside Calendar.SUNDAY to
        // Calendar.SATURDAY keeps this initial Saturday name.
        String weekName = "星期六";
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                weekName = "星期一";
                break;
            case Calendar.TUESDAY:
                weekName = "星期二";
                break;
            case Calendar.WEDNESDAY:
                weekName = "星期三";
                break;
            case Calendar.THURSDAY:
                weekName = "星期四";
                break;
            case Calendar.FRIDAY:
                weekName = "星期五";
                break;
            case Calendar.SATURDAY:
                weekName = "星期六";
                break;
            case Calendar.SUNDAY:
                weekName = "星期日";
                break;
        }
        return weekName;
    }

}
