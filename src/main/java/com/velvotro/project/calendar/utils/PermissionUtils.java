/*
 * Narrows a list of runtime permissions to those not yet held, asks for them through the fragment,
 * and turns the fragment's result into either a grantAll call or a trip to the app's settings
 * page. request must run first, because it stores the callback that onRequestPermissionsResult
 * later calls. The activity is used only for the permission checks and the package name.
 */
package com.velvotro.project.calendar.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for a set of runtime permissions through a fragment under request code 123 and reports when
 * all of them are granted. The fragment hands its onRequestPermissionsResult for 123 back here.
 * When a refused permission can no longer be asked for, the app's settings page is opened under the
 * same code; the fragment asks again when it comes back from there.
 */
public class PermissionUtils {
    private static final int REQUEST_CODE = 123;
    private final Activity mActivity;
    private final Fragment mFragment;
    private CallBack mCallBack;

    public PermissionUtils(Activity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    public void request(List<String> permissions, CallBack callBack) {
        mCallBack = callBack;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // A permission listed twice is asked for only once.
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED
                    && !missing.contains(permission)) {
                missing.add(permission);
            }
        }
        // An empty list, or one whose permissions are all held already, calls grantAll straight
        // away and shows no system dialog.
        if (missing.isEmpty()) {
            callBack.grantAll();
            return;
        }
        mFragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        boolean neverAskAgain = false;
        // An empty result, as when the request is interrupted, counts as not granted.
        boolean grantAll = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                grantAll = false;
                // After a refusal, a false rationale flag means the system will no longer show the
                // dialog for this permission.
                if (!mFragment.shouldShowRequestPermissionRationale(permissions[i])) {
                    neverAskAgain = true;
                }
            }
        }
        // Only a full grant calls back. A plain refusal that can still be asked again reaches
        // neither branch and leaves the callback uncalled.
        if (grantAll) {
            if (mCallBack != null) {
                mCallBack.grantAll();
            }
        } else if (neverAskAgain) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", mActivity.getPackageName(), null));
            mFragment.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    public interface CallBack {
        void grantAll();
    }
}
