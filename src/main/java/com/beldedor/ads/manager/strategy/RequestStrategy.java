/*
 * The contract that a placement's loading strategy fulfils: take its config, load or preload ads,
 * pick a loaded adapter by platform, and drop an adapter once it is shown.
 */
package com.beldedor.ads.manager.strategy;

import android.content.Context;

import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.manager.config.ConfigItem;

/**
 * How a placement's ads are loaded and handed out.
 */
public interface RequestStrategy {

    void load(Context context);

    AdAdapter peek(Context context, String platform, boolean isRefillNow);

    void preload(Context context);

    void setConfigItem(ConfigItem item);

    void doAfterAdapterShowed(AdAdapter adapter, String requestId);
}
