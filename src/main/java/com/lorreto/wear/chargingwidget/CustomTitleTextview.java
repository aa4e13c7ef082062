/*
 * A TextView that, when built, applies a font from the app's assets. Typefaces are kept in a
 * static cache for this class, so views after the first reuse the same loaded font.
 */
package com.lorreto.wear.chargingwidget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Hashtable;

public class CustomTitleTextview extends TextView {

    private String fontPath="fonts/Dolce Vita Heavy Bold.ttf";
    private Context context;
    /**
     * Keyed by asset path and shared by all instances of this class; Hashtable is synchronized.
     */
    private static Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public CustomTitleTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyFont();
    }

    private void applyFont() {
        final Typeface typeface = loadTypeface(this.fontPath, context);
        setTypeface(typeface);
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }

    /**
     * A cache hit returns the stored object. A miss loads from assets and stores the result. If
     * loading throws, null is returned and nothing is stored, so the next view tries again.
     */
    public static Typeface loadTypeface(final String path, final Context context) {
        Typeface tf;
        tf = cache.get(path);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), path);
                cache.put(path, tf);
            }catch (Exception e) {
                return null;
            }
        }
        return tf;
    }

}
