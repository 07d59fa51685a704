/*
 * Gives the MD5 text of a string by handing it to CalendarEventMode.stringToMD5.
 */
package com.velvotro.project.commonlibrary.util.security;

import com.velvotro.project.commonlibrary.bl.notification.CalendarEventMode;

public class MD5 {

    /**
     * 32-digit lower-case hex MD5 of the text.
     */
    public static String encode(String text) {
        return CalendarEventMode.stringToMD5(text);
    }
}
