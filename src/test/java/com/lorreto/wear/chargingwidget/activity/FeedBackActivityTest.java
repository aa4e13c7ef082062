/*
 * Robolectric tests of the feedback screen, driven entirely through its views. The first registers
 * an account with the shadow AccountManager before the activity is built, checks the prefilled
 * fields and the label typeface, then edits the subject and message and clicks send to inspect the
 * mail intent. The second checks that blank messages only toast and leave the screen open, and
 * that the back row closes it. The text helper reads any view's text by id.
 */
package com.lorreto.wear.chargingwidget.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import com.lorreto.wear.chargingwidget.CustomHeaderTextview;
import com.lorreto.wear.chargingwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feedback e-mail screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sendMailsTheMessageWithSubjectAndBodyAndCloses() {
        // Added before setup() because the From field is read right after the activity is built
        // and must already show this account name.
        shadowOf(AccountManager.get(app)).addAccount(new Account("walker@mail.example", "com.google"));
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        String subject = "Feedback about Charging Widget Version 1.0";
        assertEquals("walker@mail.example", text(activity, R.id.from_edittext));
        assertEquals("feedback@developer.example", text(activity, R.id.to_edittext));
        assertEquals(subject, text(activity, R.id.subject_edittext));
        assertEquals("Version 1.0", text(activity, R.id.app_version_textview));
        assertEquals("Device: " + Build.MODEL, text(activity, R.id.device_name_textview));
        assertEquals("Android: " + Build.VERSION.RELEASE, text(activity, R.id.android_version_textview));
        // assertSame, not assertEquals: the version label must carry the very Typeface object that
        // loadTypeface returns for this path and activity.
        assertSame(CustomHeaderTextview.loadTypeface("fonts/GOTHIC.TTF", activity),
                ((TextView) activity.findViewById(R.id.app_version_textview)).getTypeface());

        ((TextView) activity.findViewById(R.id.subject_edittext)).setText("Battery arc stays empty");

        ((TextView) activity.findViewById(R.id.message_edittext)).setText(" Battery lasts longer ");
        // The subject edited just above is expected to reach the intent, not the prefilled
        // "Feedback about..." value.
        activity.findViewById(R.id.send_view).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // ACTION_SENDTO with a mailto: URI addresses the mail to the To field's address.
        assertEquals("mailto:feedback@developer.example", mail.getDataString());
        assertEquals("Battery arc stays empty", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The expected body keeps a space after "Charging Widget" before the blank line, so a
        // change to the header format breaks this prefix check.
        assertTrue(body, body.startsWith("App: Charging Widget \n\nVersion 1.0\n\nDevice: " + Build.MODEL));
        // The message was set with a space at each end, but the body must end without them, so the
        // activity is expected to trim it.
        assertTrue(body, body.endsWith("\n\nMessage: Battery lasts longer"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyOrBlankMessageToastsAndStaysAndBackCloses() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Both the empty string and a whitespace-only one containing a newline count as blank;
        // each click must raise the same toast.
        for (String message : new String[] {"", "  \n "}) {
            ((TextView) activity.findViewById(R.id.message_edittext)).setText(message);
            activity.findViewById(R.id.send_view).performClick();
            assertEquals("Please write a message", ShadowToast.getTextOfLatestToast());
        }
        // Two toasts for two clicks: one per rejected send, none merged or skipped.
        assertEquals(2, ShadowToast.shownToastCount());
        // A rejected send starts no intent and does not finish the activity; only the back row
        // does.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.back_view).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Casts to TextView, which also covers the EditText fields, and returns the text as a plain
     * String.
     */
    private static String text(FeedBackActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
