package com.lorreto.wear.chargingwidget.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The reconnect button of activity_hand_held; it draws as the platform Button.
 */
public class FancyButton extends Button {

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
