/*
 * Robolectric tests of the dialog that shows a message stored as pending in Preferences. start()
 * seeds the pending flag, the message text and the donate-run flag, then builds HandHeldActivity.
 * The tests then deliver new intents and compare the latest dialog by identity. A new dialog
 * object means the message was shown again; the same object means it was not.
 */
package com.lorreto.wear.chargingwidget.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lorreto.wear.chargingwidget.prefs.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.lorreto.wear.chargingwidget.Background.noAdServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pending message dialog of the phone screen. */
@RunWith(RobolectricTestRunner.class)
public class PendingMessageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsOnStartAndOnNewIntentUntilOk() throws Exception {
        // The message is still pending, so building the activity must show the dialog at once.
        ActivityController<HandHeldActivity> controller = start(false);
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        assertEquals("Check your watch", shadowOf(first).getMessage().toString());
        // While the message is still pending, each new intent builds and shows a fresh dialog.
        controller.newIntent(new Intent(app, HandHeldActivity.class));
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        // OK clears the pending flag; idle() runs the queued click work before the flag is
        // checked.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
        assertFalse(Preferences.isMessagePending(app));
        controller.newIntent(new Intent(app, HandHeldActivity.class));
        // With the flag cleared, a new intent shows nothing, so the latest dialog is still the
        // dismissed one.
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void donateRunHoldsItBackOnlyOnNewIntent() throws Exception {
        ActivityController<HandHeldActivity> controller = start(true);
        AlertDialog onStart = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(onStart.isShowing());
        // Set only after start, so the first dialog was shown; with donate run on, a new intent
        // must not show another.
        Preferences.setDonateRun(app, true);
        controller.newIntent(new Intent(app, HandHeldActivity.class));
        assertSame(onStart, ShadowAlertDialog.getLatestAlertDialog());
    }

    private ActivityController<HandHeldActivity> start(boolean donateRun) throws Exception {
        noAdServer();
        // commit() writes synchronously, so the values are stored before setup() reads them during
        // onCreate/onStart.
        app.getSharedPreferences(Preferences.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(Preferences.KEY_MESSAGE_PENDING, true)
                .putString(Preferences.KEY_PENDING_MESSAGE, "Check your watch")
                .putBoolean(Preferences.KEY_DONATE_RUN, donateRun).commit();
        return Robolectric.buildActivity(HandHeldActivity.class).setup();
    }
}
