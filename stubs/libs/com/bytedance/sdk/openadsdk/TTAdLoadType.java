// Stand-in for the Pangle ad SDK's TTAdLoadType (no registry serves the SDK).
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    PRELOAD
}
