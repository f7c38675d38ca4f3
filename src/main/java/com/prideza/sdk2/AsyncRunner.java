/*
 * Runs work on a shared pool of daemon background threads and hands work to the Android main
 * thread. execute and runInBackground make the same call. post and runOnMainThread differ only in
 * that the latter runs inline when already on the main looper.
 */
package com.prideza.sdk2;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台线程池与主线程投递
 */
public class AsyncRunner {
    /**
     * A cached pool reuses idle threads and creates new ones on demand. Because the threads are
     * daemons, they don't keep the process's JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "psdk-async");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static Handler mainHandler;

    /**
     * Created lazily under the class lock, so only one Handler bound to the main looper is ever
     * made.
     */
    private static synchronized Handler mainHandler() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void post(Runnable runnable) {
        mainHandler().post(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        // Runs synchronously when called on the main thread, so it finishes before the caller
        // continues, unlike post, which always queues.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else mainHandler().post(runnable);
    }
}
