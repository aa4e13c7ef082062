package com.lorreto.wear.chargingwidget.model;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * It contains the values for various widgets values
 */
public class WidgetData {
	private Bitmap image;
	private float progressFraction;
	private float sweepAngle;
	private float radius;
	private String label;
	/**
	 * Defaults give a meter range of 1 to 100 until setMinValue replaces the lower bound.
	 */
	private int minValue = 1;
	private int maxValue = 100;

	/**
	 * Held for the lifetime of this object; nothing shown here reads it.
	 */
	private Context context;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            is the context of the application
	 */
	public WidgetData(Context context) {
		this.context = context;
	}

	/**
	 * It returns the image
	 */
	public Bitmap getImage() {
		return image;
	}

	/**
	 * It sets the image
	 */
	public void setImage(Bitmap image) {
		this.image = image;
	}

	/**
	 * It returns the progress value in fraction
	 */
	public float getProgressFraction() {
		return progressFraction;
	}

	/**
	 * Sets the progress value in fraction
	 */
	public void setProgressFraction(float progressFraction) {
		// Stored as given; nothing here clamps it into the 0 to 1 range.
		this.progressFraction = progressFraction;
	}

	/**
	 * Returns the sweep angle
	 */
	public float getSweepAngle() {
		return sweepAngle;
	}

	/**
	 * Sets the sweep angle
	 */
	public void setSweepAngle(float sweepAngle) {
		this.sweepAngle = sweepAngle;
	}

	/**
	 * Returns the radius
	 */
	public float getRadius() {
		return radius;
	}

	/**
	 * Sets the radius
	 */
	public void setRadius(float radius) {
		this.radius = radius;
	}

	/**
	 * Returns the label String
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Sets the minimum value of the meter
	 */
	public void setMinValue(int minimumValue) {
		// Accepts any int, with no check that it stays below maxValue.
		this.minValue = minimumValue;
	}

	/**
	 * Returns the minimum value of the meter
	 */
	public int getMinValue() {
		return minValue;
	}
	
	
}
