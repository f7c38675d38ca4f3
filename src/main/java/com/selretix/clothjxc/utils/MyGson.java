/*
 * One Gson built once and shared by every caller. Timestamp values go through
 * TimestampTypeAdapter, and other Date values use the pattern shown.
 */
package com.selretix.clothjxc.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.sql.Timestamp;

/**
 * The Gson the screens share: timestamps through TimestampTypeAdapter, dates as "yyyy-MM-dd HH:mm:ss".
 */
public class MyGson {
    private static final Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public static Gson getGson() {
        return gson;
    }
}
