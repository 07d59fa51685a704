/*
 * A null-safe emptiness check written in plain Java.
 */
package com.velvotro.project.commonlibrary.util;

/**
 * String checks for the non-UI modules.
 */
public class TextUtils {

    /**
     * True for null or a zero-length string; blanks are not trimmed.
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
