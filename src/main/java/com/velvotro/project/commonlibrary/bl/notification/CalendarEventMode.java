/*
 * Turns an app event into a device-calendar event for the calendar provider library. from builds a
 * key URL from the event id and maps the notification rate to a recurrence rule and an advance
 * value. It moves a future repeating notice onto today's date and sets a one-minute span. The
 * description carries the notes, a date title, a fixed line and the key URL, and
 * CalendarNotificationManager later searches descriptions for that URL to find the entry again.
 * stringToMD5 is a separate hex digest helper.
 */
package com.velvotro.project.commonlibrary.bl.notification;

import com.kyle.calendarprovider.Util;
import com.kyle.calendarprovider.calendar.CalendarEvent;
import com.orhanobut.logger.Logger;
import com.velvotro.project.commonlibrary.annotation.ENotificationRate;
import com.velvotro.project.commonlibrary.util.DateUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class CalendarEventMode extends CalendarEvent {

    public CalendarEventMode(String title, String description, String location, long startTime, long endTime, int advanceTime, String repeatRule) {
        super(title, description, location, startTime, endTime, advanceTime, repeatRule);
    }

    /**
     * Depends only on the event id, so one event always gives the same string: id 42 gives the
     * fixed prefix plus "42&version=1.0". The "&version" suffix keeps id 4's key from matching
     * inside id 42's key when descriptions are searched by substring.
     */
    public static String createLocation(com.velvotro.project.commonlibrary.model.CalendarEvent event) {
        String key = String.valueOf(event.getEventId()) + "&version=1.0";
        String src = "https://app.example/j/mycd?key=" + key;
        Logger.d("locatlion is %s", src);
        return src;
    }

    public static CalendarEventMode from(com.velvotro.project.commonlibrary.model.CalendarEvent event) {
        String url = createLocation(event);

        int rep = event.getNoticeRepeat();
        long noticTime = event.getNoticeTime();

        // Case 1 and any unlisted value keep advanceTime 1 with no rule.
        String rule = null;
        int advanceTime = 1;
        switch (rep) {
            case ENotificationRate.None:
                // CalendarNotificationManager._add never calls from with this rate, because it
                // deletes instead.
                advanceTime = -2;
                break;
            case ENotificationRate.EveryDay:
                rule = "FREQ=DAILY;WKST=MO";
                advanceTime = 1;
                break;
            case ENotificationRate.EveryWeek:
                // The BYDAY, BYMONTHDAY and BYYEARDAY values come from the notice time as stored,
                // before the date shift below.
                rule = "FREQ=WEEKLY;INTERVAL=1;WKST=SU;" + "BYDAY=" + Util.getWeekForDate(noticTime);
                advanceTime = 1;
                break;
            case ENotificationRate.EveryMonth:
                rule = "FREQ=MONTHLY;INTERVAL=1;WKST=SU;" + "BYMONTHDAY=" + Util.getDayOfMonth(noticTime);
                advanceTime = 1;
                break;
            case ENotificationRate.EveryYear:
                rule = "FREQ=YEARLY;INTERVAL=1;WKST=SU;" + "BYYEARDAY=" + Util.getDayOfYear(noticTime);
                advanceTime = 1;
                break;

        }

        Calendar now = Calendar.getInstance();
        // Applies only to a future notice with a repeating rate. Year, month and day are replaced
        // by today's, while hour, minute and second stay, so a notice at 09:30 ten days ahead
        // starts today at 09:30. Past and once-only notices keep their stored time.
        if (noticTime > now.getTimeInMillis()) {  //未过期
            if (rep == ENotificationRate.EveryMonth || rep == ENotificationRate.EveryDay || rep == ENotificationRate.EveryWeek || rep == ENotificationRate.EveryYear) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(noticTime);
                calendar.set(Calendar.YEAR, now.get(Calendar.YEAR));
                calendar.set(Calendar.MONTH, now.get(Calendar.MONTH));
                calendar.set(Calendar.DATE, now.get(Calendar.DATE));
                noticTime = calendar.getTimeInMillis();
            }
        }

        long startTIme = noticTime;
        // The span is 1000 * 60 = 60,000 ms after the start.
        long endTime = startTIme + 1000 * 60;

        String title = event.getTitle();
        String des = "";
        // The key URL must stay in the description, because it is the only thing
        // _findCalendarEvent matches on.
        des += event.getNotes() + "--" + DateUtils.getDateTitle(event.getTargetDate(), event.isLunar()) + "\n";
        des += "-请到我的倒计时app中查看更多信息!\n";
        des += url;

        // Location is passed as null, so the URL lives only in the description.
        return new CalendarEventMode(title, des, null, startTIme, endTime, advanceTime, rule);
    }

    /**
     * BigInteger with signum 1 reads the digest bytes as a positive number, and toString(16) drops
     * leading zeros, so the loop pads back to 32 hex digits. A digest whose first byte is 0x0a
     * gives 31 digits and gets one zero. getBytes uses the platform default charset.
     */
    public static String stringToMD5(String plainText) {
        byte[] secretBytes = null;
        try {
            secretBytes = MessageDigest.getInstance("md5").digest(
                    plainText.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("没有这个md5算法！");
        }
        String md5code = new BigInteger(1, secretBytes).toString(16);
        while (md5code.length() < 32) {
            md5code = "0" + md5code;
        }
        return md5code;
    }
}
