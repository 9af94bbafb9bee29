/*
 * Writes debug and error lines under one tag; String.valueOf turns a null message into the text
 * null instead of failing.
 */
package com.beldedor.ads.tool;

import android.util.Log;

public class Logger {

    private static final String TAG = "BeldedorAds";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
