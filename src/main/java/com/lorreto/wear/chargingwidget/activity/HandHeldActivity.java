/*
 * Builds the phone-side main screen. onCreate starts a background connection to the wearable data
 * layer, binds the views, routes every row's taps through one click listener, and starts an
 * AsyncTask that fills a two-column grid of sponsored apps. A message saved in Preferences is
 * shown in a dialog on creation and again on each new intent until the user taps OK. The
 * connection client is shared between worker threads and the UI thread through one field guarded
 * by a lock. onDestroy clears the context field, which the ads task checks before touching views.
 */
package com.lorreto.wear.chargingwidget.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.lorreto.wear.chargingwidget.R;
import com.lorreto.wear.chargingwidget.ads.SponsorAds;
import com.lorreto.wear.chargingwidget.adapter.AppGridAdapter;
import com.lorreto.wear.chargingwidget.model.SponsorAdItem;
import com.lorreto.wear.chargingwidget.prefs.IntentHelper;
import com.lorreto.wear.chargingwidget.prefs.Preferences;
import com.lorreto.wear.chargingwidget.lib.FancyButton;
import com.lorreto.wear.chargingwidget.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HandHeldActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, GoogleApiClient.ConnectionCallbacks {

    private Context context;
    private TextView titleView;
    private LinearLayout titleLayout;
    private AppBarLayout appBar;
    private ImageView placeholderImage;
    private Toolbar toolbar;
    private boolean initialized = false;
    private boolean resumeEnabled = true;
    /**
     * Set on a connect worker thread inside connectLock and cleared by disconnectWearable. While
     * it is null, the next connectWearable call builds a new client.
     */
    private GoogleApiClient apiClient;
    /**
     * Makes connect workers run one after another, so a second worker only checks the field after
     * the first has finished.
     */
    private final Object connectLock = new Object();
    private CardView moreAppsCard;
    /**
     * Written by FetchAdsTask on its background thread and read by showAds on the UI thread once
     * the task finishes.
     */
    private ArrayList<SponsorAdItem> ads;
    private AppGridAdapter adapter;
    private FetchAdsTask adsTask;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RelativeLayout recommendedAppView;
    private RelativeLayout updateView;
    private RelativeLayout rateView;
    private RelativeLayout aboutView;
    private RelativeLayout feedbackView;
    private AlertDialog dialog;
    private FancyButton reconnectButton;
    private RelativeLayout privacyPolicyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_held);
        context = HandHeldActivity.this;
        connectWearable();
        bindViews();
        setClickListeners();
        loadAds();
        // The flag is cleared before checkPendingMessage runs, so on creation that check reads it
        // as false and does not hold back the pending message.
        if(Preferences.isDonateRun(context)) {
            Preferences.setDonateRun(context, false);
        }

        checkPendingMessage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it instead of the one that started
        // the activity.
        setIntent(intent);
        checkPendingMessage();
    }

    /**
     * Shows the stored message only when one is pending and the donate flag is off. Any exception
     * while reading Preferences is swallowed, so the screen simply shows no dialog.
     */
    private void checkPendingMessage() {
        try {
            boolean msgPending = Preferences.isMessagePending(context);
            boolean isDonateRun = Preferences.isDonateRun(context);
            if(msgPending && !isDonateRun) {
                showMessageDialog(context, Preferences.getPendingMessage(context));
            }
        }catch (Exception e) {

        }
    }

    public void showMessageDialog(final Context context, final String message){
        // Each call dismisses the dialog shown before and replaces the dialog field, so dialogs
        // do not stack.
        if(dialog!=null) {
            dialog.dismiss();
        }
        dialog = null;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message).setTitle(context.getResources().getString(R.string.msg_for_you));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the OK button clears the pending flag. A dialog closed another way
                    // leaves it set, so the message shows again on the next creation or new
                    // intent.
                    Preferences.setMessagePending(context, false);
                    dialog.dismiss();
                }
            });
            // If building or showing throws, the exception is swallowed and no dialog is shown.
            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the toolbar is installed again as the support action bar each
        // time the screen returns.
        refreshToolbar();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Runs on a worker thread because blockingConnect and await block, blockingConnect for up to
     * 30 seconds. A new client is built only when apiClient is null, so callers that want a
     * reconnect disconnect and clear it first. The workers run one at a time, and each uses the
     * client it built, so clearing the field mid-connect neither fails this one nor lets a second
     * worker build another client beside it.
     */
    private void connectWearable() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (connectLock) {
                        // A worker that finds a client already built does nothing. This is how the
                        // extra call from onConnected ends: it waits on the lock, then finds the
                        // field set.
                        if(apiClient==null) {
                            // Registering this activity for connection callbacks means onConnected
                            // fires when the connect below succeeds. onConnected then starts
                            // another worker.
                            GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(Wearable.API).addConnectionCallbacks(HandHeldActivity.this).build();
                            // The field is set before the blocking connect, so disconnectWearable
                            // on the UI thread can reach the client while it is still connecting.
                            apiClient = client;
                            ConnectionResult connectionResult =
                                    client.blockingConnect(30, TimeUnit.SECONDS);
                            if (connectionResult.isSuccess()) {
                                Log.d("TEST", "Success to connect to GoogleApiClient.");
                                NodeApi.GetConnectedNodesResult connectedNodes = Wearable.NodeApi.getConnectedNodes(client)
                                        .await();
                                List<Node> local = connectedNodes.getNodes();
                                // A connection counts as a wearable link only when at least one
                                // node is connected. With two watches paired, only the first
                                // node's id is logged.
                                if (local.size() > 0) {
                                    Log.d("TEST", "nodeId-->" + (local.get(0)).getId());
                                    notifyConnection(true);
                                } else {
                                    Log.d("TEST", "no wearables found" );
                                    notifyConnection(false);
                                }
                            } else {
                                Log.d("TEST", "Failed to connect to GoogleApiClient." );
                                notifyConnection(false);
                            }
                        }
                    }
                }catch (Exception e) {
                    // Any exception, including one from await, is reported as not connected.
                    Log.d("TEST", "GoogleApiClient err-->" + e.getMessage());
                    notifyConnection(false);
                }
            }
        }).start();
    }

    private void notifyConnection(final boolean connected) {
        // Moves the result from the worker thread onto the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(connected) {

                }
            }
        });
    }

    private void bindViews() {
        toolbar = (Toolbar)findViewById(R.id.main_toolbar);
        titleView = (TextView) findViewById(R.id.main_textview_title);
        titleLayout = (LinearLayout) findViewById(R.id.main_linearlayout_title);
        appBar = (AppBarLayout) findViewById(R.id.main_appbar);
        placeholderImage = (ImageView)findViewById(R.id.main_imageview_placeholder);

        reconnectButton = (FancyButton) findViewById(R.id.reconnect_button);
        recommendedAppView = (RelativeLayout)findViewById(R.id.recommended_app_view);
        updateView = (RelativeLayout)findViewById(R.id.update_view);
        rateView = (RelativeLayout)findViewById(R.id.rate_view);
        aboutView = (RelativeLayout)findViewById(R.id.about_view);
        feedbackView = (RelativeLayout)findViewById(R.id.feedback_view);
        privacyPolicyView = (RelativeLayout)findViewById(R.id.privacy_policy_view);

        // Two columns, so for example five sponsored apps fill three rows.
        layoutManager = new GridLayoutManager(context, 2);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        moreAppsCard = (CardView)findViewById(R.id.more_app_cardview);

    }


    /**
     * One listener for every row, dispatching on the view id. The update and rate rows both open
     * the store page.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(R.id.reconnect_button==v.getId()) {
                // Disconnecting and clearing the client makes connectWearable build and connect a
                // new one.
                disconnectWearable();
                connectWearable();

            }else if(R.id.recommended_app_view==v.getId()) {
                IntentHelper.openRecommendedApps(context);

            }else if(R.id.update_view==v.getId()) {
                IntentHelper.openStorePage(context);

            }else if(R.id.rate_view==v.getId()) {
                IntentHelper.openStorePage(context);

            }else if(R.id.about_view==v.getId()) {
                showAboutDialog();

            }else if(R.id.feedback_view==v.getId()) {
                Intent intent = new Intent(context, FeedBackActivity.class);
                startActivity(intent);

            }else if(R.id.privacy_policy_view==v.getId()) {
                IntentHelper.openUrl(context, "http://developer.example/Legal/PulseWatchFace-PrivacyPolicy.htm");

            }
        }
    };

    private void setClickListeners() {
        reconnectButton.setOnClickListener(clickListener);
        recommendedAppView.setOnClickListener(clickListener);
        updateView.setOnClickListener(clickListener);
        rateView.setOnClickListener(clickListener);
        aboutView.setOnClickListener(clickListener);
        feedbackView.setOnClickListener(clickListener);
        privacyPolicyView.setOnClickListener(clickListener);
    }

    /**
     * Fired when the client connects. The worker it starts finds the client already set once the
     * lock is free, and returns.
     */
    @Override
    public void onConnected(Bundle bundle) {
        connectWearable();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Disconnected and cleared so the call below builds a fresh client instead of returning
        // early.
        disconnectWearable();
        connectWearable();
    }

    /**
     * Looks views up again when the fields are null. The empty title keeps the action bar from
     * showing the app label.
     */
    private void refreshToolbar() {
        if(toolbar==null) {
            toolbar = (Toolbar)findViewById(R.id.main_toolbar);
            appBar = (AppBarLayout) findViewById(R.id.main_appbar);
        }
        if(appBar==null) {
            appBar = (AppBarLayout) findViewById(R.id.main_appbar);
        }
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any exception thrown while dispatching a touch is swallowed, and the event is reported
        // as not handled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        // Float division. An offset of -120 with a 240 px range gives 0.5, and a zero range gives
        // NaN or infinity rather than an exception.
        float percentage = (float) Math.abs(offset) / (float) maxScroll;
    }

    /**
     * The Contact button dismisses the dialog and opens the feedback screen using the activity's
     * stored context, not the context passed in.
     */
    public void showAlertDialog(final Context context, final String title, final String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.contact, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(HandHeldActivity.this.context, FeedBackActivity.class);
                        startActivity(intent);
                    }

                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .show();
    }

    private void showAboutDialog() {
        try {
            String appNameMsg = getString(R.string.app_name_message)+" "+getString(R.string.app_name)+"\n\n";
            // The about text shows the integer versionCode, not the version name. If the package
            // lookup throws, the exception is printed and no dialog appears.
            int version = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
            String appVersion = getString(R.string.app_version)+" "+version+"\n\n";
            String devMsg = getString(R.string.response_message)+"\n\nfeedback@developer.example";

            showAlertDialog(context, getString(R.string.about), appNameMsg+appVersion+devMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the sponsored apps list in the background and shows it when done.
     */
    private void loadAds() {
        // The refresh runs first on AsyncTask's serial executor, so the grid reads the synced table.
        SponsorAds.init(getApplicationContext());
        // Must come after SponsorAds.init so the task is queued behind it on AsyncTask's serial
        // executor.
        startAdsTask();
    }

    private void startAdsTask() {
        // Cancelling with true means the old task's onPostExecute is not called, so an older
        // result never overwrites a newer one.
        if(adsTask!=null) {
            adsTask.cancel(true);
            adsTask = null;
        }
        adsTask = new FetchAdsTask();
        adsTask.execute();
    }

    private void showAds() {
        // A null list, from a load that threw before assigning, or an empty list hides the whole
        // card.
        if(ads!=null && ads.size()>0) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            // The adapter is created once and reused, and each call hands it the current list.
            if(adapter==null) {
                adapter = new AppGridAdapter(context);
            }
            adapter.setItems(ads);
            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(false);
            // The grid is not focusable and does not scroll on its own, so it scrolls with the
            // enclosing layout.
            recyclerView.setFocusable(false);
            moreAppsCard.setVisibility(View.VISIBLE);
        }else {
            moreAppsCard.setVisibility(View.GONE);
        }
    }

    /**
     * An inner class, so it reads and writes the activity's fields directly.
     */
    public class FetchAdsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                ads = SponsorAds.loadAds(context);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug("FetchCustomAdsTask er->" + e.getLocalizedMessage());
                // A failure leaves ads at its previous value. onPostExecute ignores this result
                // and calls showAds either way.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean loaded) {
            // After onDestroy the context is null, so a task that finishes late does not touch the
            // destroyed activity's views.
            if(context!=null) {
                super.onPostExecute(loaded);
                showAds();
            }
        }

    }

    private void disconnectWearable() {
        // Clearing the field is what lets the next connectWearable build a fresh client.
        if(apiClient!=null) {
            apiClient.disconnect();
            apiClient = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Disconnects the client and dismisses any open dialog, so its window is not leaked, then
        // clears context, which FetchAdsTask.onPostExecute checks.
        if(context!=null) {
            disconnectWearable();
            if(dialog!=null) {
                dialog.dismiss();
                dialog = null;
            }
            titleLayout = null;
            titleView = null;
            appBar = null;
            placeholderImage = null;
            toolbar = null;
            context = null;
            super.onDestroy();
        }

    }
}
