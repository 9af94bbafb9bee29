/*
 * Holds one placement's settings, set once in the constructor with no setters; getAdapterItems
 * returns the list itself, so any change made through it reaches every reader.
 */
package com.beldedor.ads.manager.config;

import com.beldedor.ads.adapter.model.AdType;
import com.beldedor.ads.adapter.model.AdapterItem;

import java.util.ArrayList;

/**
 * One ad placement: its networks in order, how many load at once, its own preload delay.
 */
public class ConfigItem {

    private String adId;
    private AdType adType;
    private ArrayList<AdapterItem> adapterItems;
    /**
     * Read by the strategy; the strategy tests treat 0 as loading no network, 2 as loading the
     * first two, and -1 as loading every network.
     */
    private int concurrentLimit;
    /**
     * Milliseconds; the preload test expects this to be added to SettingsManager's delay for the
     * ad type.
     */
    private long preloadDelay;
    private boolean onlyWifi;

    public ConfigItem(String adId, AdType adType, ArrayList<AdapterItem> adapterItems, int concurrentLimit,
                      long preloadDelay, boolean onlyWifi) {
        this.adId = adId;
        this.adType = adType;
        this.adapterItems = adapterItems;
        this.concurrentLimit = concurrentLimit;
        this.preloadDelay = preloadDelay;
        this.onlyWifi = onlyWifi;
    }

    public String getAdId() {
        return adId;
    }

    public AdType getAdType() {
        return adType;
    }

    public ArrayList<AdapterItem> getAdapterItems() {
        return adapterItems;
    }

    public int getConcurrentLimit() {
        return concurrentLimit;
    }

    public long getPreloadDelay() {
        return preloadDelay;
    }

    public boolean isOnlyWifi() {
        return onlyWifi;
    }
}
