/*
 * Singleton that builds an adapter through AdapterFactory for each load request, starts that
 * adapter's own load, and on success stores it in a concurrent map under the item's key before
 * telling the caller. Strategies read the map by key or through the live map, and take adapters
 * out with removeAdapter.
 */
package com.beldedor.ads.manager.load;

import android.content.Context;

import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.adapter.AdapterFactory;
import com.beldedor.ads.adapter.model.AdType;
import com.beldedor.ads.adapter.model.AdapterItem;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the networks' ads and keeps the loaded adapters by their item's key.
 */
public class LoadManager {

    private static final LoadManager INSTANCE = new LoadManager();
    private ConcurrentHashMap<String, AdAdapter> loadedAdapters = new ConcurrentHashMap<>();

    public static LoadManager getInstance() {
        return INSTANCE;
    }

    public void load(Context context, AdType adType, final AdapterItem item, final LoadCallback callback) {
        // A null adapter, from an unregistered platform or a failed constructor, fails at once
        // with a fixed message and no network call.
        final AdAdapter adapter = AdapterFactory.create(adType, item);
        if (adapter == null) {
            callback.onError(item, "adapter_factory_return_null");
            return;
        }
        adapter.load(context, new LoadCallback() {
            @Override
            public void onLoaded(Object o) {
                // Stored before the caller hears of it, so a callback that looks up the key finds
                // the adapter; a later load of the same item replaces the earlier adapter.
                loadedAdapters.put(item.getKey(), adapter);
                callback.onLoaded(item);
            }

            @Override
            public void onError(Object obj, String message) {
                // A failure stores nothing, and the caller gets the item rather than whatever
                // object the adapter passed.
                callback.onError(item, message);
            }
        });
    }

    public AdAdapter getAdAdapter(String key) {
        return loadedAdapters.get(key);
    }

    /**
     * The live map: callers may remove from it.
     */
    public ConcurrentHashMap<String, AdAdapter> getLoadedAdapters() {
        return loadedAdapters;
    }

    public void removeAdapter(String key) {
        loadedAdapters.remove(key);
    }
}
