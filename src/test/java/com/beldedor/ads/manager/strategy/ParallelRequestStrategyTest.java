/*
 * Tests ParallelRequestStrategy with real HTTP to a stub server and with the stub adapter. setUp
 * fakes Wi-Fi, points the SDK at a new server, registers the stub under two platform names, and
 * resets the shared SettingsManager and OnlineConfig values to zero or off. Each test drives a
 * strategy and then polls the LoadManager map or the events the server recorded. Delayed work is
 * released by advancing Robolectric's main looper, and real threads by sleeping. Each network has
 * a distinct name, so lookups by item key can't match another network.
 */
package com.beldedor.ads.manager.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.adapter.AdapterFactory;
import com.beldedor.ads.adapter.model.AdType;
import com.beldedor.ads.adapter.model.AdapterItem;
import com.beldedor.ads.manager.config.ConfigItem;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.manager.load.LoadManager;
import com.beldedor.ads.manager.settings.SettingsManager;
import com.beldedor.ads.stub.StubAdAdapter;
import com.beldedor.ads.stub.StubAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The strategy's jobs, with the stub network adapter and the stub ad server of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class ParallelRequestStrategyTest {

    private Application app;
    private StubAdServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        server = new StubAdServer();
        BeldedorAdsSdk.init(app, server.getUrl());
        AdapterFactory.register("stub", StubAdAdapter.class);
        AdapterFactory.register("other", StubAdAdapter.class);
        SettingsManager settings = SettingsManager.getInstance();
        // Reset because these singletons keep values from earlier tests; a retry count of 0 and an
        // empty interval list mean no retries and 0 ms intervals.
        settings.setRetryTimes(0);
        settings.setRetryIntervals();
        settings.setPreloadDelay(AdType.INTERSTITIAL, 0);
        OnlineConfig.getInstance().delayEnabled = false;
        OnlineConfig.getInstance().callAuctionEnabled = false;
        OnlineConfig.getInstance().serverAuctionEnabled = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadTakesTheConcurrentLimitAndLogsTheLoadEventByAdType() throws Exception {
        ArrayList<AdapterItem> none = stubs("limit0-a");
        // Limit 0 should load nothing, limit 2 only the first two networks, and -1 every network.
        configured("limit0", AdType.EXIT, none, 0).load(app);
        ArrayList<AdapterItem> limited = stubs("limit2-a", "limit2-b", "limit2-c");
        configured("limit2", AdType.INTERSTITIAL, limited, 2).load(app);
        ArrayList<AdapterItem> all = stubs("limitAll-a", "limitAll-b", "limitAll-c");
        configured("limitAll", AdType.REWARDVIDEO, all, -1).load(app);

        // After both placements are loaded, 300 ms more must pass with the third limited network
        // and the limit-0 network still not loaded.
        waitFor(loaded(limited.get(0), limited.get(1), all.get(0), all.get(1), all.get(2)));
        Thread.sleep(300);
        assertFalse(loaded(limited.get(2)).call());
        assertFalse(loaded(none.get(0)).call());
        // The counts 1, 3 and 4 fit one placement-level LOAD event plus one per started network;
        // the key's middle part follows the ad type: ETA for EXIT, IL for INTERSTITIAL, RDA for
        // REWARDVIDEO.
        waitFor(tracked("_NEW_ETA_LOAD", "__ad_id=limit0", 1));
        waitFor(tracked("_NEW_IL_LOAD", "__ad_id=limit2", 3));
        waitFor(tracked("_NEW_RDA_LOAD", "__ad_id=limitAll", 4));
    }

    @Test
    public void aLoadWhileAFillUpSpacesItsRequestsStartsNoSecondFillUp() throws Exception {
        OnlineConfig.getInstance().delayEnabled = true;
        ArrayList<AdapterItem> items = stubs("filling-a", "filling-b", "filling-c");
        ParallelRequestStrategy strategy = configured("filling", AdType.INTERSTITIAL, items, -1);
        strategy.load(app);
        Thread.sleep(200);
        strategy.load(app);
        Thread.sleep(200);
        strategy.load(app);
        waitFor(loaded(items.get(0), items.get(1), items.get(2)));
        // Exactly one LOAD event for the first network shows that the second and third load calls,
        // made while requests were spaced, did not start it again.
        assertTrue(tracked("_NEW_IL_LOAD", items.get(0), 1).call());
    }

    @Test
    public void preloadWaitsForTheSettingsDelayFromInitPlusThePlacementDelay() throws Exception {
        // Expected wait: 10000 ms from the settings plus 5000 ms from the placement, 15000 ms in
        // all.
        SettingsManager.getInstance().setPreloadDelay(AdType.INTERSTITIAL, 10000);
        ArrayList<AdapterItem> items = stubs("preload-a");
        ParallelRequestStrategy strategy = configured("preload", AdType.INTERSTITIAL, items, 1, 5000);
        strategy.preload(app);

        // At 10000 ms nothing may have loaded; at 16000 ms, past the 15000 ms mark, the load must
        // have run.
        ShadowLooper.idleMainLooper(10000, TimeUnit.MILLISECONDS);
        Thread.sleep(300);
        assertFalse(loaded(items.get(0)).call());
        ShadowLooper.idleMainLooper(6000, TimeUnit.MILLISECONDS);
        waitFor(loaded(items.get(0)));
    }

    @Test
    public void aPreloadAfterItsActivityFinishedLoadsWithTheApplication() throws Exception {
        AdapterFactory.register("context", ContextKeepingAdapter.class);
        ArrayList<AdapterItem> items = new ArrayList<>(Arrays.asList(new AdapterItem("context", "{\"name\":\"activity-a\"}")));
        ParallelRequestStrategy strategy = configured("activity", AdType.INTERSTITIAL, items, -1);
        final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        strategy.preload(activity);
        // The adapter must first see the activity, then the application on the second preload
        // after the activity finished.
        waitFor(loadedWith(activity));
        activity.finish();
        strategy.preload(app);
        waitFor(loadedWith(app));
    }

    @Test
    public void failuresPromoteAWaitingNetworkAndAreReportedAndRetriedBySettings() throws Exception {
        // Two retries, 1000 ms then 2000 ms apart.
        SettingsManager.getInstance().setRetryTimes(2);
        SettingsManager.getInstance().setRetryIntervals(1000, 2000);
        AdapterItem unknown = new AdapterItem("nowhere", "{\"name\":\"results-unknown\"}");
        AdapterItem noFill = new AdapterItem("stub", "{\"name\":\"results-nofill\",\"fill\":false}");
        ArrayList<AdapterItem> waiting = stubs("results-a", "results-b");
        ArrayList<AdapterItem> items = new ArrayList<>(Arrays.asList(unknown, noFill, waiting.get(0), waiting.get(1)));
        configured("results", AdType.INTERSTITIAL, items, 2).load(app);

        // The unknown platform has no adapter and the no-fill network fails, so under limit 2 the
        // two waiting networks take their places.
        waitFor(loaded(waiting.get(0), waiting.get(1)));
        waitFor(tracked("_NEW_IL_LOAD", noFill, 1));
        // Retry 1 follows after getRetryInterval(0) = 1000 ms and retry 2 after
        // getRetryInterval(1) = 2000 ms; with a retry count of 2 there is no third, so the count
        // stays at 3 even after 10000 ms more.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        waitFor(tracked("_NEW_IL_LOAD", noFill, 2));
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        waitFor(tracked("_NEW_IL_LOAD", noFill, 3));
        ShadowLooper.idleMainLooper(10000, TimeUnit.MILLISECONDS);
        Thread.sleep(300);
        assertTrue(tracked("_NEW_IL_LOAD", noFill, 3).call());
        // The no-fill network's failure is reported once after its last try; the unknown platform
        // gets one LOAD, no LOADNOK and no retry.
        assertTrue(tracked("_NEW_IL_LOADNOK", noFill, 1).call());
        assertTrue(tracked("_NEW_IL_LOAD", unknown, 1).call());
        assertTrue(tracked("_NEW_IL_LOADNOK", unknown, 0).call());
    }

    @Test
    public void nothingLoadsWithoutNetworkOrOffWifiForAWifiOnlyPlacement() throws Exception {
        ArrayList<AdapterItem> items = stubs("network-a");
        // No active network, then mobile for a Wi-Fi-only placement; the same item is used for
        // both, so one final check covers both cases.
        setNetwork(-1);
        configured("network", AdType.INTERSTITIAL, items, -1).load(app);
        Thread.sleep(300);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        ParallelRequestStrategy wifiOnly = new ParallelRequestStrategy();
        wifiOnly.setConfigItem(new ConfigItem("network-wifi", AdType.INTERSTITIAL, items, -1, 0, true));
        wifiOnly.load(app);
        Thread.sleep(300);
        assertFalse(loaded(items.get(0)).call());
    }

    @Test
    public void peekTakesServerOrderThenPlatformThenConfigOrder() throws Exception {
        OnlineConfig.getInstance().callAuctionEnabled = true;
        OnlineConfig.getInstance().serverAuctionEnabled = true;
        // The spacing between requests makes the first network bid first, so the server ranks it last.
        OnlineConfig.getInstance().delayEnabled = true;
        ArrayList<AdapterItem> bidders = new ArrayList<>(Arrays.asList(
                new AdapterItem("stub", "{\"name\":\"auction-a\",\"bid\":true}"),
                new AdapterItem("stub", "{\"name\":\"auction-b\",\"bid\":true}")));
        ParallelRequestStrategy auctioned = configured("auction", AdType.INTERSTITIAL, bidders, -1);
        auctioned.load(app);
        // Waits until the server has ranked at least once, then sleeps so that the answer reaches
        // the strategy.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.rankings.isEmpty();
            }
        });
        Thread.sleep(300);
        AdAdapter first = auctioned.peek(app, null, false);
        // The server's top id must be peeked first, and it belongs to the second bidder in config
        // order.
        assertEquals(server.rankings.get(0).getString(0), first.getRequestId());
        assertEquals(bidders.get(1), first.getAdapterItem());

        ArrayList<AdapterItem> items = stubs("order-a");
        items.add(new AdapterItem("other", "{\"name\":\"order-b\"}"));
        ParallelRequestStrategy plain = configured("order", AdType.INTERSTITIAL, items, -1);
        plain.load(app);
        waitFor(loaded(items.get(0), items.get(1)));
        // When a platform is asked for, peek returns that platform's network although it is second
        // in the config; with none asked for, config order gives the first.
        assertEquals(items.get(1), plain.peek(app, "other", false).getAdapterItem());
        assertEquals(items.get(0), plain.peek(app, null, false).getAdapterItem());
    }

    @Test
    public void aShownAdIsNotPeekedAgain() throws Exception {
        ArrayList<AdapterItem> items = stubs("shown-a", "shown-b");
        ParallelRequestStrategy strategy = configured("shown", AdType.INTERSTITIAL, items, -1);
        strategy.load(app);
        waitFor(loaded(items.get(0), items.get(1)));
        AdAdapter shown = strategy.peek(app, null, false);
        strategy.doAfterAdapterShowed(shown, shown.getRequestId());
        assertEquals(items.get(1), strategy.peek(app, null, false).getAdapterItem());
        // The shown adapter must also be gone from LoadManager's map.
        assertNull(LoadManager.getInstance().getAdAdapter(items.get(0).getKey()));
    }

    /**
     * A placement with no preload delay that is not limited to Wi-Fi.
     */
    private ParallelRequestStrategy configured(String adId, AdType adType, ArrayList<AdapterItem> items, int limit) {
        return configured(adId, adType, items, limit, 0);
    }

    private ParallelRequestStrategy configured(String adId, AdType adType, ArrayList<AdapterItem> items, int limit,
                                               long preloadDelay) {
        ParallelRequestStrategy strategy = new ParallelRequestStrategy();
        strategy.setConfigItem(new ConfigItem(adId, adType, items, limit, preloadDelay, false));
        return strategy;
    }

    /**
     * Stub-platform items whose affInfo is JSON holding only a name; distinct names give distinct
     * item keys.
     */
    private static ArrayList<AdapterItem> stubs(String... names) {
        ArrayList<AdapterItem> items = new ArrayList<>();
        for (String name : names) {
            items.add(new AdapterItem("stub", "{\"name\":\"" + name + "\"}"));
        }
        return items;
    }

    /** A stub network that keeps the context of its latest load. */
    public static class ContextKeepingAdapter extends StubAdAdapter {
        /**
         * Static and volatile: written on the thread that runs the load and read by the polling
         * test thread.
         */
        static volatile Context lastContext;

        public ContextKeepingAdapter(AdType adType, AdapterItem adapterItem) {
            super(adType, adapterItem);
        }

        @Override
        public void load(Context context, LoadCallback callback) {
            lastContext = context;
            super.load(context, callback);
        }
    }

    private static Callable<Boolean> loadedWith(final Context context) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An identity check: the very context object the strategy passed in.
                return ContextKeepingAdapter.lastContext == context;
            }
        };
    }

    /** A type of -1 leaves the device with no active network. */
    private void setNetwork(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static Callable<Boolean> loaded(final AdapterItem... items) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (AdapterItem item : items) {
                    AdAdapter adapter = LoadManager.getInstance().getAdAdapter(item.getKey());
                    // Needs the adapter stored in LoadManager and its loaded flag set.
                    if (adapter == null || !adapter.isReady()) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    /** The server got exactly count events of this key for this network. */
    private Callable<Boolean> tracked(String key, AdapterItem item, int count) throws Exception {
        // The value is URL-encoded to match the raw query text, since TrackingHelper sends
        // parameter values exactly as its callers give them.
        return tracked(key, "__aff_info=" + URLEncoder.encode(item.affInfo, "UTF-8"), count);
    }

    /** The server got exactly count events of this key with this parameter. */
    private Callable<Boolean> tracked(final String key, final String param, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int found = 0;
                for (String event : server.events) {
                    // Splitting on & gives whole name=value pairs, so contains needs an exact pair
                    // and a prefix can't match.
                    ArrayList<String> params = new ArrayList<>(Arrays.asList(event.split("&")));
                    if (params.contains("key=" + key) && params.contains(param)) {
                        found++;
                    }
                }
                return found == count;
            }
        };
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times at 50 ms, about 5 s, then checks once more so that a timeout fails
        // the test.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}
