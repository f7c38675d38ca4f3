// Stand-in for the Pangle ad SDK's AdSlot (no registry serves the SDK): the request is built and never served.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    private AdSlot() {
    }

    /**
     * Setters here drop their arguments; the SDK's builder stores each one in the built slot.
     */
    public static class Builder {

        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        public Builder setAdCount(int adCount) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType adLoadType) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
