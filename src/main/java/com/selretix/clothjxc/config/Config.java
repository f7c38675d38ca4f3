/*
 * Global settings held in static fields.
 */
package com.selretix.clothjxc.config;

import com.selretix.clothjxc.BuildConfig;

/**
 * Server address and build switches.
 */
public class Config {
    /** Scheme, host and port of the backend, without a trailing slash; set by the system property clothjxc.baseURL. */
    public static String baseURL = System.getProperty("clothjxc.baseURL", "http://127.0.0.1:8080");
    /**
     * Public and not final, so other code can change it at run time; it starts false.
     */
    public static boolean isHuawei = false;
    /**
     * Copied from BuildConfig.DEBUG, which the Android build sets to true for debug builds and
     * false for release builds.
     */
    public static boolean is_debug = BuildConfig.DEBUG;
}
