/*
 * Runs the library end to end under Robolectric against a local stub ad server. It fakes a
 * connected Wi-Fi network, registers the stub adapter, turns on both auction switches and one
 * retry, then preloads a three-network interstitial placement. After the loads and auction
 * requests have had time to finish, it prints the server's rankings. It then peeks twice around a
 * show and prints the tracking events the server received.
 */
package com.beldedor.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.adapter.AdapterFactory;
import com.beldedor.ads.adapter.model.AdType;
import com.beldedor.ads.adapter.model.AdapterItem;
import com.beldedor.ads.manager.config.ConfigItem;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.settings.SettingsManager;
import com.beldedor.ads.manager.strategy.ParallelRequestStrategy;
import com.beldedor.ads.stub.StubAdAdapter;
import com.beldedor.ads.stub.StubAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The library's example, an app's part: run it with mvn -B test -Dtest=Example.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network is set because the strategy tests expect nothing to load without
        // one.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        StubAdServer server = new StubAdServer();
        BeldedorAdsSdk.init(app, server.getUrl());
        AdapterFactory.register("stub", StubAdAdapter.class);
        // One retry 1000 ms after a failure; the second network's entry sets fill to false, and
        // the strategy tests count on such an entry failing its load.
        SettingsManager.getInstance().setRetryTimes(1);
        SettingsManager.getInstance().setRetryIntervals(1000);
        OnlineConfig.getInstance().callAuctionEnabled = true;
        OnlineConfig.getInstance().serverAuctionEnabled = true;

        ArrayList<AdapterItem> networks = new ArrayList<>();
        networks.add(new AdapterItem("stub", "{\"name\":\"first\",\"bid\":true}"));
        networks.add(new AdapterItem("stub", "{\"name\":\"second\",\"fill\":false}"));
        networks.add(new AdapterItem("stub", "{\"name\":\"third\",\"bid\":true}"));
        ParallelRequestStrategy strategy = new ParallelRequestStrategy();
        // Concurrency limit 2, no placement preload delay, not limited to Wi-Fi.
        strategy.setConfigItem(new ConfigItem("example_interstitial", AdType.INTERSTITIAL, networks, 2, 0, false));
        strategy.preload(app);
        // The work thread runs on Robolectric's clock; the loads and requests on real threads.
        for (int i = 0; i < 30; i++) {
            // Thirty passes of 100 ms on both clocks give about 3 s of fake and real time, enough
            // for the 1000 ms retry and the auction round trips.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        System.out.println("auction rankings: " + server.rankings);

        // The first id of the first ranking is the server's best bid.
        String serverFirst = server.rankings.get(0).getString(0);
        AdAdapter ad = strategy.peek(app, null, false);
        print("first peek", ad, serverFirst);
        // Reporting the show should drop that adapter, so the next peek returns another network.
        strategy.doAfterAdapterShowed(ad, ad.getRequestId());
        print("second peek after the first was shown", strategy.peek(app, null, false), serverFirst);
        // Gives the request executor time to send the queued tracking events before they are
        // printed and the server stops.
        Thread.sleep(500);
        System.out.println("tracked events:");
        for (String event : server.events) {
            System.out.println("  " + event);
        }
        server.stop();
    }

    private static void print(String step, AdAdapter ad, String serverFirst) {
        // With no platform asked for, peek takes the server's first (preload source 1), else config order (3).
        String source = ad.getRequestId().equals(serverFirst) ? "1, server order" : "3, config order";
        System.out.println(step + ": " + ad.getAdapterItem().affInfo + " request id " + ad.getRequestId()
                + ", preload source " + source);
    }
}
