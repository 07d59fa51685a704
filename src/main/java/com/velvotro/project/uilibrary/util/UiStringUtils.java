/*
 * Builds a short label telling whether a date is still ahead or already passed, reading string
 * resources from the application context.
 */
package com.velvotro.project.uilibrary.util;

import com.velvotro.project.commonlibrary.XApplication;
import com.velvotro.project.commonlibrary.util.DateUtils;
import com.velvotro.project.uilibrary.R;

import java.util.Date;

/**
 * 仅仅用于android中需要回显UI提示文案时候用，如果只是后台模块中，则不要用
 */
public class UiStringUtils {
    /**
     * Returns an empty string when matchToday is false or when the date falls on today, so only
     * other days get a label.
     */
    public static String getPassWaitConfig(Date date, boolean matchToday) {
        if (!matchToday) {
            return "";
        }
        boolean sameDay = DateUtils.isSameYearMonthDay(date, new Date());
        return sameDay ? "" : getPassWaitConfig(date);
    }

    public static String getPassWaitConfig(Date date) {
        // The comparison is strict, so a time equal to now counts as passed.
        boolean overDay = date.getTime() > DateUtils.now().getTime();
        if (overDay) {
            return XApplication.shareInstance().getContext().getString(R.string.setting_wait);
        }
        return XApplication.shareInstance().getContext().getString(R.string.setting_pass);
    }
}
