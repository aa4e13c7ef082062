/*
 * Robolectric tests of the phone screen's menu rows and its connect button. Each test builds
 * HandHeldActivity after noAdServer(). Store rows, policy, feedback and the About dialog are
 * checked through the intents the application's shadow records. A second test registers only a
 * browser for the web store URL. The last test counts connect failures in the log and swaps in a
 * client that is still connecting, so destroying the activity must disconnect it.
 */
package com.lorreto.wear.chargingwidget.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.lorreto.wear.chargingwidget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static com.lorreto.wear.chargingwidget.Background.noAdServer;
import static com.lorreto.wear.chargingwidget.Background.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu rows of the phone screen. */
@RunWith(RobolectricTestRunner.class)
public class HandHeldActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can drive the later lifecycle steps (pause, stop, destroy) of the same
     * activity.
     */
    private ActivityController<HandHeldActivity> controller;
    private HandHeldActivity activity;

    @Before
    public void start() throws Exception {
        noAdServer();
        controller = Robolectric.buildActivity(HandHeldActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void menuRowsOpenTheStoreAboutFeedbackAndPolicy() {
        // The update and rate rows are both expected to open this package's store page.
        String store = "market://details?id=" + app.getPackageName();
        assertEquals("market://search?q=pub:Lorreto", opened(R.id.recommended_app_view));
        assertEquals(store, opened(R.id.update_view));
        assertEquals(store, opened(R.id.rate_view));
        assertEquals("http://developer.example/Legal/PulseWatchFace-PrivacyPolicy.htm", opened(R.id.privacy_policy_view));
        activity.findViewById(R.id.feedback_view).performClick();
        // Read from the application's shadow, which records starts made through any context.
        assertEquals(FeedBackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.about_view).performClick();
        AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(about).getMessage().toString().startsWith("This is Charging Widget\n\nVersion 1\n\n"));
        // The About dialog's negative button is expected to lead to the feedback screen.
        about.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work queued on the main looper, so the start is recorded before the next
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storeRowsFallBackToTheWebWithoutAStoreApp() {
        // With checkActivities(true), only intents that resolve to a registered activity are
        // started. No store app is registered, so only the https store URL, resolved by the fake
        // browser, can open.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        assertEquals(web.getDataString(), opened(R.id.rate_view));
    }

    @Test
    public void reconnectConnectsANewClientOnAWorkerThread() throws Exception {
        // Waits for the activity's own first connect attempt to fail so the baseline count no
        // longer moves.
        until(() -> connectFailures() > 0);
        long before = connectFailures();
        activity.findViewById(R.id.reconnect_button).performClick();
        // The worker thread logs asynchronously, so the test polls instead of asserting at once.
        until(() -> connectFailures() > before);
        // blockingConnect throws on the main thread, so this line shows a worker connected.
        assertEquals(before + 1, connectFailures());

        // Without Play services every connect fails at once: a client still connecting stands
        // for one that connected, and leaving the screen must disconnect it.
        GoogleApiClient live = new GoogleApiClient.Builder(activity).addApi(Wearable.API).build();
        live.connect();
        // Replaces the private apiClient field so the destroy below acts on this still-connecting
        // client.
        ReflectionHelpers.setField(activity, "apiClient", live);
        controller.pause().stop().destroy();
        assertFalse(live.isConnecting());
    }

    /**
     * Counts log entries tagged "TEST" with exactly this message; the test expects each failed
     * connect to log it once.
     */
    private static long connectFailures() {
        return ShadowLog.getLogsForTag("TEST").stream().filter(log -> log.msg.equals("Failed to connect to GoogleApiClient.")).count();
    }

    /**
     * Clicks a row and returns the data URI of the VIEW intent it started. If nothing started, the
     * intent is null and this throws NullPointerException.
     */
    private String opened(int row) {
        activity.findViewById(row).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
