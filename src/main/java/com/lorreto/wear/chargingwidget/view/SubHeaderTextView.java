package com.lorreto.wear.chargingwidget.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorreto.wear.chargingwidget.CustomHeaderTextview;

/**
 * Generic Typeface Text View
 * 
 */
public class SubHeaderTextView extends TextView {
	private String fontPath="fonts/GOTHIC.TTF";
	private Context context;

	/**
	 * Constructor 
	 * @param context
	 * @param attrs
	 */
	public SubHeaderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setTypeface(CustomHeaderTextview.loadTypeface(fontPath, context));
	}

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SubHeaderTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setTypeface(CustomHeaderTextview.loadTypeface(fontPath, context));
	}

	/**
	 * Set the Typeface of the font
	 */
	@Override
	public void setTypeface(Typeface typeface) {
		// Only forwards to TextView.
		super.setTypeface(typeface);
	}
}
