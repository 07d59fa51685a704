// Stand-in for the TT (Pangle) ad SDK's TTAdManager: no ad SDK is served by any registry here.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    void requestPermissionIfNecessary(Context context);

    TTAdNative createAdNative(Context context);
}
