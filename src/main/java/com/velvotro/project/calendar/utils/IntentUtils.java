/*
 * Builds the intent that opens this app's page in the system settings.
 */
package com.velvotro.project.calendar.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class IntentUtils {
    /**
     * The system page of this app's details, where the user can grant permissions.
     */
    public static Intent getAppDetailSettingIntent(Context context) {
        // NEW_TASK lets this intent be started from a context that is not an activity, such as the
        // application context.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
