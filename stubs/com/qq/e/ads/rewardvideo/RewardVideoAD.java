// Stand-in for the GDT (Tencent) ad SDK's rewarded video. It sends nothing anywhere and shows no ad:
// loadAD reports a load, showAD closes at once without a reward. Only a test's own call to
// setRewardGranted(true) makes showAD report a watched video with its reward.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {
    private static boolean rewardGranted = false;

    private final RewardVideoADListener listener;
    private boolean shown = false;
    private long expireTimestamp;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public static void setRewardGranted(boolean granted) {
        rewardGranted = granted;
    }

    public void loadAD() {
        // Valid for 30 minutes, on the elapsedRealtime clock the caller compares against.
        expireTimestamp = SystemClock.elapsedRealtime() + 30 * 60 * 1000;
        listener.onADLoad();
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        shown = true;
        if (rewardGranted) {
            listener.onADShow();
            listener.onADExpose();
            Map<String, Object> map = new HashMap<>();
            map.put("transId", "stand-in-" + SystemClock.elapsedRealtime());
            listener.onReward(map);
            listener.onVideoComplete();
        }
        listener.onADClose();
    }
}
