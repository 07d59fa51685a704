/*
 * Checks the two storage permissions for a fragment. If either is missing, it asks for both at
 * once, keeps the callback and answers it from onRequestPermissionsResult. When both are held
 * already, the callback gets true at once with no dialog.
 */
package com.velvotro.project.uilibrary.activity;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Base of the app's activities: asks for storage on behalf of its fragments.
 */
public class BaseActivity extends AppCompatActivity implements IActivityAction {
    // The same code as MainActivity's storage request, so a denial also shows its share hint.
    private static final int STORAGE_PERMISSION_CODE = 3;
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Holds at most one pending callback. A second request before the answer replaces the first,
     * and the callback is cleared after it is called, so a later result with the same code is
     * ignored.
     */
    private OnRequestStoragePermission mStoragePermissionCallback;

    @Override
    public void requestStoragePerssion(OnRequestStoragePermission callback) {
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                mStoragePermissionCallback = callback;
                ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, STORAGE_PERMISSION_CODE);
                return;
            }
        }
        callback.onResult(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_CODE && mStoragePermissionCallback != null) {
            // An empty result, as when the request is interrupted, counts as refused; otherwise
            // every entry must be granted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            mStoragePermissionCallback.onResult(granted);
            mStoragePermissionCallback = null;
        }
    }
}
