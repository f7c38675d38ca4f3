// Stand-in for the Xiaomi push SDK's MiPushClient (no registry serves it): no push service, so no push id.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    private MiPushClient() {
    }

    /** The push registration id: "" as nothing is registered. */
    public static String getRegId(Context context) {
        return "";
    }
}
