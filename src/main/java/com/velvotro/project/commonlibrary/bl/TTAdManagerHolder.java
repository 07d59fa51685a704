/*
 * Initialises the TT ad SDK at most once per process, guarded by a static flag, and then hands out
 * the SDK's manager.
 */
package com.velvotro.project.commonlibrary.bl;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Holds the TT ad SDK: init once, then hand out its manager.
 */
public class TTAdManagerHolder {
    private static boolean sInit;

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        if (!sInit) {
            // Passing the application context keeps the SDK from holding a reference to an
            // activity.
            TTAdSdk.init(context.getApplicationContext());
            sInit = true;
        }
    }
}
