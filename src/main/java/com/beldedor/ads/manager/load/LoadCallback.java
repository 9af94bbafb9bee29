/*
 * Result of one load: the loaded object, or the object and an error message.
 */
package com.beldedor.ads.manager.load;

public interface LoadCallback {

    void onLoaded(Object o);

    void onError(Object obj, String message);
}
