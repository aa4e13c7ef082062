/*
 * A TextView that draws its text in a font loaded from the app's assets and, when its custom
 * uppercase attribute is set, shows non-empty text in upper case. Construction reads the XML
 * attributes, sets the text again so the flag takes effect, then applies the font through a static
 * cache of loaded typefaces.
 */
package com.lorreto.wear.chargingwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Hashtable;

public class CustomHeaderTextview extends TextView {

    private String fontPath="fonts/description.ttf";
    private Context context;
    /**
     * One cache for every instance of this class, keyed by asset path; Hashtable is synchronized.
     * The other text view classes keep their own caches, so the same path can be loaded once per
     * class.
     */
    private static Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
    private boolean uppercase = false;

    public CustomHeaderTextview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        applyAttributes(attrs);
        applyFont();
    }

    public CustomHeaderTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyAttributes(attrs);
        applyFont();
    }

    /**
     * The text is set again here because TextView's constructor already called the overridden
     * setText before this class's fields were initialized, while uppercase was still false. This
     * second call, made after the flag is read, is what uppercases text given in XML.
     */
    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ourAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomHeaderTextview);
            // index 0 of the custom styleable is the uppercase flag
            uppercase = ourAttrs.getBoolean(0, false);
            TypedArray attrsTextView = context.obtainStyledAttributes(attrs, new int[] {
                    android.R.attr.background,
                    android.R.attr.text,
            });
            // Index 1 is android.R.attr.text in the array above. With no text attribute it is
            // null, and setText then takes the plain branch.
            CharSequence text = attrsTextView.getText(1);
            setText(text);
            attrsTextView.recycle();
            ourAttrs.recycle();
        }
    }
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text skips the uppercase step. With the flag on, "Battery" is shown as
        // "BATTERY".
        if(!TextUtils.isEmpty(text)) {
            if (uppercase) {
                super.setText(text.toString().toUpperCase(), type);
            } else {
                super.setText(text, type);
            }
        }else {
            super.setText(text, type);
        }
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
     * On a cache miss the font is read from assets and stored. If loading throws, null is returned
     * and nothing is cached, so the next call tries again. applyFont still passes a null result to
     * setTypeface.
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
