/*
 * Screen metrics for a context. Pixel sizes come from AppUtils and density from the display
 * metrics, and the dp sizes divide the first by the second.
 */
package com.selretix.clothjxc.utils;

import android.content.Context;

import com.selretix.clothjxc.AppUtils;

/**
 * The screen's size in pixels and in dp, and its density.
 */
public class ScreenUtil {

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidthPixels(Context context) {
        return AppUtils.getPhoneWidthPixels(context);
    }

    public static int getScreenHeightPixels(Context context) {
        return AppUtils.getPhoneHeightPixels(context);
    }

    public static float getScreenWidthDp(Context context) {
        // dp is pixels divided by density, so 1080 px at density 3.0 gives 360 dp. The float
        // division keeps any fraction.
        return getScreenWidthPixels(context) / getScreenDensity(context);
    }

    public static float getScreenHeightDp(Context context) {
        return getScreenHeightPixels(context) / getScreenDensity(context);
    }
}
