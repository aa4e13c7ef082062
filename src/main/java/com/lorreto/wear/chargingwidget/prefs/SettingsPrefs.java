/*
 * Stores the watch face settings as static getters and setters over one private SharedPreferences
 * file, separate from the one Preferences uses. Booleans and colour strings go through the two
 * private put helpers, while the time format is stored as an int. Two getters derive their results
 * instead of returning them as stored: getDateFormatType maps the European-date flag to a
 * constant, and getTimeFormat compares the stored int with TIME_FORMAT_24. Some keys, such as the
 * battery levels, the hour colour and the dialog message, have only a getter here, and the ads key
 * has only a setter.
 */
package com.lorreto.wear.chargingwidget.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Watch face settings in the SharedPreferences file PREFS_NAME. Colours are stored as strings
 * that Color.parseColor reads.
 */
public class SettingsPrefs {
    public static final String PREFS_NAME = "settings_prefs";

    public static final String KEY_FIRST_TIME = "first_time";
    public static final String KEY_NORMAL_DIALOG = "normal_dialog";
    public static final String KEY_NORMAL_DIALOG_MSG = "normal_dialog_msg";
    public static final String KEY_VIBRATE = "vibrate";
    public static final String KEY_LEADING_ZERO = "leading_zero_on_hour";
    public static final String KEY_EUROPEAN_DATE = "european_date";
    public static final String KEY_TIME_FORMAT = "time_format";
    public static final String KEY_AMBIENT_COLOR = "ambient_color";
    public static final String KEY_PRIMARY_COLOR = "primary_color";
    public static final String KEY_BG_COLOR = "bg_color";
    public static final String KEY_WIDGET_COLOR = "widget_color";
    public static final String KEY_HOUR_COLOR = "hour_color";
    /**
     * Both battery keys are read with getInt, so a value stored under them as another type makes
     * the getter throw ClassCastException.
     */
    public static final String KEY_WEAR_BATTERY = "wear_battery";
    public static final String KEY_PHONE_BATTERY = "phone_battery";
    public static final String KEY_ADS_FETCH = "ads_fetch";

    /**
     * getDateFormatType values: day before month, or month before day.
     */
    public static final int DATE_FORMAT_EUROPEAN = 1;
    /**
     * Only getDateFormatType produces these; TimeUtils.formatDate treats every value other than
     * DATE_FORMAT_EUROPEAN as month first.
     */
    public static final int DATE_FORMAT_DEFAULT = 0;

    /**
     * setTimeFormat values; getTimeFormat is true for TIME_FORMAT_24.
     */
    public static final int TIME_FORMAT_12 = 600;
    /**
     * setTimeFormat stores any int it is given, and getTimeFormat treats every value other than
     * 601 as 12-hour, so an unset key, 600 or a stray 5 all read as false.
     */
    public static final int TIME_FORMAT_24 = 601;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call opens its own editor, so setting two keys in a row does two separate applies.
     */
    private static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getFirstTime(Context context) {
        // Defaults to true, so a fresh install reads as a first run until false is stored.
        return prefs(context).getBoolean(KEY_FIRST_TIME, true);
    }

    public static void setFirstTime(Context context, boolean value) {
        put(context, KEY_FIRST_TIME, value);
    }

    public static boolean getNormalDialog(Context context) {
        return prefs(context).getBoolean(KEY_NORMAL_DIALOG, false);
    }

    public static void setNormalDialog(Context context, boolean value) {
        put(context, KEY_NORMAL_DIALOG, value);
    }

    public static String getNormalDialogMsg(Context context) {
        return prefs(context).getString(KEY_NORMAL_DIALOG_MSG, "");
    }

    public static boolean getVibrate(Context context) {
        return prefs(context).getBoolean(KEY_VIBRATE, false);
    }

    public static void setVibrate(Context context, boolean value) {
        put(context, KEY_VIBRATE, value);
    }

    public static boolean getSwitchLeadingZeroOnHour(Context context) {
        return prefs(context).getBoolean(KEY_LEADING_ZERO, false);
    }

    public static void setSwitchLeadingZeroOnHour(Context context, boolean value) {
        put(context, KEY_LEADING_ZERO, value);
    }

    public static boolean getEuropeanDate(Context context) {
        return prefs(context).getBoolean(KEY_EUROPEAN_DATE, false);
    }

    public static void setEuropeanDate(Context context, boolean value) {
        put(context, KEY_EUROPEAN_DATE, value);
    }

    /**
     * Read from the value setEuropeanDate stores.
     */
    public static int getDateFormatType(Context context) {
        // Example: after setEuropeanDate(true) this returns 1, which formatDate turns into "16
        // Dec"; false or unset returns 0.
        return getEuropeanDate(context) ? DATE_FORMAT_EUROPEAN : DATE_FORMAT_DEFAULT;
    }

    public static void setTimeFormat(Context context, int format) {
        prefs(context).edit().putInt(KEY_TIME_FORMAT, format).apply();
    }

    /**
     * True for the 24-hour format.
     */
    public static boolean getTimeFormat(Context context) {
        // With nothing stored, the default 600 is compared with 601, giving false, so 12-hour is
        // the default.
        return prefs(context).getInt(KEY_TIME_FORMAT, TIME_FORMAT_12) == TIME_FORMAT_24;
    }

    public static String getAmbientColor(Context context) {
        // The colour defaults are eight-digit #AARRGGBB strings with full alpha, the same form
        // AppUtils.toHexColor writes. A stored string that Color.parseColor cannot read fails only
        // when a caller parses it.
        return prefs(context).getString(KEY_AMBIENT_COLOR, "#FFbfbfbf");
    }

    public static void setAmbientColor(Context context, String color) {
        put(context, KEY_AMBIENT_COLOR, color);
    }

    /**
     * The watch face background.
     */
    public static String getPrimaryColor(Context context) {
        return prefs(context).getString(KEY_PRIMARY_COLOR, "#FF1A237E");
    }

    public static void setPrimaryColor(Context context, String color) {
        put(context, KEY_PRIMARY_COLOR, color);
    }

    /**
     * The accent: battery arc and status label.
     */
    public static String getBgColor(Context context) {
        return prefs(context).getString(KEY_BG_COLOR, "#FF00E5FF");
    }

    public static void setBgColor(Context context, String color) {
        put(context, KEY_BG_COLOR, color);
    }

    /**
     * The icon tint.
     */
    public static String getWidgetColor(Context context) {
        return prefs(context).getString(KEY_WIDGET_COLOR, "#FFFFFFFF");
    }

    public static void setWidgetColor(Context context, String color) {
        put(context, KEY_WIDGET_COLOR, color);
    }

    /**
     * The text colour.
     */
    public static String getHourColor(Context context) {
        // This class has no setter for this key, so reads return the white default until something
        // stores a value.
        return prefs(context).getString(KEY_HOUR_COLOR, "#FFFFFFFF");
    }

    public static int getWearBattery(Context context) {
        // An unset level reads as 0, which a caller cannot tell apart from a real 0% reading.
        return prefs(context).getInt(KEY_WEAR_BATTERY, 0);
    }

    public static int getPhoneBattery(Context context) {
        return prefs(context).getInt(KEY_PHONE_BATTERY, 0);
    }

    public static void setAdsFetch(Context context, boolean value) {
        // This key is only written here; the class has no getter for it.
        put(context, KEY_ADS_FETCH, value);
    }
}
