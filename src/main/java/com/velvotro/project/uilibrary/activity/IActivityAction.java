/*
 * Lets a fragment ask its host activity for storage access and get the answer through a one-method
 * callback.
 */
package com.velvotro.project.uilibrary.activity;

/**
 * What a hosted fragment may ask of its activity.
 */
public interface IActivityAction {
    void requestStoragePerssion(OnRequestStoragePermission callback);

    interface OnRequestStoragePermission {
        void onResult(boolean success);
    }
}
