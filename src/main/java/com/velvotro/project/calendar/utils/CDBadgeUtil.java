/*
 * Sets the launcher badge to the top event's day count, or clears it. checkBadge returns true only
 * after setting a badge; it returns false with the badge untouched when the red-point setting is
 * off, and clears the badge when there is no top event or its target date is today.
 */
package com.velvotro.project.calendar.utils;

import android.content.Context;

import com.velvotro.project.calendar.lockscreen.BadgeUtil;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.annotation.EDisplayUnit;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.util.DateUtils;
import com.velvotro.project.uilibrary.util.CalendarEventUiUtils;

public class CDBadgeUtil {
    public static boolean checkBadge(Context context) {
        // Initialisation runs on every call so that the shared instance is ready when used from
        // any context.
        CommonLib.getInstance().init(context);
        if (!CommonLib.shareInstance().getSettingManager().getSettingModel().isRedPointMention()) return false;

        CalendarEvent topEvent = CommonLib.shareInstance().getEventsManager().forceLoadTopEvent();
        if (topEvent == null) {
            BadgeUtil.removeBadge(context);
            return false;
        }

        if (DateUtils.isToday(DateUtils.getTargetDate(topEvent))) {
            BadgeUtil.removeBadge(context);
            return false;
        }

        // 16 selects the day unit
        int days = (int) CalendarEventUiUtils.getDurationViaUnit(EDisplayUnit.Day, DateUtils.getTargetDate(topEvent));

        BadgeUtil.setBadge(context, days);
        return true;
    }

}
