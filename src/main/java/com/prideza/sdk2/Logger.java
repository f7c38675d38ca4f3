/*
 * Every overload funnels into write, which prints to Logcat under the given tag while logging is
 * enabled. When a file is set, write also appends a timestamped line to it. The aliases (log, d,
 * debug, i, info) differ only in priority and default tag, and the Throwable overloads log the
 * full stack trace as text.
 */
package com.prideza.sdk2;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK 日志：写到 Logcat，设置了文件时同时追加到文件
 */
public class Logger {
    private static final String TAG = "PrinterSdk";
    /**
     * On by default, so messages reach Logcat until setLogEnable(false, ...) is called.
     */
    private static boolean enable = true;
    /**
     * Null means Logcat only; it is replaced together with enable by setLogEnable.
     */
    private static File logFile;

    public static void setLogEnable(boolean enable, File file) {
        Logger.enable = enable;
        Logger.logFile = file;
    }

    public static void log(String msg) {
        write(Log.DEBUG, TAG, msg);
    }

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void d(String msg) {
        write(Log.DEBUG, TAG, msg);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, Throwable e) {
        write(Log.DEBUG, tag, stackTrace(e));
    }

    public static void debug(String msg) {
        write(Log.DEBUG, TAG, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void warn(String msg) {
        write(Log.WARN, TAG, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void error(String tag, Throwable e) {
        write(Log.ERROR, tag, stackTrace(e));
    }

    private static String stackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Synchronized, so lines from different threads are written to Logcat and the file one call at
     * a time.
     */
    private static synchronized void write(int priority, String tag, String msg) {
        if (!enable) return;
        // String.valueOf makes a null message print as the text "null".
        Log.println(priority, tag, String.valueOf(msg));
        if (logFile == null) return;
        // The timestamp uses device local time with milliseconds, and a new formatter is created
        // on every call.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Opens in append mode and closes after each line, so nothing is held buffered between
        // calls.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // File errors go straight to Log.w rather than back through write, which would try the
            // same file again.
            Log.w(TAG, "log file: " + e.getMessage());
        }
    }
}
