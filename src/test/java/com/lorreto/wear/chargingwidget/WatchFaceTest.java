/*
 * Drives HomeActivity on a 320 px round watch through the Watch helpers. The "connected" intent
 * extra and the sticky battery broadcast drive the charging label and percentage, SettingsPrefs
 * changes reach the clock and date on resume, and taps at fixed points launch widgets or switch
 * and step dark mode. Watch.await polls the drawn texts, in which view texts carry "@colour" and
 * surface texts do not.
 */
package com.lorreto.wear.chargingwidget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Process;
import android.provider.AlarmClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.lorreto.wear.chargingwidget.activity.HomeActivity;
import com.lorreto.wear.chargingwidget.activity.SettingsActivity;
import com.lorreto.wear.chargingwidget.prefs.SettingsPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static com.lorreto.wear.chargingwidget.Watch.await;
import static com.lorreto.wear.chargingwidget.Watch.background;
import static com.lorreto.wear.chargingwidget.Watch.doubleTap;
import static com.lorreto.wear.chargingwidget.Watch.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DrawingSurfaceView.class, qualifiers = "w320dp-h320dp-round-watch")
public class WatchFaceTest {
    /**
     * flashlightInstalled registers a launcher for this package, so that the flashlight widget's
     * tap has an activity to start.
     */
    private static final String FLASHLIGHT = "com.google.android.clockwork.flashlight";
    private static final int PRIMARY = 0xFF1A237E;
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restoreZone() {
        TimeZone.setDefault(null);
    }

    @Test
    public void chargingLabelClockAndDateFollowIntentAndSettings() throws Exception {
        // At 21:30 the 12-hour clock shows 9 and the 24-hour clock shows 21.
        Watch.localTime(21, 30);
        Calendar now = Calendar.getInstance();
        String day = now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        String month = now.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        int date = now.get(Calendar.DAY_OF_MONTH);
        ActivityController<HomeActivity> home = Watch.home(new Intent().putExtra("connected", true));
        // The battery is 57 % because Watch.home sets that level when no level was reported
        // before.
        await(home.get(), "\\|9:\\d\\d\\|", "\\|PM   " + day + ", " + month + " " + date + "\\|", "\\|CHARGING\\|", "\\|57%@");

        // A new intent changes the charging label without restarting the activity.
        home.newIntent(new Intent().putExtra("connected", false));
        await(home.get(), "\\|NOT CHARGING\\|");

        SettingsPrefs.setSwitchLeadingZeroOnHour(context, true);
        // Each settings change is applied through pause and resume before the screen is checked.
        home.pause().resume();
        await(home.get(), "\\|09:\\d\\d\\|");

        SettingsPrefs.setTimeFormat(context, SettingsPrefs.TIME_FORMAT_24);
        SettingsPrefs.setEuropeanDate(context, true);
        home.pause().resume();
        await(home.get(), "\\|21:\\d\\d\\|", "\\|" + day + ", " + date + " " + month + "\\|");
    }

    @Test
    public void tapsLaunchWidgetsAndDarkModeStepsGreyOrPicksColour() throws Exception {
        HomeActivity home = Watch.home(flashlightInstalled()).get();
        // Tap points on the 320 px screen: flashlight, alarms, timer and settings widgets, each
        // inside a region listed in the next test.
        tap(home, 91, 97);
        assertEquals(FLASHLIGHT, shadowOf(home).getNextStartedActivity().getPackage());
        tap(home, 160, 53);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(home).getNextStartedActivity().getAction());
        tap(home, 228, 97);
        assertEquals(AlarmClock.ACTION_SET_TIMER, shadowOf(home).getNextStartedActivity().getAction());
        tap(home, 160, 283);
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A double tap at the centre enters dark mode with a black background.
        doubleTap(home, 160, 160);
        assertEquals(Color.BLACK, background(home));
        // In dark mode a tap steps the ambient grey from the first shade to the second, and the
        // percentage is drawn in that shade.
        tap(home, 160, 160);
        assertEquals("#FF9f9f9f", SettingsPrefs.getAmbientColor(home));
        await(home, "\\|57%@ff9f9f9f\\|");
        // In dark mode the alarm widget's tap leaves the screen with no texts at all and starts
        // nothing, as the final null check shows.
        tap(home, 160, 53);
        await(home, "^\\|$");
        // A second double tap leaves dark mode, bringing back the label and the primary
        // background.
        doubleTap(home, 160, 160);
        await(home, "\\|CHARGING\\|");
        assertEquals(PRIMARY, background(home));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void tapRegionsIncludeTheirEdgesAndADoubleTapLaunchesNothing() throws Exception {
        HomeActivity home = Watch.home(flashlightInstalled()).get();
        // Each widget's corners on a 320 px screen: left, top, right, bottom.
        int[][] regions = {{67, 73, 115, 121}, {136, 30, 183, 77}, {205, 73, 252, 121}, {136, 260, 183, 307}};
        // Both corners of a region launch the same intent, so the edges are inclusive; one pixel
        // to the left or below launches nothing.
        for (int[] r : regions) {
            tap(home, r[0], r[1]);
            Intent first = shadowOf(home).getNextStartedActivity();
            tap(home, r[2], r[3]);
            // Intents are compared by toString because Intent does not override equals.
            assertEquals(first.toString(), shadowOf(home).getNextStartedActivity().toString());
            tap(home, r[0] - 1, r[1]);
            tap(home, r[2], r[3] + 1);
            assertNull(shadowOf(home).getNextStartedActivity());
        }
        // A double tap on a widget launches nothing and switches to dark mode instead.
        doubleTap(home, 91, 97);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(Color.BLACK, background(home));
    }

