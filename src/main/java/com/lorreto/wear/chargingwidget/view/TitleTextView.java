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
public class TitleTextView extends TextView {
	/**
	 * Initialized after super() returns and before the constructor body, so applyFont always finds
	 * the path.
	 */
	private String fontPath="fonts/GOTHIC.TTF";
	private Context context;

	/**
	 * Constructor 
	 * @param context
	 * @param attrs
	 */
	public TitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		applyFont();
	}

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public TitleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		applyFont();
	}
	
	/**
	 * Method to apply typeface
	 */
	private void applyFont() {
        // Called from both constructors, so the loaded font replaces any typeface applied by style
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
