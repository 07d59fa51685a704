// Stand-in for the TT (Pangle) ad SDK's ad loader: every load answers its listener with "no ad".
package com.bytedance.sdk.openadsdk;

public class TTAdNative {
    public static final int NO_AD = 20001;

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    /**
     * Both loads fail within the call; the SDK's loader answers asynchronously, possibly with an
     * ad.
     */
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        listener.onError(NO_AD, "no ad");
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        listener.onError(NO_AD, "no ad");
    }
}
