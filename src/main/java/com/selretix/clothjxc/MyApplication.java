/*
 * Keeps one static Context for code that has none. The base context is stored as soon as it is
 * attached, and onCreate then replaces it with the application context.
 */
package com.selretix.clothjxc;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps the application context for the helpers that have no context of their own.
 */
public class MyApplication extends Application {
    private static Context context;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = base;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Returns null only if called before attachBaseContext has run.
     */
    public static Context getContext() {
        return context;
    }
}
