package com.beldedor.ads;

import android.content.Context;

/**
 * The library's start: it keeps the application context, the init time and the ad server's URL.
 */
public class BeldedorAdsSdk {

    private static Context context;
    private static long initTimestamp;
    private static String serverUrl;

    public static void init(Context context, String serverUrl) {
        BeldedorAdsSdk.context = context.getApplicationContext();
        BeldedorAdsSdk.initTimestamp = System.currentTimeMillis();
        BeldedorAdsSdk.serverUrl = serverUrl;
    }

    public static Context getContext() {
        return context;
    }

    public static long getInitTimestamp() {
        return initTimestamp;
    }

    public static String getServerUrl() {
        return serverUrl;
    }
}
