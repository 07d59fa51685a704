/*
 * Callback that receives whether a requested permission was granted.
 */
package com.velvotro.project.calendar;

public interface IRequestPermissionCallback {
    void onResult(boolean granted);
}
