/*
 * Gives the library one lazily started HandlerThread and lets callers post, delay or cancel
 * runnables on it, so queued work runs one item at a time in order.
 */
package com.beldedor.ads.tool;

import android.os.Handler;
import android.os.HandlerThread;

public class Helper {

    private static Handler workHandler;

    /**
     * The library's one work thread, started on first use.
     */
    private static synchronized Handler getWorkHandler() {
        // Checked under the class lock so concurrent first calls start only one thread.
        if (workHandler == null) {
            HandlerThread thread = new HandlerThread("beldedor-ads-work");
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
        return workHandler;
    }

    public static void runOnWorkThread(Runnable runnable) {
        getWorkHandler().post(runnable);
    }

    public static void runOnWorkThread(Runnable runnable, long delayMillis) {
        getWorkHandler().postDelayed(runnable, delayMillis);
    }

    public static void removeOnWorkThread(Runnable runnable) {
        // Cancels every pending post of that same runnable instance, delayed or not; a run that
        // has already started goes on.
        getWorkHandler().removeCallbacks(runnable);
    }
}
