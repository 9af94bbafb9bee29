package com.beldedor.ads.stub;

import android.content.Context;

import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.adapter.model.AdType;
import com.beldedor.ads.adapter.model.AdapterItem;
import com.beldedor.ads.manager.load.LoadCallback;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for an outside ad network's adapter. Its affInfo is JSON: "fill" (default true) false
 * answers no fill; "bid" (default false) true gives the answer a new bid id. It answers at once.
 */
public class StubAdAdapter extends AdAdapter {

    public StubAdAdapter(AdType adType, AdapterItem adapterItem) {
        super(adType, adapterItem);
    }

    @Override
    public void load(Context context, LoadCallback callback) {
        JSONObject info;
        try {
            info = new JSONObject(adapterItem.affInfo);
        } catch (Exception e) {
            callback.onError(adapterItem, "bad_aff_info");
            return;
        }
        if (!info.optBoolean("fill", true)) {
            callback.onError(adapterItem, "no_fill");
            return;
        }
        if (info.optBoolean("bid", false)) {
            serverRequestId = UUID.randomUUID().toString();
        }
        callback.onLoaded(adapterItem);
    }
}
