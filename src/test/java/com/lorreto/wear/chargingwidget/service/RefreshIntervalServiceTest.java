/*
 * A Robolectric test of RefreshIntervalService on a round watch configuration with native
 * graphics. It finds the watch face view under parent_view and calls onHandleIntent with several
 * actions, with the screen on and then off. It checks which actions are rebroadcast and which
 * redraw the face, then that the thread started in onCreate ends after destroy. The actions are
 * checked in order against the broadcasts recorded by the application's shadow.
 */
package com.lorreto.wear.chargingwidget.service;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;

import com.lorreto.wear.chargingwidget.DrawingSurfaceView;
import com.lorreto.wear.chargingwidget.R;
import com.lorreto.wear.chargingwidget.Watch;
import com.lorreto.wear.chargingwidget.watchview.WatchFaceViewSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DrawingSurfaceView.class, qualifiers = "w320dp-h320dp-round-watch")
public class RefreshIntervalServiceTest {
    /**
     * Every action the service handles shares this prefix; it is also the filter for the
     * broadcasts below.
     */
    private static final String ACTION = "service.intent.action.";

    @Test
    public void forwardsRequestsHeartbeatOnlyWithScreenOnAndBatteryRedrawsWatchFace() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ViewGroup parent = Watch.home(new Intent()).get().findViewById(R.id.parent_view);
        View face = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            // Keeps the last WatchFaceViewSurface child; face stays null if there is none, and
            // shadowOf(face) below would then fail.
            if (parent.getChildAt(i) instanceof WatchFaceViewSurface) {
                face = parent.getChildAt(i);
            }
        }
        ServiceController<RefreshIntervalService> controller = Robolectric.buildService(RefreshIntervalService.class).create();
        RefreshIntervalService service = controller.get();
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Interactive, that is, screen on, so a heartbeat request is expected to be rebroadcast.
        shadowOf(power).setIsInteractive(true);
        service.onHandleIntent(new Intent(ACTION + "HEARTBEAT_REQUEST"));
        service.onHandleIntent(new Intent(ACTION + "SCREENTIMEOUT_REQUEST"));
        Watch.idle(0);
        // Clears the invalidation flag after the first requests have run, so the checks below see
        // only what later requests do.
        shadowOf(face).clearWasInvalidated();
        // An unknown action is neither rebroadcast nor allowed to redraw the face.
        service.onHandleIntent(new Intent(ACTION + "OTHER_REQUEST"));
        Watch.idle(0);
        assertFalse(shadowOf(face).wasInvalidated());
        // A battery action is rebroadcast and must invalidate the face.
        service.onHandleIntent(new Intent(ACTION + "ACTION_BATTERY"));
        Watch.idle(0);
        assertTrue(shadowOf(face).wasInvalidated());
        shadowOf(power).setIsInteractive(false);
        // With the screen off, this second heartbeat must not be rebroadcast, so only one
        // heartbeat appears in the list.
        service.onHandleIntent(new Intent(ACTION + "HEARTBEAT_REQUEST"));

        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (intent.getAction().startsWith(ACTION)) {
                sent.add(intent.getAction());
            }
        }
        // The order matters: the rebroadcasts must come in the order the requests were handled.
        assertEquals(Arrays.asList(ACTION + "HEARTBEAT_REQUEST", ACTION + "SCREENTIMEOUT_REQUEST", ACTION + "ACTION_BATTERY"), sent);

        // The thread that onCreate starts ends with the service.
        List<Thread> started = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The service's thread is found by its name, which must equal the service's canonical
            // class name; exactly one may exist.
            if (thread.getName().equals(RefreshIntervalService.class.getCanonicalName())) {
                started.add(thread);
            }
        }
        assertEquals(1, started.size());
        controller.destroy();
        // Waits up to five seconds for the thread to end before checking that it is no longer
        // alive.
        started.get(0).join(5000);
        assertFalse(started.get(0).isAlive());
    }
}
