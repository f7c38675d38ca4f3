/*
 * Static helpers that convert between dp and px using the display density, and read the screen
 * width and height in pixels.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class AppUtils {
    /**
     * 根据手机的分辨率从dp的单位 转成为px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        try {
            float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
            // example, 10 dp at density 2.75 gives 27.5, plus 0.5 is 28.
            return (int) (dpValue * scale + 0.5f);
        } catch (Exception e) {
            // If reading the density throws, for example on a null context, the input is returned
            // unconverted and truncated, as if density were 1.
            return (int)dpValue;
        }
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为dp
     */
    public static int px2dp(Context context, float pxValue) {
        try {
            float scale = context.getResources().getDisplayMetrics().density;
            return (int) (pxValue / scale + 0.5f);
        } catch (Exception e) {
            return (int)pxValue;
        }
    }


    /**
     * 获取手机显示屏宽度
     */
    public static int getPhoneWidthPixels(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Without a WindowManager the metrics are left unfilled, and the fresh object's width is
        // returned.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics.widthPixels;
    }

    /**
     * 获取手机显示屏高度
     */
    public static int getPhoneHeightPixels(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics.heightPixels;
    }
}
