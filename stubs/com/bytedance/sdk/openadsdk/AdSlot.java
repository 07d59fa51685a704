// Stand-in for the TT (Pangle) ad SDK's AdSlot: the settings the app passes have no ad to shape.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    /**
     * Settings are dropped here; the SDK's builder keeps them.
     */
    public static class Builder {
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
