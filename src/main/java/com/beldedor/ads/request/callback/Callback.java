/*
 * The outcome of a server request: the response body, or the exception that stopped it.
 */
package com.beldedor.ads.request.callback;

public interface Callback {

    void onSuccess(Object obj);

    void onFailed(Exception e);
}
