/*
 * Robolectric tests of the remote config path. The first test fetches the stub server's config
 * through ConfigManager, and the second feeds hand-built JSON to single ConfigFetcher section
 * methods to check which row each section keeps for the SIM country. The third serves a config
 * lacking one section and checks that no section preference is written at all. All three share the
 * ConfigManager singleton and the SharedPreferenceUtil store: ConfigFetcher writes there and the
 * asserts read it back through ConfigManager's getters.
 */
package com.gallavel.anime.widget.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.gallavel.anime.widget.StartApp;
import com.gallavel.anime.widget.protect.Protector;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stub.StubServer;

/** Remote config. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    /**
     * The Robolectric application, passed to fetch and to ConfigFetcher as their context.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The singleton that the fetch and the section methods fill, and that every assert below
     * reads.
     */
    private final ConfigManager config = ConfigManager.getInstance();

    @Test
    public void fetchStoresEntriesForUserCountry() throws Exception {
        // The stub server has to be up before fetch, or the request has nothing to reach.
        StubServer.start();
        config.fetch(app);
        // The fetch finishes off the test thread, so this polls for up to 10000 ms. Two more-app
        // entries are taken as the sign that the config has been stored.
        StartApp.waitFor(() -> config.getMoreApp().size() == 2, 10000);
        // Built from Protector.getHost so the expected links follow the host that the stub server
        // answers on.
        String base = "https://" + Protector.getHost() + "/zeni-cute-battery-widget";
        // Robolectric's user is in the US.
        assertEquals(base + "/fanpage/us", config.getFanpage().getLink());
        assertEquals(base + "/youtube/us", config.getYoutube().getLink());
        assertEquals("US", config.getShopping().getTarget());
        assertEquals(6, config.getUpdate().getVersionCode());
        assertFalse(config.getRedirect().isEnable());
        assertEquals("Stub Notes", config.getMoreApp().get(1).getTitle());
    }

    @Test
    public void rowPickedByCountryWithDefFallback() throws Exception {
        // Every section below is matched against this SIM country.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("fr");
        // Built directly and never executed, so each section method runs on the JSON given to it
        // without any network request.
        ConfigFetcher fetcher = new ConfigFetcher(app);
        // Fanpage and YouTube match the country in any case; shopping only in exact case.
        fetcher.fetchFanpage(rows("fanpage", "fr"));
        fetcher.fetchYoutube(rows("youtube", "fr"));
        fetcher.fetchShopping(rows("shopping", "fr"));
        assertEquals("fr", config.getFanpage().getTarget());
        assertEquals("fr", config.getYoutube().getTarget());
        // The lower-case "fr" row is not taken for shopping, so it falls back to "def". Fanpage
        // and YouTube both took the same lower-case row.
        assertEquals("def", config.getShopping().getTarget());
        fetcher.fetchShopping(rows("shopping", "FR"));
        assertEquals("FR", config.getShopping().getTarget());
        // No row for the country: "def".
        fetcher.fetchFanpage(rows("fanpage", "DE"));
        // With the SIM still "fr", the only other row is "DE", so the "def" row is kept.
        assertEquals("def", config.getFanpage().getTarget());
    }

    /** {name: [def row, row for target]}, each row with the fields every section reads. */
    private static JSONObject rows(String name, String target) throws Exception {
        // %<s reuses the previous argument, so one value fills target, link and data_file_url. For
        // example, rows("youtube", "fr") gives {"youtube":[{target:def,…},{target:fr,…}]}, with
        // the def row first.
        String row = "{\"target\":\"%s\",\"link\":\"%<s\",\"data_file_url\":\"%<s\",\"enable\":true,\"show_price\":true}";
        return new JSONObject("{\"" + name + "\":[" + String.format(row, "def") + "," + String.format(row, target) + "]}");
    }

    @Test
    public void configMissingASectionStoresNothing() throws Exception {
        // Starts from the stub server's own config file, read relative to the working directory,
        // so every other section is valid.
        JSONObject json = new JSONObject(Files.readString(Paths.get("stubs/server/data/config.json")));
        // Makes the update section enabled and at version 7, so an empty update preference
        // afterwards cannot come from a disabled or older entry.
        json.getJSONObject("update_config").put("enable", true).put("versionCode", 7);
        json.remove("moreapp_config");
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        AtomicInteger served = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back below for the host.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        // Serves HTTPS using the stub server's SSL context.
        server.setHttpsConfigurator(new HttpsConfigurator(StubServer.sslContext()));
        // Counts requests, so the test can confirm the fetch really reached this server.
        server.createContext("/zeni-cute-battery-widget/config.php", ex -> {
            served.incrementAndGet();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            // Point the app's host at this server (App resets it for the next test).
            Field host = Protector.class.getDeclaredField("host");
            host.setAccessible(true);
            // The field is static, so null is passed as the target. Its value becomes the
            // "localhost:port" of this server.
            host.set(null, "localhost:" + server.getAddress().getPort());
            // Runs the fetch task on the thread pool and blocks on get for up to 10 s, so all of
            // its writes are done before the asserts. A slower run throws TimeoutException.
            new ConfigFetcher(app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(10, TimeUnit.SECONDS);
        } finally {
            // Stops at once (zero delay), even when the fetch threw.
            server.stop(0);
        }
        // Exactly one request, so the fetcher did not retry.
        assertEquals(1, served.get());
        // All six section keys must stay empty, so one missing section stops the whole config from
        // being stored, not only the more-app part.
        for (String key : new String[]{ConfigConstants.PREF_CONFIG_UPDATE_APP, ConfigConstants.PREF_CONFIG_REDIRECT,
                ConfigConstants.PREF_CONFIG_FANPAGE, ConfigConstants.PREF_CONFIG_YOUTUBE,
                ConfigConstants.PREF_CONFIG_SHOP, ConfigConstants.PREF_CONFIG_MORE_APP}) {
            assertTrue(key, SharedPreferenceUtil.getInstance().getString(key, "").isEmpty());
        }
    }
}