    @Test
    public void ambientGreyStepsThroughFiveShadesAndWraps() throws Exception {
        // The stored colour is not one of the greys, so the first step lands on the first shade,
        // #FFbfbfbf.
        SettingsPrefs.setAmbientColor(context, "#FF123456");
        HomeActivity home = Watch.home(new Intent()).get();
        doubleTap(home, 160, 160);
        for (String grey : new String[] {"#FFbfbfbf", "#FF9f9f9f", "#FF757575", "#FF575757", "#FF343434", "#FFbfbfbf"}) {
            // A tap at the left edge, outside every widget, also steps the shade; after five steps
            // it wraps to the first.
            tap(home, 30, 160);
            assertEquals(grey, SettingsPrefs.getAmbientColor(home));
        }
        await(home, "\\|57%@ffbfbfbf\\|");
    }

    @Test
    public void fullChargeBlinksEveryTwoSecondsUntilBelowFull() throws Exception {
        Watch.battery(100);
        SettingsPrefs.setVibrate(context, true);
        HomeActivity home = Watch.home(new Intent()).get();
        await(home, "\\|FULLY CHARGED\\|");
        // Idling the main looper two seconds alternates the blink: primary background with white
        // text, then white background with black text.
        Watch.idle(2000);
        assertEquals(PRIMARY, background(home));
        await(home, "\\|100%@ffffffff\\|");
        Watch.idle(2000);
        assertEquals(Color.WHITE, background(home));
        await(home, "\\|100%@ff000000\\|");
        // Ticks and blinks run on the main thread, which keeps its priority.
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));

        // Below full, after 15 seconds the blinking stops: NOT CHARGING, primary background and
        // white text across two more blink periods.
        Watch.battery(99);
        Watch.idle(15000);
        await(home, "\\|99%@ffffffff\\|", "\\|NOT CHARGING\\|");
        assertEquals(PRIMARY, background(home));
        for (int i = 0; i < 2; i++) {
            Watch.idle(2000);
            await(home, "\\|99%@ffffffff\\|");
        }
    }

    @Test
    public void storedMessageShowsUntilOk() {
        // commit writes synchronously, so the message is stored before the activity reads it on
        // startup.
        context.getSharedPreferences(SettingsPrefs.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(SettingsPrefs.KEY_NORMAL_DIALOG, true)
                .putString(SettingsPrefs.KEY_NORMAL_DIALOG_MSG, "Charge me tonight").commit();
        ActivityController<HomeActivity> home = Watch.home(new Intent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Charge me tonight", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the tasks posted by the click, so the dismissal and the cleared flag take effect.
        Watch.idle(0);
        assertFalse(dialog.isShowing());
        assertFalse(SettingsPrefs.getNormalDialog(context));
        // With the flag cleared, a new intent shows no second dialog, and the latest one stays the
        // same.
        home.newIntent(new Intent());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void playServicesClientIsBuiltAndConnectCalled() {
        HomeActivity home = Watch.home(new Intent()).get();
        // Reads the activity's private field apiClient by reflection.
        GoogleApiClient client = ReflectionHelpers.getField(home, "apiClient");
        StringWriter dump = new StringWriter();
        // A client shows its APIs' connection states only once connect() has been called.
        client.dump("", null, new PrintWriter(dump), null);
        assertTrue(dump.toString(), dump.toString().contains("Wearable.API"));
    }

    /**
     * Makes the flashlight launcher resolvable and returns a start intent marked connected.
     */
    private Intent flashlightInstalled() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(FLASHLIGHT);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = FLASHLIGHT;
        info.activityInfo.name = FLASHLIGHT + ".Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launcher, info);
        return new Intent().putExtra("connected", true);
    }
}
