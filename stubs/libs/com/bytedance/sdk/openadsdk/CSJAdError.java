// Stand-in for the Pangle ad SDK's CSJAdError (no registry serves the SDK).
package com.bytedance.sdk.openadsdk;

public class CSJAdError {

    private final String msg;

    CSJAdError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
