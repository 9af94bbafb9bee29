package com.beldedor.ads.adapter.model;

/**
 * One ad network of a placement: the network's platform and its own placement data (a JSON string).
 */
public class AdapterItem {

    public String platform;
    public String affInfo;

    public AdapterItem(String platform, String affInfo) {
        this.platform = platform;
        this.affInfo = affInfo;
    }

    public String getKey() {
        return platform + "_" + affInfo;
    }
}
