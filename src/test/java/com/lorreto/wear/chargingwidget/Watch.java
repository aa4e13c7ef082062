package com.lorreto.wear.chargingwidget;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorreto.wear.chargingwidget.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** Test host helpers: the watch's battery and clock, a finger's taps, and what the screen shows. */
public class Watch {
    /** The window drawn by the last texts call. */
    public static Bitmap screen;

    /** Sets the battery level the system reports. */
    public static void battery(int level) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
    }

    /** Starts the watch face from its manifest entry, the battery at 57 % unless set before. */
    public static ActivityController<HomeActivity> home(Intent intent) {
        if (RuntimeEnvironment.getApplication().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)) == null) {
            battery(57);
        }
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }

    /** Sets the default time zone so that the local time is now hour:minute:00. */
    public static void localTime(int hour, int minute) {
        long day = 86400000L;
        long offset = (hour * 60 + minute) * 60000L - System.currentTimeMillis() % day;
        TimeZone.setDefault(new SimpleTimeZone((int) (Math.floorMod(offset + day / 2, day) - day / 2), "Test"));
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A tap at a raw screen point, past the double-tap window of the last one; then the single-tap delay. */
    public static void tap(Activity activity, int x, int y) throws InterruptedException {
        Thread.sleep(350);
        touch(activity, x, y);
        idle(300);
    }

    public static void doubleTap(Activity activity, int x, int y) throws InterruptedException {
        Thread.sleep(350);
        touch(activity, x, y);
        touch(activity, x, y);
        idle(300);
    }

    private static void touch(Activity activity, int x, int y) {
        View root = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Draws the window into screen and returns its texts as "|text@colour" (view tree) and
     * "|text" (the surface layers' last frames), ending with "|".
     */
    public static String texts(Activity activity) {
        final StringBuilder out = new StringBuilder();
        View root = activity.getWindow().getDecorView();
        screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.append('|').append(text).append('@').append(Integer.toHexString(paint.getColor()));
                super.drawText(text, x, y, paint);
            }
        });
        for (View layer : StartApps.layers(root, new ArrayList<View>())) {
            for (String text : ((DrawingSurfaceView) Shadow.extract(layer)).getFrameTexts()) {
                out.append('|').append(text);
            }
        }
        return out.append('|').toString();
    }

    /** The background colour the watch face paints, at the top of the screen. */
    public static int background(Activity activity) {
        texts(activity);
        return screen.getPixel(160, 5);
    }

    /** Waits for the layers' drawing threads until the screen's texts hold each regex. */
    public static void await(Activity activity, String... regexes) throws InterruptedException {
        String texts = "";
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            texts = texts(activity);
            boolean all = true;
            for (String regex : regexes) {
                all &= Pattern.compile(regex).matcher(texts).find();
            }
            if (all) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(Arrays.toString(regexes) + " not all in " + texts);
    }
}
