/*
 * Checks CompassActivity through Robolectric's shadow SensorManager. Without an orientation sensor
 * the activity must toast and finish; with one, heading() delivers an orientation event and reads
 * back the label. frame() and red() sample the last bitmap that the DrawingSurfaceView shadow
 * captured from the compass's SurfaceView. awaitRed polls because that frame is posted
 * asynchronously.
 */
package com.lorreto.wear.chargingwidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.lorreto.wear.chargingwidget.activity.CompassActivity;
import com.lorreto.wear.chargingwidget.view.CompassView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DrawingSurfaceView.class, qualifiers = "w320dp-h320dp-round-watch")
public class CompassTest {
    private final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    /**
     * This sensor is unknown to the manager until addSensor registers it, so activities built
     * before that call find no orientation sensor.
     */
    private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);

    @Test
    public void headingTurnsTheCompassAndNamesItsDirection() throws Exception {
        // Built before the sensor is added, so setup must show the no_sensor toast and finish the
        // activity.
        Activity without = Robolectric.buildActivity(CompassActivity.class).setup().get();
        assertTrue(without.isFinishing());
        assertEquals(without.getString(R.string.no_sensor), ShadowToast.getTextOfLatestToast());

        shadowOf(sensors).addSensor(orientation);
        Activity compass = Robolectric.buildActivity(CompassActivity.class).setup().get();
        assertFalse(compass.isFinishing());
        // The needle's red tip points up, then 45 degrees to the left of up.
        awaitRed(compass, 160, 60);
        assertEquals("45.0\u00b0NE", heading(compass, 45f));
        awaitRed(compass, 89, 89);
        // The earlier tip position must no longer be red, so the needle really turned and was not
        // drawn over the old frame.
        assertFalse(red(compass, 160, 60));
        // The compass layer lies over the window; the heading text shows through it.
        View text = compass.findViewById(R.id.compass_textview);
        // The frame is screen-sized, so window coordinates index it directly: at the label's
        // vertical middle on the centre column the surface pixel must have alpha 0.
        assertEquals(0, Color.alpha(frame(compass).getPixel(160, text.getTop() + text.getHeight() / 2)));
    }

    @Test
    public void directionSectorsMeetAtTheirBoundaries() {
        shadowOf(sensors).addSensor(orientation);
        Activity compass = Robolectric.buildActivity(CompassActivity.class).setup().get();
        // The number is the heading rounded to a whole degree: 22.4 gives 22.0 in N, while 22.5
        // gives 23.0 and already falls in NE.
        assertEquals("22.0\u00b0N", heading(compass, 22.4f));
        assertEquals("23.0\u00b0NE", heading(compass, 22.5f));
        // Each sector spans 45 degrees around its direction.
        assertEquals("67.0\u00b0NE", heading(compass, 67f));
        assertEquals("68.0\u00b0E", heading(compass, 68f));
        assertEquals("157.0\u00b0SE", heading(compass, 157f));
        assertEquals("158.0\u00b0S", heading(compass, 158f));
        assertEquals("337.0\u00b0NW", heading(compass, 337f));
        assertEquals("338.0\u00b0N", heading(compass, 338f));
        // Rounding does not wrap: 359.6 shows as 360.0, while 0.3 shows as 0.0, both in N.
        assertEquals("360.0\u00b0N", heading(compass, 359.6f));
        assertEquals("0.0\u00b0N", heading(compass, 0.3f));
    }

    /**
     * Listeners get the event directly from the shadow, so the label is read straight after;
     * values[0] carries the heading, and the other two axes stay zero.
     */
    private String heading(Activity compass, float degrees) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
                .setValues(new float[] {degrees, 0, 0}).setTimestamp(1).build(), orientation);
        return ((TextView) compass.findViewById(R.id.compass_textview)).getText().toString();
    }

    /**
     * Returns the last frame of the first CompassSurfaceView found, or null before one is posted
     * or if there is no such layer.
     */
    private Bitmap frame(Activity compass) {
        for (View layer : StartApps.layers(compass.getWindow().getDecorView(), new ArrayList<View>())) {
            if (layer instanceof CompassView.CompassSurfaceView) {
                return ((DrawingSurfaceView) Shadow.extract(layer)).getFrame();
            }
        }
        return null;
    }

    private boolean red(Activity compass, int x, int y) {
        Bitmap frame = frame(compass);
        if (frame == null) {
            return false;
        }
        int pixel = frame.getPixel(x, y);
        // A red tip is red above 200 and green below 100; a missing frame counts as not red, so
        // awaitRed keeps waiting.
        return Color.red(pixel) > 200 && Color.green(pixel) < 100;
    }

    /**
     * Sleeps up to 200 × 50 ms, ten seconds, without idling the main looper, then asserts once
     * more so a timeout fails the test.
     */
    private void awaitRed(Activity compass, int x, int y) throws InterruptedException {
        for (int i = 0; i < 200 && !red(compass, x, y); i++) {
            Thread.sleep(50);
        }
        assertTrue(red(compass, x, y));
    }
}
