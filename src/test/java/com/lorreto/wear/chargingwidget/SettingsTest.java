/*
 * Checks SettingsActivity's round trip of checkboxes and colours, and ColorPickActivity on its
 * own. The first test toggles each checkbox, checks the SettingsPrefs getters, then rebuilds the
 * activity to see the state restored before toggling back. Each colour swatch then launches the
 * picker; the test feeds a result back, checks the stored hex string and the swatch's colour, and
 * finally resumes the watch face to see the new primary colour as its background.
 */
package com.lorreto.wear.chargingwidget;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.lorreto.wear.chargingwidget.activity.HomeActivity;
import com.lorreto.wear.chargingwidget.activity.SettingsActivity;
import com.lorreto.wear.chargingwidget.colorpicker.app.ColorPickActivity;
import com.lorreto.wear.chargingwidget.prefs.SettingsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DrawingSurfaceView.class, qualifiers = "w320dp-h320dp-notround-watch")
public class SettingsTest {

    @Test
    public void checkboxesAndPickedColoursAreStoredRestoredAndUsed() throws Exception {
        // The watch face is started first so that its later pause and resume show whether it picks
        // up the changed primary colour.
        ActivityController<HomeActivity> home = Watch.home(new Intent());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        int[] checks = {R.id.leading_zero_checkbox, R.id.european_format_checkbox, R.id.twenty_four_hour_checkbox, R.id.notify_on_hour_checkbox};
        // All four preferences start off for a fresh application, so one click each must make
        // every getter true.
        for (int check : checks) {
            settings.findViewById(check).performClick();
        }
        assertTrue(SettingsPrefs.getSwitchLeadingZeroOnHour(settings) && SettingsPrefs.getEuropeanDate(settings)
                && SettingsPrefs.getTimeFormat(settings) && SettingsPrefs.getVibrate(settings));
        // A new SettingsActivity must load the stored state, showing each box checked; a second
        // click then turns each preference off again.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int check : checks) {
            assertTrue(((CheckBox) settings.findViewById(check)).isChecked());
            settings.findViewById(check).performClick();
        }
        assertTrue(!SettingsPrefs.getSwitchLeadingZeroOnHour(settings) && !SettingsPrefs.getEuropeanDate(settings)
                && !SettingsPrefs.getTimeFormat(settings) && !SettingsPrefs.getVibrate(settings));

        // Each row holds the swatch to click, the image showing its colour, the colour the picker
        // must open on, and the colour fed back; keys[i] is the preference that row writes.
        int[][] swatches = {{R.id.primary_color_view, R.id.primary_color_imageview, 0xFF1A237E, 0xFFF44336},
                {R.id.secondary_color_view, R.id.secondary_color_imageview, 0xFF00E5FF, 0xFF4CAF50},
                {R.id.ambient_color_view, R.id.ambient_color_imageview, 0xFFBFBFBF, 0xFF9C27B0},
                {R.id.widget_color_view, R.id.widget_color_imageview, 0xFFFFFFFF, 0xFFFF9800}};
        String[] keys = {SettingsPrefs.KEY_PRIMARY_COLOR, SettingsPrefs.KEY_BG_COLOR, SettingsPrefs.KEY_AMBIENT_COLOR, SettingsPrefs.KEY_WIDGET_COLOR};
        SharedPreferences prefs = settings.getSharedPreferences(SettingsPrefs.PREFS_NAME, 0);
        for (int i = 0; i < 4; i++) {
            settings.findViewById(swatches[i][0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each swatch's check sees
            // only its own picker launch.
            Intent picker = shadowOf(settings).getNextStartedActivity();
            assertEquals(ColorPickActivity.class.getName(), picker.getComponent().getClassName());
            assertEquals(swatches[i][2], picker.getIntExtra(ColorPickActivity.EXTRA_INITIAL_COLOR, 0));
            // Delivers the picker's result to the settings activity as onActivityResult would.
            shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().putExtra(ColorPickActivity.EXTRA_PICKED_COLOR, swatches[i][3]));
            // Colours are stored as "#" plus eight upper-case hex digits, for example 0xFFF44336
            // becomes "#FFF44336".
            assertEquals(String.format("#%08X", swatches[i][3]), prefs.getString(keys[i], null));
            assertEquals(swatches[i][3], ((ColorDrawable) settings.findViewById(swatches[i][1]).getBackground()).getColor());
        }

        // Pause and resume make the watch face redraw; Watch.background samples the point (160,
        // 5), which must now be the picked primary colour.
        home.pause().resume();
        assertEquals(0xFFF44336, Watch.background(home.get()));
    }

    @Test
    public void pickerOpensOnTheInitialColourAndReturnsThePickedOne() {
        // The initial colour is passed through the builder's intent extra, as the settings screen
        // does.
        Activity picker = Robolectric.buildActivity(ColorPickActivity.class,
                new ColorPickActivity.ColorPickIntentBuilder().setInitialColor(0xFF123456).build(RuntimeEnvironment.getApplication())).setup().get();
        // The content holds a scroll view whose first child is the row of swatches.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup swatches = (ViewGroup) scroll.getChildAt(0);
        assertEquals(13, swatches.getChildCount());
        // Every swatch, black and white included, stands out from the picker's background.
        for (int i = 0; i < swatches.getChildCount(); i++) {
            assertNotEquals(((ColorDrawable) scroll.getBackground()).getColor(), ((ColorDrawable) swatches.getChildAt(i).getBackground()).getColor());
        }
        // The initial colour comes first, marked selected and drawn wider than the next swatch.
        View initial = swatches.getChildAt(0);
        assertEquals(0xFF123456, ((ColorDrawable) initial.getBackground()).getColor());
        assertTrue(initial.isSelected() && initial.getLayoutParams().width > swatches.getChildAt(1).getLayoutParams().width);
        // Clicking swatch 4 must finish the picker with RESULT_OK and that swatch's colour in the
        // result intent.
        swatches.getChildAt(4).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(0xFF1A237E, ColorPickActivity.getPickedColor(shadowOf(picker).getResultIntent()));
    }
}
