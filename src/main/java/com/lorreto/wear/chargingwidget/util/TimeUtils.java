package com.lorreto.wear.chargingwidget.util;

import android.content.Context;

import com.lorreto.wear.chargingwidget.prefs.SettingsPrefs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Texts for the digital clock, all taken from the current time.
 */
public class TimeUtils {

    /**
     * Returns {hour, minute}. The minute always has two digits; the hour runs 1-12 when
     * twelveHour is set, 0-23 otherwise, and gets a leading zero only when leadingZero is set.
     */
    public static String[] getTimeParts(Context context, boolean leadingZero, boolean twelveHour) {
        Calendar now = Calendar.getInstance();
        int hour = now.get(twelveHour ? Calendar.HOUR : Calendar.HOUR_OF_DAY);
        if (twelveHour && hour == 0) {
            hour = 12;
        }
        String hourText = leadingZero ? String.format(Locale.US, "%02d", hour) : String.valueOf(hour);
        return new String[] {hourText, String.format(Locale.US, "%02d", now.get(Calendar.MINUTE))};
    }

    public static String getAmPm(Context context) {
        return Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
    }

    /**
     * Full day name in the default locale, such as "Monday".
     */
    public static String getDayOfWeek(Context context) {
        return Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
    }

    /**
     * "16 Dec" for SettingsPrefs.DATE_FORMAT_EUROPEAN, "Dec 16" for any other type.
     */
    public static String formatDate(Context context, int dateFormatType) {
        String pattern = dateFormatType == SettingsPrefs.DATE_FORMAT_EUROPEAN ? "d MMM" : "MMM d";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(Calendar.getInstance().getTime());
    }
}
