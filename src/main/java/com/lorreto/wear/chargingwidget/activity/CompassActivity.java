/*
 * Shows a compass. On creation it looks up the orientation sensor; if one exists it inflates the
 * layout and adds a CompassView of size 320, and with no sensor it shows a toast and finishes.
 * While the activity is resumed, a listener turns each sensor event into a whole-degree heading.
 * On each change it updates the CompassView and a text line with the degrees, a degree sign and an
 * eight-way direction name. The listener is registered in onResume and removed in onPause, and
 * onDestroy releases the view and drops the references.
 */
package com.lorreto.wear.chargingwidget.activity;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreto.wear.chargingwidget.R;
import com.lorreto.wear.chargingwidget.view.CompassView;

public class CompassActivity extends Activity {
	/**
	 * Static, and replaced with a fresh lookup on every onCreate.
	 */
	private static SensorManager sensorManager;
	private Sensor compassSensor;
	private CompassView compassView;
	private RelativeLayout parentLayout;
	private int compassSize = 320;
	private TextView directionText;
	private char degreeSymbol = '\u00B0';
	/**
	 * Starts at 0, so a first reading that rounds to 0 leaves the view and text untouched until
	 * the heading moves.
	 */
	private int lastHeading = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (compassSensor != null) {
			setContentView(R.layout.compass_layout);
			parentLayout = (RelativeLayout) findViewById(R.id.compass_parent);
			directionText = (TextView) findViewById(R.id.compass_textview);
			compassView = new CompassView(this, compassSize, parentLayout);
			parentLayout.addView(compassView);
		} else {
			Toast.makeText(this, getString(R.string.no_sensor), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Splits the circle into eight sectors of about 45 degrees, each centred on a compass point,
	 * with north wrapping round through 338..360 and 0..22. For example, 100 falls in 68..112 and
	 * gives east. A value outside 0..360 matches no branch and returns the empty string.
	 */
	private String getDirection(int heading) {
		String direction = "";
		// NORTH
		if ((heading >= 338 && heading <= 360) || (heading >= 0 && heading <= 22))
			direction = getString(R.string.north);
		// NORTH-EAST
		else if (heading >= 23 && heading <= 67)
			direction = getString(R.string.north_east);
		// EAST
		else if (heading >= 68 && heading <= 112)
			direction = getString(R.string.east);
		// SOUTH-EAST
		else if (heading >= 113 && heading <= 157)
			direction = getString(R.string.south_east);
		// SOUTH
		else if (heading >= 158 && heading <= 202)
			direction = getString(R.string.south);
		// SOUTH-WEST
		else if (heading >= 203 && heading <= 247)
			direction = getString(R.string.south_west);
		// WEST
		else if (heading >= 248 && heading <= 292)
			direction = getString(R.string.west);
		// NORTH-WEST
		else if (heading >= 293 && heading <= 337)
			direction = getString(R.string.north_west);
		return direction;
	}

	private SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// values[0] is the azimuth in degrees; Math.round turns e.g. 45.6 into 46, which
			// getDirection puts in the north-east sector.
			int heading = Math.round(event.values[0]);
			// Readings that round to the same whole degree are skipped, so the view and text
			// change only when the displayed heading would change.
			if (lastHeading != heading) {
				lastHeading = heading;
				compassView.setHeading(heading);
				// The heading is shown as a float, e.g. 90 becomes "90.0°" followed by the east
				// string.
				directionText.setText(String.valueOf((float) heading) + degreeSymbol + getDirection(heading));
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(sensorListener, compassSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(sensorListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener and views exist only if a sensor was found in onCreate, so cleanup is
		// guarded by the same test.
		if (compassSensor != null) {
			sensorManager.unregisterListener(sensorListener);
			sensorListener = null;
		}
		if (compassView != null) {
			compassView.release();
			compassView = null;
		}
		parentLayout = null;
		directionText = null;
	}
}
