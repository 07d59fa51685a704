// Stand-in for the TT (Pangle) ad SDK's entry point: it starts nothing and its manager never loads an ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager() {
        @Override
        public void requestPermissionIfNecessary(Context context) {
        }

        @Override
        public TTAdNative createAdNative(Context context) {
            return new TTAdNative();
        }
    };

    private TTAdSdk() {
    }

    /**
     * Does nothing here; the SDK's init sets the SDK up.
     */
    public static void init(Context context) {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
