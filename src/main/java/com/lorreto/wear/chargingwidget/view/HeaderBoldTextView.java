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
public class HeaderBoldTextView extends TextView {
	/**
	 * Field initializers run after super() returns, so the path is set before the constructor
	 * calls applyFont.
	 */
	private String fontPath = "fonts/GOTHIC.TTF";
	private Context context;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public HeaderBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		applyFont();
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public HeaderBoldTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		applyFont();
	}

	/**
	 * Method to apply typeface
	 */
	private void applyFont() {
		// Both constructors end here, so every instance starts with the font from fontPath.
		setTypeface(CustomHeaderTextview.loadTypeface(fontPath, context));
	}

	/**
	 * Set the Typeface of the font
	 */
	@Override
	public void setTypeface(Typeface typeface) {
		super.setTypeface(typeface);
	}
}
