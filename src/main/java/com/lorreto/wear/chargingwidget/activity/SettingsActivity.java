/*
 * Settings screen for the watch face. It picks a square or round layout from the display shape,
 * fills four checkboxes from SettingsPrefs and writes each one back on click, and shows swatches
 * of four stored colours. Tapping a colour row opens ColorPickActivity on the stored colour with a
 * request code: 100 primary, 101 background, 102 ambient, 103 widget. onActivityResult stores the
 * picked colour as hex under the matching key and refreshes the swatches. A "more apps" card is
 * filled from SponsorAdItem entries loaded by a background FetchCustomAdsTask into an
 * AppGridAdapter, and is hidden when there are none.
 */
package com.lorreto.wear.chargingwidget.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorreto.wear.chargingwidget.R;
import com.lorreto.wear.chargingwidget.adapter.AppGridAdapter;
import com.lorreto.wear.chargingwidget.ads.SponsorAds;
import com.lorreto.wear.chargingwidget.colorpicker.app.ColorPickActivity;
import com.lorreto.wear.chargingwidget.model.SponsorAdItem;
import com.lorreto.wear.chargingwidget.prefs.SettingsPrefs;
import com.lorreto.wear.chargingwidget.util.AppUtils;
import com.lorreto.wear.chargingwidget.util.DisplayUtils;
import com.lorreto.wear.chargingwidget.util.Logger;

import java.util.ArrayList;

