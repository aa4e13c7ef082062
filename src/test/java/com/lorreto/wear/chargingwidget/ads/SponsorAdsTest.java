/*
 * Robolectric tests of what a SponsorAds refresh stores, using an in-process HttpServer that
 * returns whatever string `answer` holds. Each refresh call sets the answer, runs SponsorAds.init,
 * drains background work and reads the table back as "id title category package" rows. That shows
 * inserts, updates by target URL, entries skipped for this app or for a missing key, and answers
 * that leave the table unchanged.
 */
package com.lorreto.wear.chargingwidget.ads;

import android.content.Context;

import com.lorreto.wear.chargingwidget.model.SponsorAdItem;
import com.lorreto.wear.chargingwidget.util.ServerConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lorreto.wear.chargingwidget.Background.drain;
import static com.lorreto.wear.chargingwidget.Background.freshDatabase;
import static org.junit.Assert.assertEquals;

/** SponsorAds' rules for what a refresh stores, against a server on 127.0.0.1 answering a set body. */
@RunWith(RobolectricTestRunner.class)
public class SponsorAdsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * volatile because the server's handler thread reads it while the test thread sets it.
     */
    private volatile String answer;

    @Before
    public void serve() throws Exception {
        freshDatabase();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer to send no body; 0 would mean a chunked body of
            // unknown length.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Port 0 binds a free port, read back here for the base URL.
        ServerConfig.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void insertsNewAppsUpdatesKnownOnesByTargetUrlAndSkipsThisApp() throws Exception {
        // The entry whose package is this app's own is dropped, so only com.a is stored.
        assertEquals(Arrays.asList("1 Weather Tools com.a"),
                refresh(list(ad("1", "Weather", "Tools", "com.a"), ad("3", "Me", "Tools", app.getPackageName()))));
        // Same target_url: updated in place, an empty category keeps the stored one.
        assertEquals(Arrays.asList("9 Weather Pro Tools com.a", "2 Weather Pro Health com.b"),
                refresh(list(ad("9", "Weather Pro", "", "com.a"), ad("2", "Weather Pro", "Health", "com.b"))));
    }

    @Test
    public void emptyAnswersAndAFailedConnectionLeaveTheTable() throws Exception {
        List<String> stored = refresh(list(ad("1", "Weather", "Tools", "com.a")));
        // Three empty forms (an empty body, a bare array, and the wrapper with an empty array);
        // the answer doubles as the assertion message.
        for (String empty : new String[] {"", "[]", list()}) {
            assertEquals(empty, stored, refresh(empty));
        }
        // With the server stopped, the refresh cannot connect, and the rows from the first refresh
        // must remain.
        server.stop(0);
        assertEquals(stored, refresh(list(ad("2", "Steps", "Health", "com.b"))));
    }

    @Test
    public void anEntryMissingAKeyIsSkipped() throws Exception {
        // Removes the clicks pair and its trailing comma, so that entry lacks one key while the
        // JSON stays valid.
        String noClicks = ad("1", "Weather", "Tools", "com.a").replace("\"clicks\":\"5\",", "");
        assertEquals(Arrays.asList("2 Steps Health com.b"), refresh(list(noClicks, ad("2", "Steps", "Health", "com.b"))));
    }

    /** Runs a refresh against the given answer; the stored rows as "id title category target". */
    private List<String> refresh(String body) throws InterruptedException {
        answer = body;
        SponsorAds.init(app);
        drain();
        List<String> rows = new ArrayList<>();
        ArrayList<SponsorAdItem> ads = SponsorAds.loadAds(app);
        // loadAds may return null; it is treated as no rows.
        for (SponsorAdItem ad : ads == null ? new ArrayList<SponsorAdItem>() : ads) {
            rows.add(ad.getAdvertisementId() + " " + ad.getTitle() + " " + ad.getCategory() + " "
                    + ad.getTargetUrl().replace("https://store.example/", ""));
        }
        return rows;
    }

    private static String ad(String id, String title, String category, String packageName) {
        // Builds one ad entry with every value as a JSON string; the target URL and icon path are
        // derived from the package and id.
        return "{\"advertisement_id\":\"" + id + "\",\"title\":\"" + title + "\",\"category\":\"" + category
                + "\",\"packagename\":\"" + packageName + "\",\"target_url\":\"https://store.example/" + packageName
                + "\",\"clicks\":\"5\",\"iconurl\":\"icons/" + id + ".png\"}";
    }

    private static String list(String... ads) {
        // Wraps entries in the VBlockerApp array; with no arguments it gives an empty array.
        return "{\"VBlockerApp\":[" + String.join(",", ads) + "]}";
    }
}
