// Stand-in for the Pangle ad SDK's TTAdManager (no registry serves the SDK): serves no ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
