/*
 * Drops repeated clicks that come within a set interval, 1000 ms by default, of the last click it
 * let through.
 */
package com.selretix.clothjxc.utils;

import android.view.View;

public abstract class FastClickListener implements View.OnClickListener {
    private long mLastClickTime;
    private long interval = 1000;


    public FastClickListener() {
    }


    public FastClickListener(long interval) {
        this.interval = interval;
    }


    @Override
    public void onClick(View v) {
        long nowTime = System.currentTimeMillis();
        // The first click always passes because mLastClickTime starts at 0. Example with interval
        // 1000: clicks at t, t+400 and t+1200 fire, drop and fire. Only accepted clicks reset the
        // timer, and a gap of exactly 1000 ms is still dropped.
        if (nowTime - mLastClickTime > interval){
            onClick();
            mLastClickTime = nowTime;
        }
    }

    /**
     * 点击事件
     * */
    protected abstract void onClick();
}
