/*
 * Singleton holding the server-set retry and delay values; each field is volatile or in a
 * concurrent map, so other threads see the latest value set, and each getter gives zero until
 * something is set.
 */
package com.beldedor.ads.manager.settings;

import com.beldedor.ads.adapter.model.AdType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ad server's settings, zero until set.
 */
public class SettingsManager {

    private static final SettingsManager INSTANCE = new SettingsManager();

    private volatile long delay;
    private volatile int retryTimes;
    private volatile long[] retryIntervals = new long[0];
    private Map<AdType, Long> preloadDelays = new ConcurrentHashMap<>();

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    /**
     * The interval before the retry that follows count retries; the last one for higher counts, 0 when none.
     */
    public long getRetryInterval(int count) {
        // Read once into a local so a concurrent setRetryIntervals can't swap the array between
        // the length check and the index.
        long[] intervals = retryIntervals;
        if (intervals.length == 0) {
            return 0;
        }
        // Example: with intervals 1000 and 2000, count 0 gives 1000, count 1 gives 2000, and count
        // 5 is clamped to the last, 2000.
        return intervals[Math.min(count, intervals.length - 1)];
    }

    public void setRetryIntervals(long... retryIntervals) {
        // The varargs array is kept as passed; a call with no arguments stores an empty array,
        // which makes every interval 0.
        this.retryIntervals = retryIntervals;
    }

    public long getPreloadDelay(AdType adType) {
        Long preloadDelay = preloadDelays.get(adType);
        return preloadDelay == null ? 0 : preloadDelay;
    }

    public void setPreloadDelay(AdType adType, long preloadDelay) {
        preloadDelays.put(adType, preloadDelay);
    }
}
