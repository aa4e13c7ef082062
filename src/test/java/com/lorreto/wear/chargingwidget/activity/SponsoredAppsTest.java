/*
 * Robolectric test of the sponsored apps grid against a local AdServer on a free port. It copies
 * the ad data file and three icons into a temporary folder and points ServerConfig at the server.
 * It then checks the grid cells, the tap intent and the daily refresh alarm. The server rereads
 * the data file on every request, so the test can edit the copy and fire the alarm to see the
 * refreshed titles in stored ads.
 */
package com.lorreto.wear.chargingwidget.activity;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreto.wear.chargingwidget.R;
import com.lorreto.wear.chargingwidget.ads.SponsorAds;
import com.lorreto.wear.chargingwidget.model.SponsorAdItem;
import com.lorreto.wear.chargingwidget.util.ServerConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adserver.AdServer;

import static com.lorreto.wear.chargingwidget.Background.drain;
import static com.lorreto.wear.chargingwidget.Background.freshDatabase;
import static com.lorreto.wear.chargingwidget.Background.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The sponsored apps grid of the phone screen, filled from the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SponsoredAppsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheServedAppsAndTheAlarmRefreshesThem() throws Exception {
        freshDatabase();
        // A private copy under a temporary folder lets the test rewrite the data later without
        // touching the checked-in file.
        Path data = folder.getRoot().toPath().resolve("ads.tsv");
        Files.copy(Paths.get("stubs/adserver/ads.tsv"), data);
        // The icons go next to the data file because AdServer serves files from the data file's
        // folder.
        Files.createDirectory(data.resolveSibling("icons"));
        for (String icon : new String[] {"weather.png", "steps.png", "self.png"}) {
            Files.copy(Paths.get("stubs/adserver/icons", icon), data.resolveSibling("icons/" + icon));
        }
        // Port 0 lets the system choose a free port; baseUrl() reads back the one actually bound.
        AdServer server = new AdServer(0, data.toFile());
        ServerConfig.setBaseUrl(server.baseUrl());
        try {
            HandHeldActivity activity = Robolectric.buildActivity(HandHeldActivity.class).setup().get();
            RecyclerView grid = activity.findViewById(R.id.recycler_view);
            drain();
            // The served icons are 48 px wide, the placeholder 64.
            until(() -> grid.getChildCount() == 2 && iconWidth(grid, 0) == 48 && iconWidth(grid, 1) == 48);
            // Each cell reads as "title category iconWidth".
            assertEquals(Arrays.asList("Pulse Weather Weather 48", "Step Counter Health 48"), cells(grid));

            grid.getChildAt(0).performClick();
            Intent tap = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, tap.getAction());
            // A tap is expected to go through the server's redirect page with the ad id and the
            // unencoded target URL as parameters.
            assertEquals(server.baseUrl() + "ads/redirect.php?advertisement_id=101&target_url="
                    + "https://play.google.com/store/apps/details?id=com.example.pulseweather", tap.getDataString());

            // One alarm a day later; when it fires, the refresh runs again.
            AlarmManager alarms = app.getSystemService(AlarmManager.class);
            ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
            // 86400000 ms is 24 hours, allowed to be off by up to 60000 ms (one minute) for time
            // passed during the test.
            assertEquals(System.currentTimeMillis() + 86400000L, alarm.getTriggerAtMs(), 60000);
            // Renames one title in the data file; the server reads the file on each request, so
            // the next refresh returns the new title.
            Files.write(data, new String(Files.readAllBytes(data), StandardCharsets.UTF_8)
                    .replace("Pulse Weather", "Pulse Weather Pro").getBytes(StandardCharsets.UTF_8));
            // Sending the alarm's PendingIntent by hand triggers the same refresh the alarm would
            // when it fires.
            alarm.operation.send();
            until(() -> titles().contains("Pulse Weather Pro"));
            drain();
            assertEquals(Arrays.asList("Pulse Weather Pro", "Step Counter"), titles());
            // Still a single alarm after the refresh, so scheduling again must replace the alarm
            // rather than add a second one.
            assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        } finally {
            server.stop();
        }
    }

    private static int iconWidth(RecyclerView grid, int cell) {
        ImageView icon = grid.getChildAt(cell).findViewById(R.id.grid_item_image);
        // Throws ClassCastException if the cell still holds a drawable that is not a
        // BitmapDrawable.
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth();
    }

    private static List<String> cells(RecyclerView grid) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells.add(((TextView) grid.getChildAt(i).findViewById(R.id.grid_item_title)).getText() + " "
                    + ((TextView) grid.getChildAt(i).findViewById(R.id.grid_item_cateogry)).getText() + " "
                    + iconWidth(grid, i));
        }
        return cells;
    }

    /**
     * Reads the stored ads through SponsorAds.loadAds, so it checks what the refresh saved rather
     * than what the grid shows.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (SponsorAdItem ad : SponsorAds.loadAds(app)) {
            titles.add(ad.getTitle());
        }
        return titles;
    }
}
