/*
 * Reads the app's version name for callers without a context, using the one XApplication holds.
 */
package com.velvotro.project.commonlibrary.util;

import com.velvotro.project.commonlibrary.XApplication;

public class PackageUtils {

    /**
     * The app's versionName, read through the application context held by XApplication.
     */
    public static String getVersionName() {
        return AppUtils.getAppVersionName(XApplication.shareInstance().getContext());
    }
}
