/*
 * Delegates dp-to-pixel conversion to AppUtils with the given context; any rounding is AppUtils's.
 */
package com.selretix.clothjxc.utils;

import android.content.Context;

import com.selretix.clothjxc.AppUtils;

/**
 * Unit conversions for drawing.
 */
public class UIUtils {
    public static int dp2px(Context context, int dp) {
        return AppUtils.dp2px(context, dp);
    }
}
