/*
 * Builds one tracking query fluently: build, setKey, addParams, then log. The query goes to
 * RequestHelper's tracking GET. error sends a fixed error event instead of the built one.
 */
package com.beldedor.ads.tool;

import com.beldedor.ads.request.RequestHelper;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One tracking event, sent to the ad server as key=KEY&name=value&...
 */
public class TrackingHelper {

    private String key;
    /**
     * Insertion-ordered, so parameters appear in the query in the order they were added; a
     * repeated name keeps its first position but takes the later value.
     */
    private Map<String, String> params = new LinkedHashMap<>();

    public static TrackingHelper build() {
        return new TrackingHelper();
    }

    public TrackingHelper setKey(String key) {
        this.key = key;
        return this;
    }

    public TrackingHelper addParams(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public void log() {
        // Values go as given: callers encode what needs it.
        StringBuilder query = new StringBuilder("key=").append(key);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            query.append('&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        send(query.toString());
    }

    public void error(String message) {
        try {
            // Unlike log, this URL-encodes the message, and a null message is sent as the text
            // null.
            send("key=error&message=" + URLEncoder.encode(String.valueOf(message), "UTF-8"));
        } catch (Throwable e) {
            Logger.e(e.getMessage());
        }
    }

    private static void send(String query) {
        Logger.d("tracking: " + query);
        RequestHelper.requestTracking(query);
    }
}
