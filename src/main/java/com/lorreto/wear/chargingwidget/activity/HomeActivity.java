/*
 * Full-screen watch face. It measures the display, sizes the root layout to it, and adds a
 * WatchFaceViewSurface given the width, the height and the gap between them. The charging state
 * comes from the boolean "connected" extra of the starting intent, and is read again and pushed to
 * the view each time a new intent arrives. Touch-up events on the root go to the view as raw
 * screen coordinates. Animations start in onResume after the settings are applied and stop in
 * onPause, and a stored message dialog is offered on create and on each new intent.
 */
package com.lorreto.wear.chargingwidget.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lorreto.wear.chargingwidget.R;
import com.lorreto.wear.chargingwidget.prefs.SettingsPrefs;
import com.lorreto.wear.chargingwidget.watchview.WatchFaceViewSurface;

public class HomeActivity extends BaseActivity {
    private WatchFaceViewSurface watchFaceView;
    /**
     * Charging flag passed to the watch face; false unless an intent extra sets it.
     */
    private boolean connected;
    private int screenWidth = 320;
    private int screenHeight = 320;
    private int screenOffset = 0;
    private RelativeLayout rootLayout;
    int clickCount = 1;
    private Context context;
    private AlertDialog dialog;
    boolean dialogShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        context = this;
        // The extras must be read before setCharging below, which passes the result to the view.
        readIntentExtras();

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // The larger side is subtracted from the smaller, so screenOffset is the non-negative gap
        // between the two sides, e.g. 320x290 gives 30 and a square screen gives 0.
        if (display.getWidth() > display.getHeight()) {
            screenOffset = display.getWidth() - display.getHeight();
        } else {
            screenOffset = display.getHeight() - display.getWidth();
        }
        screenOffset = Math.abs(screenOffset);
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        rootLayout = (RelativeLayout) findViewById(R.id.parent_view);
        // The root layout is pinned to the exact pixel size of the display, and the same size is
        // handed to the surface.
        RelativeLayout.LayoutParams parentLayoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        rootLayout.setLayoutParams(parentLayoutParams);

        watchFaceView = new WatchFaceViewSurface(this, screenWidth, screenHeight, screenOffset, rootLayout);
        watchFaceView.setCharging(connected);
        rootLayout.addView(watchFaceView);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickCount == 1) {

                }
                clickCount++;
            }
        });

        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    // Only ACTION_UP is acted on, so a tap is handled once, when the finger lifts,
                    // at the raw screen position of the lift.
                    case MotionEvent.ACTION_UP:
                        watchFaceView.handleTap((int) event.getRawX(), (int) event.getRawY());
                        break;
                }
                return true;
            }
        });
        // Clears the first-launch flag before showPromptIfNeeded, which reads that same flag.
        if (SettingsPrefs.getFirstTime(context)) {
            SettingsPrefs.setFirstTime(context, false);
        }
        showPromptIfNeeded();
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // An intent with extras but no "connected" key sets connected to false; an intent with
            // no extras leaves the previous value.
            connected = bundle.getBoolean("connected", false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which readIntentExtras then reads
        // instead of the one that started the activity.
        setIntent(intent);
        readIntentExtras();
        if (watchFaceView != null) {
            watchFaceView.setCharging(connected);
        }
        showPromptIfNeeded();
    }

    private void showPromptIfNeeded() {
        try {
            // The dialog shows only while the normal-dialog pref is on and the first-launch flag
            // is off; any exception while reading prefs or showing it is swallowed, so neither
            // onCreate nor onNewIntent fails on it.
            if (SettingsPrefs.getNormalDialog(context) && !SettingsPrefs.getFirstTime(context)) {
                showDialog(context, SettingsPrefs.getNormalDialogMsg(context));
            }
        } catch (Exception e) {
        }
    }

    public void showDialog(final Context context, String msg) {
        // A prompt still showing is dismissed, so a new intent does not stack a second one on it.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(msg).setTitle(context.getResources().getString(R.string.msg_for_you));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Pressing OK turns the prompt off in prefs, so later calls of
                    // showPromptIfNeeded skip it; closing the dialog any other way leaves it on.
                    SettingsPrefs.setNormalDialog(context, false);
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        watchFaceView.stopAnimations();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (watchFaceView != null) {
            // Settings are applied again on every resume, so changes made in SettingsActivity show
            // when the user returns here.
            watchFaceView.applySettings();
            watchFaceView.startAnimations();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (watchFaceView != null) {
            // The reference is dropped after destroy, and the null checks in onResume and
            // onNewIntent keep later calls off the destroyed view.
            watchFaceView.destroy();
            watchFaceView = null;
        }
    }
}
