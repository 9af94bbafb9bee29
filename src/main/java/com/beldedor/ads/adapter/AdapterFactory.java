package com.beldedor.ads.adapter;

import com.beldedor.ads.adapter.model.AdType;
import com.beldedor.ads.adapter.model.AdapterItem;
import com.beldedor.ads.tool.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The network adapters by platform.
 */
public class AdapterFactory {

    private static Map<String, Class<? extends AdAdapter>> adapterClasses = new ConcurrentHashMap<>();

    public static void register(String platform, Class<? extends AdAdapter> adapterClass) {
        adapterClasses.put(platform, adapterClass);
    }

    /**
     * A new adapter for the item's platform, or null where the platform has none or it can't be made.
     */
    public static AdAdapter create(AdType adType, AdapterItem item) {
        try {
            Class<? extends AdAdapter> adapterClass = adapterClasses.get(item.platform);
            if (adapterClass == null) {
                return null;
            }
            return adapterClass.getConstructor(AdType.class, AdapterItem.class).newInstance(adType, item);
        } catch (Throwable e) {
            Logger.e(e.getMessage());
            return null;
        }
    }
}
