/*
 * Receives the result of AdAdapter.setAuctionRequestId, always given the adapter's own request id.
 */
package com.beldedor.ads.adapter;

public interface CallAuctionListener {

    void onSuccess(String requestId);

    void onFail(String requestId);
}
