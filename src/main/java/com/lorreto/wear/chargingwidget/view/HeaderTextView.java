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
public class HeaderTextView extends TextView {
	/**
	 * Set before either constructor body runs, so applyFont always sees this path.
	 */
	private String fontPath = "fonts/GOTHIC.TTF";
	private Context context;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public HeaderTextView(Context context, AttributeSet attrs) {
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
	public HeaderTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		applyFont();
	}

	/**
	 * Method to apply typeface
	 */
	private void applyFont() {
		// Runs at the end of each constructor, overriding any typeface set by the style
		// attributes.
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
