package com.lorreto.wear.chargingwidget.colorpicker.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lorreto.wear.chargingwidget.R;

import java.util.ArrayList;

/**
 * A scrolling column of colour swatches from R.array.picker_colors. The initial colour comes
 * first when it is not in the palette, and its swatch is drawn larger. A tap returns that colour
 * with RESULT_OK.
 */
public class ColorPickActivity extends Activity {
    public static final String EXTRA_INITIAL_COLOR = "initial_color";
    public static final String EXTRA_PICKED_COLOR = "picked_color";

    /**
     * Builds the Intent that opens the picker.
     */
    public static class ColorPickIntentBuilder {
        private int initialColor = Color.WHITE;

        public ColorPickIntentBuilder setInitialColor(int color) {
            initialColor = color;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, ColorPickActivity.class).putExtra(EXTRA_INITIAL_COLOR, initialColor);
        }
    }

    /**
     * The colour from a RESULT_OK result.
     */
    public static int getPickedColor(Intent data) {
        return data.getIntExtra(EXTRA_PICKED_COLOR, Color.WHITE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int initial = getIntent().getIntExtra(EXTRA_INITIAL_COLOR, Color.WHITE);
        ArrayList<Integer> colors = new ArrayList<Integer>();
        TypedArray palette = getResources().obtainTypedArray(R.array.picker_colors);
        for (int i = 0; i < palette.length(); i++) {
            colors.add(palette.getColor(i, Color.WHITE));
        }
        palette.recycle();
        if (!colors.contains(initial)) {
            colors.add(0, initial);
        }

        int size = (int) (48 * getResources().getDisplayMetrics().density);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding so the first and last swatch can scroll clear of a round screen's edge.
        column.setPadding(0, size, 0, size);
        for (final int color : colors) {
            View swatch = new View(this);
            swatch.setBackgroundColor(color);
            swatch.setSelected(color == initial);
            int side = color == initial ? size * 3 / 2 : size;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(side, side);
            params.setMargins(0, size / 8, 0, size / 8);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_PICKED_COLOR, color));
                    finish();
                }
            });
            column.addView(swatch, params);
        }
        ScrollView scrollView = new ScrollView(this);
        // Dark grey, none of the palette's colours, so the white, grey and black swatches all stand out.
        scrollView.setBackgroundColor(Color.DKGRAY);
        scrollView.addView(column);
        setContentView(scrollView);
    }
}
