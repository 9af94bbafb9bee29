/*
 * Gives each install one key from a process-wide singleton: the first call writes a random UUID to
 * the private beldedor_ads preferences, and later calls read that same value back.
 */
package com.beldedor.ads.dynamic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * This install's key: a random UUID made on first use and kept in the app's preferences.
 */
public class DynamicKeyProvider {

    private static final DynamicKeyProvider INSTANCE = new DynamicKeyProvider();

    public static DynamicKeyProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two first calls on this instance can't both miss and write different
     * keys; apply() writes to disk later, but the in-memory preferences hold the key at once.
     */
    public synchronized String getDynamicKey(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("beldedor_ads", Context.MODE_PRIVATE);
        String key = preferences.getString("dynamic_key", null);
        // An empty stored value is treated like a missing one and replaced with a new UUID.
        if (TextUtils.isEmpty(key)) {
            key = UUID.randomUUID().toString();
            preferences.edit().putString("dynamic_key", key).apply();
        }
        return key;
    }
}
