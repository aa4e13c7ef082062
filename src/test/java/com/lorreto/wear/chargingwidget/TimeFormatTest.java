/*
 * Checks TimeUtils' hour, minute, AM/PM and date formats. Watch.localTime shifts the default time
 * zone so that the local time is a chosen hour, and restoreZone undoes the shift after each test.
 */
package com.lorreto.wear.chargingwidget;

import android.content.Context;

import com.lorreto.wear.chargingwidget.prefs.SettingsPrefs;
import com.lorreto.wear.chargingwidget.util.TimeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimeFormatTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restoreZone() {
        // A null default restores the JVM's own zone, so a shifted zone does not leak into later
        // tests in the same JVM.
        TimeZone.setDefault(null);
    }

    @Test
    public void hourFollowsTwelveOrTwentyFourHoursAndLeadingZero() {
        // hour of day: 12 h, 12 h with zero, 24 h, 24 h with zero, AM/PM
        String[][] cases = {{"0", "12", "12", "0", "00", "AM"}, {"9", "9", "09", "9", "09", "AM"},
                {"12", "12", "12", "12", "12", "PM"}, {"13", "1", "01", "13", "13", "PM"}};
        // The first flag adds the leading zero and the second selects the 12-hour clock, as the
        // columns show: hour 0 gives 12, 12, 0 and 00.
        for (String[] c : cases) {
            Watch.localTime(Integer.parseInt(c[0]), 5);
            String[] shown = {TimeUtils.getTimeParts(context, false, true)[0], TimeUtils.getTimeParts(context, true, true)[0],
                    TimeUtils.getTimeParts(context, false, false)[0], TimeUtils.getTimeParts(context, true, false)[0],
                    TimeUtils.getAmPm(context)};
            assertEquals(Arrays.asList(c).subList(1, 6), Arrays.asList(shown));
            // The minute keeps two digits whatever the flags; localTime set it to 5.
            assertEquals("05", TimeUtils.getTimeParts(context, false, false)[1]);
        }
    }

    @Test
    public void europeanDatePutsTheDayBeforeTheMonth() {
        Watch.localTime(12, 0);
        // Calendar uses the same shifted zone, so the expected day and month agree with what the
        // formatter sees.
        Calendar now = Calendar.getInstance();
        String day = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
        String month = now.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        assertEquals(day + " " + month, TimeUtils.formatDate(context, SettingsPrefs.DATE_FORMAT_EUROPEAN));
        assertEquals(month + " " + day, TimeUtils.formatDate(context, SettingsPrefs.DATE_FORMAT_DEFAULT));
    }
}
