package com.beldedor.ads.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.model.AdType;
import com.beldedor.ads.adapter.model.AdapterItem;
import com.beldedor.ads.manager.load.LoadCallback;

import java.util.UUID;

/**
 * One ad network's ad of one load. A network's adapter loads it in {@link #load}.
 */
public abstract class AdAdapter {

    protected AdType adType;
    protected AdapterItem adapterItem;
    /**
     * The bid id of the network's answer; set by {@link #load} before it calls back.
     */
    protected String serverRequestId;
    private String requestId = UUID.randomUUID().toString();
    private String auctionRequestId;
    private CallAuctionListener callAuctionListener;
    private volatile boolean loaded;
    private int preloadSource;

    public AdAdapter(AdType adType, AdapterItem adapterItem) {
        this.adType = adType;
        this.adapterItem = adapterItem;
    }

    /**
     * Loads the network's ad, then calls back onLoaded(adapterItem) or onError(adapterItem, message).
     */
    public abstract void load(Context context, LoadCallback callback);

    public String getType() {
        return adapterItem.platform;
    }

    public AdapterItem getAdapterItem() {
        return adapterItem;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getServerRequestId() {
        return serverRequestId;
    }

    public boolean needAuction() {
        return !TextUtils.isEmpty(serverRequestId);
    }

    public void setCallAuctionListener(CallAuctionListener listener) {
        callAuctionListener = listener;
    }

    /**
     * Keeps the id and answers the auction listener at once with this adapter's request id.
     */
    public void setAuctionRequestId(String id) {
        auctionRequestId = id;
        CallAuctionListener listener = callAuctionListener;
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(id)) {
            listener.onFail(requestId);
        } else {
            listener.onSuccess(requestId);
        }
    }

    public void markLoaded() {
        loaded = true;
    }

    public boolean isReady() {
        return loaded;
    }

    /**
     * The adapter leaves the preload pool for the caller, so it no longer answers the auction.
     */
    public void restoreForPreload() {
        callAuctionListener = null;
    }

    public void setPreloadSource(int preloadSource) {
        this.preloadSource = preloadSource;
    }
}
