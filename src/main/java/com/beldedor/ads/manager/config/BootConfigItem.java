/*
 * Adds a free-form tag string to a ConfigItem; the six other values go straight to the parent
 * constructor, and getTag only hands the tag back.
 */
package com.beldedor.ads.manager.config;

import com.beldedor.ads.adapter.model.AdType;
import com.beldedor.ads.adapter.model.AdapterItem;

import java.util.ArrayList;

/**
 * A placement with a tag: "boot" for the start-up placement.
 */
public class BootConfigItem extends ConfigItem {

    private String tag;

    public BootConfigItem(String adId, AdType adType, ArrayList<AdapterItem> adapterItems, int concurrentLimit,
                          long preloadDelay, boolean onlyWifi, String tag) {
        super(adId, adType, adapterItems, concurrentLimit, preloadDelay, onlyWifi);
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