public class SettingsActivity extends BaseActivity {
    private Context context;
    private RelativeLayout ambientColorView;
    private ImageView ambientColorImage;
    private RelativeLayout secondaryColorView;
    private ImageView secondaryColorImage;
    private RelativeLayout primaryColorView;
    private ImageView primaryColorImage;
    private CheckBox leadingZeroCheck;
    private CheckBox europeanFormatCheck;
    private CheckBox twentyFourHourCheck;
    private CheckBox notifyOnHourCheck;
    private FetchCustomAdsTask adsTask;
    /**
     * Created in initViews if still null, and reused by showAds when entries arrive.
     */
    private AppGridAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Written by FetchCustomAdsTask on its background thread, and read by showAds on the main
     * thread after the task completes.
     */
    private ArrayList<SponsorAdItem> ads;
    private CardView moreAppsCard;
    private RecyclerView recyclerView;
    private RelativeLayout widgetColorView;
    private ImageView widgetColorImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // DisplayUtils was set up by BaseActivity during super.onCreate. A rectangle gets the
        // square layout, and any other shape gets the round one.
        if (DisplayUtils.getShape() == DisplayUtils.DisplayShape.RECTANGLE) {
            setContentView(R.layout.dialog_view_square);
        } else {
            setContentView(R.layout.dialog_view);
        }
        initViews();
        loadMoreApps();
    }

    private void initViews() {
        ambientColorView = (RelativeLayout) findViewById(R.id.ambient_color_view);
        ambientColorImage = (ImageView) findViewById(R.id.ambient_color_imageview);
        secondaryColorView = (RelativeLayout) findViewById(R.id.secondary_color_view);
        secondaryColorImage = (ImageView) findViewById(R.id.secondary_color_imageview);
        primaryColorView = (RelativeLayout) findViewById(R.id.primary_color_view);
        primaryColorImage = (ImageView) findViewById(R.id.primary_color_imageview);
        leadingZeroCheck = (CheckBox) findViewById(R.id.leading_zero_checkbox);
        europeanFormatCheck = (CheckBox) findViewById(R.id.european_format_checkbox);
        notifyOnHourCheck = (CheckBox) findViewById(R.id.notify_on_hour_checkbox);
        twentyFourHourCheck = (CheckBox) findViewById(R.id.twenty_four_hour_checkbox);
        widgetColorView = (RelativeLayout) findViewById(R.id.widget_color_view);
        widgetColorImage = (ImageView) findViewById(R.id.widget_color_imageview);

        // A span count of 1 makes the grid a single column of entries.
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        moreAppsCard = (CardView) findViewById(R.id.more_app_cardview);
        // Fixed size tells the RecyclerView that adapter changes do not alter its own dimensions,
        // so it can skip a full relayout on them.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        if (adapter == null) {
            adapter = new AppGridAdapter(context);
        }
        recyclerView.setAdapter(adapter);
        // With nested scrolling off, the list does not pass its scrolls on to a nested-scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
        // The checkboxes are filled before any listener is attached, and setChecked does not fire
        // click listeners, so restoring never writes the prefs back.
        restoreCheckboxes();
        updateColorPreviews();
        setClickListeners();
    }

    private void setClickListeners() {
        notifyOnHourCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each checkbox writes its new state to prefs as soon as it is clicked; there is
                // no separate save step.
                SettingsPrefs.setVibrate(context, notifyOnHourCheck.isChecked());
            }
        });
        leadingZeroCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsPrefs.setSwitchLeadingZeroOnHour(context, leadingZeroCheck.isChecked());
            }
        });
        europeanFormatCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsPrefs.setEuropeanDate(context, europeanFormatCheck.isChecked());
            }
        });
        twentyFourHourCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (twentyFourHourCheck.isChecked()) {
                    // getTimeFormat reads the stored format back as the boolean used for the
                    // checkbox.
                    SettingsPrefs.setTimeFormat(context, SettingsPrefs.TIME_FORMAT_24);
                } else {
                    SettingsPrefs.setTimeFormat(context, SettingsPrefs.TIME_FORMAT_12);
                }
            }
        });
        ambientColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the currently stored colour, and the request code tells
                // onActivityResult which pref receives the result.
                Intent pickerIntent = new ColorPickActivity.ColorPickIntentBuilder().setInitialColor(
                        Color.parseColor(SettingsPrefs.getAmbientColor(context))).build(context);
                startActivityForResult(pickerIntent, 102);
            }
        });
        secondaryColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickerIntent = new ColorPickActivity.ColorPickIntentBuilder().setInitialColor(
                        Color.parseColor(SettingsPrefs.getBgColor(context))).build(context);
                startActivityForResult(pickerIntent, 101);
            }
        });
        primaryColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickerIntent = new ColorPickActivity.ColorPickIntentBuilder().setInitialColor(
                        Color.parseColor(SettingsPrefs.getPrimaryColor(context))).build(context);
                startActivityForResult(pickerIntent, 100);
            }
        });
        widgetColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickerIntent = new ColorPickActivity.ColorPickIntentBuilder().setInitialColor(
                        Color.parseColor(SettingsPrefs.getWidgetColor(context))).build(context);
                startActivityForResult(pickerIntent, 103);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without RESULT_OK changes nothing and skips the refresh.
        if (resultCode == Activity.RESULT_OK) {
            // AppUtils turns the picked int colour into a hex string, the form that the getters
            // later feed to Color.parseColor.
            String result = AppUtils.toHexColor(ColorPickActivity.getPickedColor(data));
            switch (requestCode) {
                case 100:
                    SettingsPrefs.setPrimaryColor(context, result);
                    break;
                case 101:
                    SettingsPrefs.setBgColor(context, result);
                    break;
                case 102:
                    SettingsPrefs.setAmbientColor(context, result);
                    break;
                case 103:
                    SettingsPrefs.setWidgetColor(context, result);
                    break;
            }
            // A request code other than 100..103 stores nothing but still refreshes the swatches.
            updateColorPreviews();
        }
    }

    private void restoreCheckboxes() {
        notifyOnHourCheck.setChecked(SettingsPrefs.getVibrate(context));
        leadingZeroCheck.setChecked(SettingsPrefs.getSwitchLeadingZeroOnHour(context));
        europeanFormatCheck.setChecked(SettingsPrefs.getEuropeanDate(context));
        twentyFourHourCheck.setChecked(SettingsPrefs.getTimeFormat(context));
    }

    private void updateColorPreviews() {
        // Each swatch is parsed in its own try, so a stored colour that Color.parseColor rejects
        // leaves only that swatch unchanged.
        try {
            ambientColorImage.setBackgroundColor(Color.parseColor(SettingsPrefs.getAmbientColor(context)));
        } catch (Exception e) {

        }
        try {
            primaryColorImage.setBackgroundColor(Color.parseColor(SettingsPrefs.getPrimaryColor(context)));
        } catch (Exception e) {

        }
        try {
            secondaryColorImage.setBackgroundColor(Color.parseColor(SettingsPrefs.getBgColor(context)));
        } catch (Exception e) {

        }
        try {
            widgetColorImage.setBackgroundColor(Color.parseColor(SettingsPrefs.getWidgetColor(context)));
        } catch (Exception e) {

        }
    }

    private void loadMoreApps() {
        // Only the standalone flavor fetches the "more apps" list
        if ("regular".equals("standalone")) {
            startAdsTask();
        } else {
            Log.d("TEST", "Regulaer");
            // INVISIBLE hides the card but keeps its space in the layout, unlike GONE.
            moreAppsCard.setVisibility(View.INVISIBLE);
        }
    }

    private void startAdsTask() {
        // A task still running is cancelled with interruption before the new one starts; a
        // cancelled AsyncTask does not reach onPostExecute, so only the latest fetch updates the
        // screen.
        if (adsTask != null) {
            adsTask.cancel(true);
            adsTask = null;
        }
        adsTask = new FetchCustomAdsTask();
        adsTask.execute();
    }

    /**
     * An inner, non-static class, so it reads and writes the activity's ads and context fields
     * directly.
     */
    public class FetchCustomAdsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // On failure the method returns false and ads keeps whatever value it had before.
                ads = SponsorAds.loadAds(context);

            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug("FetchCustomAdsTask er->" + e.getLocalizedMessage());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // context is cleared in onDestroy, so a task that finishes after the screen is gone
            // skips showAds.
            if (context != null) {
                super.onPostExecute(result);
                // The Boolean result is not looked at; showAds decides from ads alone.
                showAds();
            }
        }
    }

    private void showAds() {
        // The card becomes visible only when at least one entry was loaded; a null or empty list
        // hides it.
        if (ads != null && ads.size() > 0) {
            if (adapter == null) {
                adapter = new AppGridAdapter(context);
            }
            // setItems already notifies the adapter, and setting the adapter on the list again
            // makes it rebind all rows.
            adapter.setItems(ads);
            recyclerView.setAdapter(adapter);
            moreAppsCard.setVisibility(View.VISIBLE);
        } else {
            moreAppsCard.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        if (context != null) {
            ambientColorView = null;
            ambientColorImage = null;
            secondaryColorView = null;
            secondaryColorImage = null;
            primaryColorView = null;
            primaryColorImage = null;
            leadingZeroCheck = null;
            europeanFormatCheck = null;
            // Clearing context is what makes a late FetchCustomAdsTask skip its UI update.
            context = null;
            super.onDestroy();
        }
    }
}
