package com.beldedor.ads.manager.config;

/**
 * The switches of the online config, off until set.
 */
public class OnlineConfig {

    private static final OnlineConfig INSTANCE = new OnlineConfig();

    public volatile boolean delayEnabled;
    public volatile boolean callAuctionEnabled;
    public volatile boolean serverAuctionEnabled;

    public static OnlineConfig getInstance() {
        return INSTANCE;
    }
}
