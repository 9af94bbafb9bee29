/*
 * Talks to the ad server whose base URL BeldedorAdsSdk.init stored. Auction requests post a JSON
 * list of request ids, and tracking requests send a GET with a query. Both run on one
 * single-thread executor, so they reach the server in the order they were submitted and never
 * overlap. Results reach the Callback on that executor thread, not on the caller's thread.
 */
package com.beldedor.ads.request;

import android.content.Context;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.request.callback.Callback;
import com.beldedor.ads.tool.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the ad server, one at a time on a background thread.
 */
public class RequestHelper {

    /**
     * With one thread for every request, a slow auction holds the tracking requests behind it for
     * up to its 10 s connect and 10 s read timeouts.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Posts {"ids":[...]} to /auction; the server answers {"d":[ids, best first]}.
     */
    public static void requestAuction(Context context, List<String> requestIds, final Callback callback) {
        final String body;
        try {
            // The ids are copied here, on the caller's thread, as the caller keeps changing its list.
            body = new JSONObject().put("ids", new JSONArray(requestIds)).toString();
        } catch (Exception e) {
            // A JSON error is reported on the caller's thread, and nothing is queued.
            callback.onFailed(e);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    response = request("POST", "/auction", body);
                } catch (Exception e) {
                    Logger.e("auction failed: " + e.getMessage());
                    // Any failure, a non-200 status included, goes to onFailed and skips
                    // onSuccess.
                    callback.onFailed(e);
                    return;
                }
                // The raw body string is passed on; reading the ranked list out of it is left to
                // the callback.
                callback.onSuccess(response);
            }
        });
    }

    public static void requestTracking(final String query) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Tracking has no callback, so a failure is only logged and the event is not
                    // sent again.
                    request("GET", "/track?" + query, null);
                } catch (Exception e) {
                    Logger.e("tracking failed: " + e.getMessage());
                }
            }
        });
    }

    private static String request(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BeldedorAdsSdk.getServerUrl() + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Only the auction POST carries a body; tracking passes null and sends only its query
            // in the path.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, is thrown as an IOException
            // that names the method, path and code.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException(method + " " + path + ": HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the stream in 4 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                response.write(buffer, 0, n);
            }
            in.close();
            return response.toString("UTF-8");
        } finally {
            // Runs on success and on every thrown failure, releasing the connection either way.
            connection.disconnect();
        }
    }
}
