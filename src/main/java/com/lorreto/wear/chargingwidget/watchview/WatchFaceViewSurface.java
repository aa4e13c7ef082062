/*
 * Draws a battery-charging watch face in four layers: this View paints the background colour,
 * three tappable icons and the battery percentage, while three transparent SurfaceViews stacked
 * above it, each drawn by its own short-lived thread, paint a static arc and icons, the battery
 * arc with its status label, and the time and date. applySettings reads preferences, scales
 * dimensions and builds every Paint before any surface starts. A Handler tick polls the battery
 * every fifteen seconds and redraws the clock each minute. Text positions are cached in a
 * LayoutBounds and recomputed only after their slot is cleared. Taps split into single and double
 * by a 300 ms window.
 */
package com.lorreto.wear.chargingwidget.watchview;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.ContextThemeWrapper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorreto.wear.chargingwidget.R;
import com.lorreto.wear.chargingwidget.activity.CompassActivity;
import com.lorreto.wear.chargingwidget.activity.SettingsActivity;
import com.lorreto.wear.chargingwidget.ads.BatteryLevelReader;
import com.lorreto.wear.chargingwidget.model.LayoutBounds;
import com.lorreto.wear.chargingwidget.model.WidgetData;
import com.lorreto.wear.chargingwidget.prefs.SettingsPrefs;
import com.lorreto.wear.chargingwidget.util.AppLauncher;
import com.lorreto.wear.chargingwidget.util.AppUtils;
import com.lorreto.wear.chargingwidget.util.BitmapCache;
import com.lorreto.wear.chargingwidget.util.Logger;
import com.lorreto.wear.chargingwidget.util.TimeUtils;

/**
 * Handlers here come from the no-argument constructor, which binds them to the calling thread's
 * Looper, so construction, startAnimations, setTimeZone and handleTap are expected on a thread
 * that has one. The drawing threads of the inner surfaces read this object's fields directly; only
 * the background bitmap is guarded by a lock on this instance.
 */
public class WatchFaceViewSurface extends View {
    private float minuteTextSize;
    private float hourTextSize;
    private int mainColor;
    private int iconColor;
    private int dateColor = Color.GRAY;
    private int widgetTextColor = Color.WHITE;
    private String ambientColorHex;
    private int accentColor = Color.BLUE;
    private int backgroundColor = Color.BLUE;
    /**
     * Defaults only; the constructor always overwrites both with the size it is given.
     */
    private int screenWidth = 480;
    private int screenHeight = 480;
    /**
     * A positive chin size makes the constructor centre on the larger screen side instead of the
     * width.
     */
    private int chinSize = 0;
    private float center;
    private boolean hasChin;
    private Time time;
    private Context context;
    private RelativeLayout parentLayout;
    private int dateFormat;
    private boolean leadingZero;
    private boolean darkMode;
    /**
     * Pixel origin and side of the square that bounds both arcs; applySettings turns them into the
     * layout bounds, so the arc spans from secondCircleStart to secondCircleStart plus
     * secondCircleSize on both axes.
     */
    float secondCircleStart;
    float secondCircleSize;
    /**
     * Start angle in degrees, clockwise from three o'clock as Canvas.drawArc measures it. The
     * background track starts at the same 114 and sweeps 312, ending at 66, so the 48 degree gap
     * sits centred on 90, the bottom of the circle.
     */
    float arcStartAngle = 114;
    float secondCircleStroke;
    private float wearIconY;
    private float settingsIconY;
    private float chargingTextY;
    private float batteryTextSize;
    private float batteryTextY;
    private Paint accentPaint;
    private Paint bitmapPaint;
    private Paint secondCirclePaint;
    private Paint batteryPaint;
    private Paint timePaint;
    private Paint chargingPaint;
    private Paint widgetTextPaint;
    private Paint iconPaint;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private Paint batteryTextPaint;
    private String batteryText;
    private boolean charging;
    private Matrix matrix;
    private LayoutBounds layout;
    private Bitmap backgroundBitmap;
    private Paint datePaint;
    private float dateTextSize;
    private float dateTextY;
    /**
     * Background painted at 100 %; the blink runnable flips it between white and backgroundColor,
     * and stopBlink resets it to backgroundColor.
     */
    private int currentBackground = Color.BLACK;
    private int batteryLevel;
    /**
     * Battery arc sweep in degrees, kept in step with batteryLevel by updateBatterySweep.
     */
    float batterySweep = 0;
    private float hourTextY;
    float iconSize;
    private float widget1IconX;
    private float widget1IconY;
    private float widget2IconX;
    private float widget2IconY;
    private float widget3IconX;
    private float widget3IconY;
    private Point firstTapPoint;
    private Point secondTapPoint;
    private long lastTapTime;
    /**
     * Set by a second tap inside the window and read by the delayed single-tap handler, which
     * skips the click when it is true.
     */
    boolean doubleTapped = false;
    private float widgetTextSize;
    private float widget2TextY;
    private Rect tempRect = new Rect();
    private boolean use24Hour;
    private TickListener tickListener;
    /**
     * Tick period in milliseconds; tickRunnable aligns each run to a multiple of it on the uptime
     * clock.
     */
    private long tickInterval = 1000;
    private Handler tickHandler;
    private Runnable tickRunnable;
    private String secondaryText;
    /**
     * statusText is the label the battery surface draws; lastStatusText keeps the previous one so
     * setBatteryLevel clears the cached label position only when the text really changes.
     */
    private String statusText = "";
    private String lastStatusText = "";
    private String chargingLabel;
    private String fullChargingLabel;
    private String notChargingLabel;
    private AlertDialog dialog;

    private Canvas currentCanvas;
    private boolean blinkWhenFull;
    private Handler blinkHandler;
    private Runnable blinkRunnable;
    /**
     * While true the three surfaces clear themselves and draw nothing, and drawSecondText skips
     * the percentage.
     */
    private boolean colorPicking;
    private boolean lowDetail;
    private float centerX;
    private float centerY;
    private Point widget1TopLeft;
    private Point widget1BottomRight;
    private Point widget2TopLeft;
    private Point widget2BottomRight;
    private Point widget3TopLeft;
    private Point widget3BottomRight;
    private Point widget4TopLeft;
    private Point widget4BottomRight;
    /**
     * True from construction until the battery surface finishes its first growing-arc animation;
     * while true applyAntiAlias does not invalidate.
     */
    private boolean introPlaying;
    private DigitalWatchSurfaceView digitalWatchView;
    private BatteryCircleSurfaceView batteryCircleView;
    private BackgroundSurfaceView backgroundView;
    private Bitmap cachedBitmap;
    /**
     * Side used to derive center; equals the width on screens without a chin.
     */
    private int maxDimension;
    private BatteryLevelReader batteryMonitor;
    private ActionReceiver actionReceiver;

    /**
     * Must be called with a non-null parentLayout, because applySettings below already adds the
     * surface views to it. Registers the battery broadcast receiver, which destroy later
     * unregisters.
     */
    public WatchFaceViewSurface(Context context, int screenWidth, int screenHeight, int chinSize,
                                RelativeLayout parentLayout) {
        super(context);
        this.context = context;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.parentLayout = parentLayout;
        this.chinSize = chinSize;
        // Example: a 320 x 290 screen with a chin of 30 takes the larger side, 320, so center
        // becomes 160.
        if (chinSize > 0) {
            hasChin = true;
            if (screenWidth > screenHeight) {
                maxDimension = screenWidth;
            } else {
                maxDimension = screenHeight;
            }
        } else {
            hasChin = false;
            maxDimension = screenWidth;
        }
        // Integer division happens before the float widening, so an odd side of 481 gives a centre
        // of 240, not 240.5.
        center = maxDimension / 2;
        layout = new LayoutBounds();
        introPlaying = true;
        time = new Time();
        batteryMonitor = new BatteryLevelReader(this.context);
        loadTypefaces();
        chargingLabel = this.context.getString(R.string.charging);
        fullChargingLabel = this.context.getString(R.string.full_charging);
        notChargingLabel = this.context.getString(R.string.not_charging);
        // Starting label until the first setBatteryLevel call inside applySettings picks the real
        // one.
        statusText = notChargingLabel;
        applySettings();
        actionReceiver = new ActionReceiver();
        // The receiver reaches back into this view through this field, so it is set before
        // registration lets any broadcast arrive.
        actionReceiver.watchFace = this;
        context.registerReceiver(actionReceiver, new IntentFilter("service.intent.action.ACTION_BATTERY"));
    }

    /**
     * Builds the tick loop: each run updates state, then reschedules itself on tickHandler at the
     * next whole interval, so ticks stay aligned to the uptime clock rather than drifting by the
     * time each run takes.
     */
    private Runnable tickRunnable() {

        return new Runnable() {
            @Override
            public void run() {
                onTimeTick(tickInterval);
                long now = SystemClock.uptimeMillis();
                // Example with a 1000 ms interval: now = 12345 gives 12345 % 1000 = 345, so next =
                // 12345 + 655 = 13000.
                long next = now + (tickInterval - now % tickInterval);
                tickHandler.postAtTime(tickRunnable, next);
            }
        };

    }

    /**
     * Builds the full-charge blink loop. Each run swaps between a white background with black text
     * and the user's background colour with white text, repaints this View and the digital and
     * battery surfaces, then reschedules itself two seconds later.
     */
    private Runnable startBlinkRunnable() {

        return new Runnable() {
            @Override
            public void run() {
                if (context != null && !colorPicking) {
                    // The starting background is black or backgroundColor, never white, so the
                    // first run always switches to the white scheme.
                    if (Color.WHITE == currentBackground) {
                        currentBackground = backgroundColor;
                        mainColor = Color.WHITE;
                    } else {
                        currentBackground = Color.WHITE;
                        mainColor = Color.BLACK;
                    }

                    // Only the time, status, percentage and date paints follow the blink; widget
                    // text and icon paints keep their colours.
                    timePaint.setColor(mainColor);
                    chargingPaint.setColor(mainColor);
                    batteryTextPaint.setColor(mainColor);
                    datePaint.setColor(mainColor);
                    invalidate();
                    refreshDigitalView();
                    refreshBatteryView();

                    long now = SystemClock.uptimeMillis();
                    long next = now + 2000;
                    blinkHandler.postAtTime(blinkRunnable, next);
                } else {
                    stopBlink();
                }
            }
        };

    }

    /**
     * Restarts the battery surface so the status label is redrawn, re-centred from a cleared
     * position. At a full charge the full label stays.
     */
    public void setCharging(boolean c) {
        this.charging = c;
        if (batteryLevel == 100) {
            statusText = fullChargingLabel;
        } else if (charging) {
            statusText = chargingLabel;
        } else {
            statusText = notChargingLabel;
        }
        layout.clearTopRight();
        invalidate();
        if (batteryCircleView != null) {
            batteryCircleView.restart();
        }
    }

    /**
     * Central place where a new level takes effect: it refreshes both cached labels, the
     * percentage text and the arc, and at 100 % leaves dark mode and may begin blinking, while
     * below 100 % it ends any blinking and restores colours.
     */
    private void setBatteryLevel(int newLevel) {
        batteryLevel = newLevel;
        // The percentage width can change, e.g. from "9%" to "10%", so its cached position is
        // cleared and drawSecondText re-centres it.
        layout.clearTopLeft();
        // A full battery shows the full label whether or not charging is reported.
        if (batteryLevel == 100) {
            statusText = fullChargingLabel;
        } else if (charging) {
            statusText = chargingLabel;
        } else {
            statusText = notChargingLabel;
        }

        if (!lastStatusText.equals(statusText)) {
            layout.clearTopRight();
        }
        lastStatusText = statusText;
        batteryText = String.valueOf(batteryLevel) + "%";
        updateBatterySweep();

        // At 100 % the face is forced out of dark mode, except while colour picking, so the blink
        // colours are visible.
        if (batteryLevel == 100) {
            if (!colorPicking) {
                if (darkMode) {
                    darkMode = false;
                    applyMode(darkMode, lowDetail);
                }

                // blinkWhenFull comes from the preference read through SettingsPrefs.getVibrate in
                // applySettings.
                if (blinkWhenFull) {
                    startBlink();
                }
            }

        } else {
            // A non-null blinkHandler means a blink is running; this branch undoes it the same way
            // stopBlink does.
            if (null != blinkHandler) {
                blinkHandler.removeCallbacks(blinkRunnable);
                blinkHandler = null;
                blinkRunnable = null;
                mainColor = Color.parseColor(SettingsPrefs.getHourColor(context));
                currentBackground = backgroundColor;
                applyColors();
                invalidate();
                refreshDigitalView();
                refreshBatteryView();

            }

        }

    }

    /**
     * Example: 50 % gives 50 x 3.12 = 156 degrees, and 100 % gives 312, the full sweep of the
     * background track.
     */
    private void updateBatterySweep() {
        batterySweep = (float) (batteryLevel * 3.12);
        refreshBatteryView();
        invalidate();
    }

    private void startBlink() {

        // The null check keeps a second call from starting a parallel blink loop.
        if (context != null && blinkHandler == null) {

            blinkHandler = new Handler();
            blinkRunnable = startBlinkRunnable();
            // Running once directly makes the first colour swap immediate; later swaps follow
            // every two seconds.
            blinkRunnable.run();
        }

    }

    /**
     * Ends blinking and puts back the colours from preferences; does nothing when no blink is
     * running.
     */
    private void stopBlink() {
        if (null != blinkHandler) {
            blinkHandler.removeCallbacks(blinkRunnable);
            blinkHandler = null;
            blinkRunnable = null;

            mainColor = Color.parseColor(SettingsPrefs.getHourColor(context));
            currentBackground = backgroundColor;
            applyColors();
            invalidate();
            refreshDigitalView();
            refreshBatteryView();

        }
    }

    /**
     * Stops the tick and pauses the three surfaces, then invalidates this View; a running blink is
     * left alone.
     */
    public void stopAnimations() {

        if (tickHandler != null) {
            tickHandler.removeCallbacks(tickRunnable);
            tickHandler = null;
        }
        tickRunnable = null;
        if (backgroundView != null) {
            backgroundView.pause();
        }
        if (batteryCircleView != null) {
            batteryCircleView.pause();
        }
        if (digitalWatchView != null) {
            digitalWatchView.pause();
        }

        invalidate();
    }

    /**
     * Counterpart of stopAnimations: re-reads the clock, refreshes the arc, starts the tick if it
     * is not running and restarts each existing surface so they draw at once.
     */
    public void startAnimations() {
        time.setToNow();
        // Setting the Time from its own millisecond value normalises its fields.
        time.set(time.toMillis(true));
        updateBatterySweep();
        startTicking();
        invalidate();
        if (backgroundView != null) {
            backgroundView.restart();
        }
        if (batteryCircleView != null) {
            batteryCircleView.restart();
        }
        if (digitalWatchView != null) {
            digitalWatchView.restart();
        }
    }

    /**
     * Synchronized on this instance, the same lock drawBackground takes on its thread, so the
     * bitmap cannot be recycled while it is being drawn. A null bitmap makes the next background
     * draw render a new one.
     */
    public synchronized void recycleBackground() {
        if (null != backgroundBitmap) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;

        }
    }


    /**
     * Reloads every preference and rebuilds all drawing state. Order matters: dimensions before
     * Paints because the Paints take their sizes, Paints and layout bounds before setBatteryLevel,
     * which can reach applyMode and the battery arc, and bounds before any surface draws an arc.
     */
    public void applySettings() {
        recycleBackground();
        mainColor = Color.parseColor(SettingsPrefs.getHourColor(context));
        dateFormat = SettingsPrefs.getDateFormatType(context);
        // Date and widget text start white here; applyColors later sets them from preferences or
        // the ambient colour.
        dateColor = Color.WHITE;
        widgetTextColor = Color.WHITE;
        backgroundColor = Color.parseColor(SettingsPrefs.getPrimaryColor(context));
        accentColor = Color.parseColor(SettingsPrefs.getBgColor(context));
        use24Hour = SettingsPrefs.getTimeFormat(context);
        leadingZero = SettingsPrefs.getSwitchLeadingZeroOnHour(context);
        blinkWhenFull = SettingsPrefs.getVibrate(context);
        ambientColorHex = SettingsPrefs.getAmbientColor(context);
        iconColor = Color.parseColor(SettingsPrefs.getWidgetColor(context));
        // Both are filled from stored battery preferences; setBatteryLevel a few lines below
        // replaces batteryText with the live level.
        secondaryText = getPercentText(107);
        batteryText = getPercentText(106);

        loadDimensions();
        createPaints();
        initMatrix();
        resetWidgets();


        RectF boundTemp = new RectF(secondCircleStart, secondCircleStart,
                secondCircleSize + secondCircleStart,
                secondCircleSize + secondCircleStart);
        layout.setBounds(boundTemp);
        // On the first call this reaches refreshBatteryView through updateBatterySweep, so the
        // battery surface is added to parentLayout before the background and digital ones.
        setBatteryLevel(batteryMonitor.getBatteryLevel());

        // Each refresh creates its surface on first use and starts a new drawing thread on it.
        refreshBackgroundView();
        refreshBatteryView();
        refreshDigitalView();

    }

    /**
     * The matrix stays identity, so drawBackground draws the bitmap at its original position and
     * size.
     */
    private void initMatrix() {
        centerX = center;
        centerY = center;
        matrix = new Matrix();

    }

    /**
     * Clears all five cached text positions so each is measured and centred again on its next
     * draw.
     */
    private void resetWidgets() {
        layout.clearBottomLeft();
        layout.clearBottomRight();
        layout.clearCenter();
        layout.clearTopRight();
        layout.clearTopLeft();

    }

    /**
     * The WidgetData fields are used as plain coordinates: the progress-fraction slot holds the
     * icon's left edge and the sweep-angle slot its top. Type 2 makes drawWidget draw only the
     * icon.
     */
    public void drawFlashlightWidget(Canvas canvas) {
        WidgetData widget = new WidgetData(context);

        // Code 200 maps to the flashlight drawable in loadIcon.
        widget.setImage(loadIcon(200));
        widget.setMinValue(2);

        Logger.debug("TEST", "w1_icon_x-->" + widget1IconX + " w1_icon_y-->" + widget1IconY);

        widget.setProgressFraction(widget1IconX);
        widget.setSweepAngle(widget1IconY);
        drawWidget(canvas, widget);

    }

    public void drawAlarmWidget(Canvas canvas) {
        WidgetData widget = new WidgetData(context);

        widget.setMinValue(2);
        // Code 206 maps to the alarm drawable; the radius holds the baseline for a label, which
        // only the labelled branch of drawWidget reads.
        widget.setImage(loadIcon(206));
        widget.setProgressFraction(widget2IconX);
        widget.setSweepAngle(widget2IconY);
        widget.setRadius(widget2TextY);
        drawWidget(canvas, widget);

    }

    public void drawTimerWidget(Canvas canvas) {
        WidgetData widget = new WidgetData(context);

        widget.setMinValue(2);

        // Code 204 maps to the timer drawable.
        widget.setImage(loadIcon(204));
        widget.setProgressFraction(widget3IconX);
        widget.setSweepAngle(widget3IconY);

        drawWidget(canvas, widget);

    }

    /**
     * Draws one widget's icon at its stored left and top with iconPaint, whose colour filter tints
     * it; widgets of any other type than 2 also get their label centred horizontally on center at
     * the baseline held in the radius slot.
     */
    private void drawWidget(Canvas canvas, WidgetData widget) {

        // A null canvas or widget is logged and nothing is drawn.
        if (null == widget || null == canvas) {
            Logger.debug("TEST", "onDrawWidget null-->" + canvas + " widget-->" + widget);
            return;
        }

        Logger.debug("TEST", "getWidgetType-->" + widget.getMinValue());

        // Type 2 widgets show only an icon; others also draw a centered label
        if (2 == widget.getMinValue()) {
            canvas.drawBitmap(widget.getImage(), widget.getProgressFraction(), widget.getSweepAngle(),
                    iconPaint);
        } else {
            canvas.drawBitmap(widget.getImage(), widget.getProgressFraction(), widget.getSweepAngle(),
                    iconPaint);

            // Centring example: a label 60 px wide with center 240 starts at x = 210.
            float textWidth = widgetTextPaint.measureText(widget.getLabel());
            float y = widget.getRadius();
            canvas.drawText(widget.getLabel(), (center - textWidth / 2), y, widgetTextPaint);

        }

    }

    /**
     * Draws the battery percentage, centred once per cleared slot at batteryTextY and drawn from
     * the cached point afterwards; nothing is drawn while colour picking.
     */
    protected void drawSecondText(Canvas canvas) {
        if (!colorPicking) {
            if (null == layout.getTopLeft()) {
                float textWidth = batteryTextPaint.measureText(batteryText);
                float x = (center - textWidth / 2);
                float y = batteryTextY;
                Point widgetPoint = new Point((int) x, (int) y);
                layout.setTopLeft(widgetPoint);

            }
            canvas.drawText(batteryText,
                    layout.getTopLeft().x,
                    layout.getTopLeft().y, batteryTextPaint);
        }

    }

    /**
     * Paints the bottom layer under the surfaces: a background colour, the three widget icons
     * outside dark mode, and the percentage.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        currentCanvas = canvas;

        // At 100 % the blink-controlled colour wins even over dark mode; setBatteryLevel normally
        // clears dark mode at that level anyway.
        if (batteryLevel == 100) {
            canvas.drawColor(currentBackground);
        } else {
            if (darkMode) {
                canvas.drawColor(Color.BLACK);

            } else {
                canvas.drawColor(backgroundColor);

            }

        }

        if (!darkMode) {
            drawFlashlightWidget(canvas);

            drawAlarmWidget(canvas);
            drawTimerWidget(canvas);
        }

        drawSecondText(canvas);

    }


    /**
     * Picks the accent colour: the ambient grey in dark mode, else the background colour
     * preference re-read each call, which also refreshes accentColor.
     */
    private void updateAccentPaint() {
        int finalColor = -1;
        if (darkMode) {
            finalColor = Color.parseColor(ambientColorHex);
        } else {
            accentColor = Color.parseColor(SettingsPrefs.getBgColor(context));
            finalColor = accentColor;
        }
        accentPaint.setColor(finalColor);
    }


    /**
     * Creates and attaches the clock surface on first use; start then launches a new thread that
     * draws one frame and exits.
     */
    private void refreshDigitalView() {

        if (null == digitalWatchView) {
            digitalWatchView = new DigitalWatchSurfaceView(context, 147);
            parentLayout.addView(digitalWatchView);
        }

        digitalWatchView.start();

    }

    /**
     * Same lazy create-and-start pattern for the battery arc surface; repeated calls start a fresh
     * single-frame draw each time.
     */
    private void refreshBatteryView() {

        if (null == batteryCircleView) {
            batteryCircleView = new BatteryCircleSurfaceView(context, 149);
            parentLayout.addView(batteryCircleView);
        }

        batteryCircleView.start();

    }

    /**
     * Same pattern for the background surface, which draws the cached background bitmap once per
     * start.
     */
    private void refreshBackgroundView() {

        if (null == backgroundView) {
            backgroundView = new BackgroundSurfaceView(context, 150);
            parentLayout.addView(backgroundView);
        }

        backgroundView.start();

    }

    /**
     * Colours the battery arc with the same rule as updateAccentPaint: ambient grey in dark mode,
     * else the background colour preference.
     */
    private void updateStrokePaint() {
        int finalColor = -1;
        if (darkMode) {
            finalColor = Color.parseColor(ambientColorHex);
        } else {
            accentColor = Color.parseColor(SettingsPrefs.getBgColor(context));
            finalColor = accentColor;
        }
        batteryPaint.setColor(finalColor);

    }

    /**
     * Runs once per tick. The battery is polled only when the second is 0, 15, 30 or 45, i.e. up
     * to four times a minute, and the clock surface is redrawn only on second 0.
     */
    private void onTimeTick(long deltaMillis) {
        time.setToNow();

        if (time.second == 0 ||
            time.second == 15 ||
            time.second == 30 ||
            time.second == 45) {
            int currentLevel = batteryMonitor.getBatteryLevel();

            // Only a changed level goes through setBatteryLevel, so unchanged readings cause no
            // relayout or surface restart.
            if (currentLevel != batteryLevel) {
                batteryLevel = currentLevel;
                setBatteryLevel(batteryLevel);
            }
        }

        // A new minute can change the time and date widths, so notifyTick clears their cached
        // positions before the clock surface redraws.
        if (time.second == 0) {
            notifyTick(time.minute);
            refreshDigitalView();
        }

    }

    /**
     * Clears the time and date position slots and then tells the listener, if any, which minute
     * began.
     */
    private void notifyTick(int minute) {
        layout.clearBottomLeft();
        layout.clearCenter();
        if (tickListener != null) {
            tickListener.onTick(minute);
        }
    }

    /**
     * Loads every layout dimension and scales it from the 512 px design width to this screen
     * through toPixels, then loads the tap rectangles.
     */
    private void loadDimensions() {

        // getDimension returns pixels for the device density; the cast truncates them to an int
        // before scaling.
        iconSize = toPixels((int) context.getResources().getDimension(R.dimen.widget_icon_width_height));
        widget1IconX = toPixels((int) context.getResources().getDimension(R.dimen.w1_icon_x));
        widget1IconY = toPixels((int) context.getResources().getDimension(R.dimen.w1_icon_y));
        widget2IconX = toPixels((int) context.getResources().getDimension(R.dimen.w2_icon_x));
        widget2IconY = toPixels((int) context.getResources().getDimension(R.dimen.w2_icon_y));
        widget2TextY = toPixels((int) context.getResources().getDimension(R.dimen.w2_text_y));

        widget3IconX = toPixels((int) context.getResources().getDimension(R.dimen.w3_icon_x));
        widget3IconY = toPixels((int) context.getResources().getDimension(R.dimen.w3_icon_y));


        wearIconY = toPixels((int) context.getResources().getDimension(R.dimen.wear_icon_y));
        settingsIconY = toPixels((int) context.getResources().getDimension(R.dimen.settings_icon_y));
        chargingTextY = toPixels((int) context.getResources().getDimension(R.dimen.charging_text_y));
        batteryTextY = toPixels((int) context.getResources().getDimension(R.dimen.battper_text_y));
        dateTextY = toPixels((int) context.getResources().getDimension(R.dimen.date_text_y));
        hourTextY = toPixels((int) context.getResources().getDimension(R.dimen.hour_anima_y));
        hourTextSize = toPixels((int) context.getResources().getDimension(R.dimen.hour_anima_text_size));
        minuteTextSize = toPixels((int) context.getResources().getDimension(R.dimen.min_anima_text_size));
        dateTextSize = toPixels((int) context.getResources().getDimension(R.dimen.date_anima_text_size));
        batteryTextSize = toPixels((int) context.getResources().getDimension(R.dimen.battery_text_size));
        secondCircleStroke = toPixels((int) context.getResources().getDimension(R.dimen.second_trans_circle_stroke));
        secondCircleStart = toPixels((int) context.getResources().getDimension(R.dimen.second_trans_circle_startxy));
        secondCircleSize = toPixels((int) context.getResources().getDimension(R.dimen.second_trans_circle_height_width));
        widgetTextSize = toPixels((int) context.getResources().getDimension(R.dimen.widget_text_size_large));
        loadWidgetPoints();
    }

    /**
     * Loads the four tap rectangles as top-left and bottom-right corners, scaled like the other
     * dimensions; handleClick tests taps against them with isWithin.
     */
    private void loadWidgetPoints() {
        widget1TopLeft = new Point();
        widget1TopLeft.x = (int) toPixels((int) context.getResources().getDimension(R.dimen.widget1_pt1_x));
        widget1TopLeft.y = (int) toPixels((int) context.getResources().getDimension(R.dimen.widget1_pt1_y));

        widget1BottomRight = new Point();
        widget1BottomRight.x = (int) toPixels((int) context.getResources().getDimension(R.dimen.widget1_pt2_x));
        widget1BottomRight.y = (int) toPixels((int) context.getResources().getDimension(R.dimen.widget1_pt2_y));

        widget2TopLeft = new Point();
        widget2TopLeft.x = (int) toPixels((int) context.getResources().getDimension(R.dimen.widget2_pt1_x));
        widget2TopLeft.y = (int) toPixels((int) context.getResources().getDimension(R.dimen.widget2_pt1_y));

        widget2BottomRight = new Point();
        widget2BottomRight.x = (int) toPixels((int) context.getResources().getDimension(R.dimen.widget2_pt2_x));
        widget2BottomRight.y = (int) toPixels((int) context.getResources().getDimension(R.dimen.widget2_pt2_y));

        widget3TopLeft = new Point();
        widget3TopLeft.x = (int) toPixels((int) context.getResources().getDimension(R.dimen.widget3_pt1_x));
        widget3TopLeft.y = (int) toPixels((int) context.getResources().getDimension(R.dimen.widget3_pt1_y));

        widget3BottomRight = new Point();
        widget3BottomRight.x = (int) toPixels((int) context.getResources().getDimension(R.dimen.widget3_pt2_x));
        widget3BottomRight.y = (int) toPixels((int) context.getResources().getDimension(R.dimen.widget3_pt2_y));

        widget4TopLeft = new Point();
        widget4TopLeft.x = (int) toPixels((int) context.getResources().getDimension(R.dimen.widget4_pt1_x));
        widget4TopLeft.y = (int) toPixels((int) context.getResources().getDimension(R.dimen.widget4_pt1_y));

        widget4BottomRight = new Point();
        widget4BottomRight.x = (int) toPixels((int) context.getResources().getDimension(R.dimen.widget4_pt2_x));
        widget4BottomRight.y = (int) toPixels((int) context.getResources().getDimension(R.dimen.widget4_pt2_y));

    }


    /**
     * Loads the regular and bold fonts from the app assets; they are used by createPaint for every
     * text Paint.
     */
    private void loadTypefaces() {
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/GOTHIC.TTF");
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/GOTHICB.TTF");
    }

    /**
     * Creates every Paint from scratch, so colours, sizes and anti-aliasing set earlier are
     * replaced. Text sizes and anti-aliasing are applied last because they depend on the Paints
     * just built.
     */
    private void createPaints() {

        bitmapPaint = new Paint();
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);

        accentPaint = new Paint();
        accentPaint.setDither(true);
        accentPaint.setColor(accentColor);

        secondCirclePaint = new Paint();
        secondCirclePaint.setDither(true);
        secondCirclePaint.setStyle(Paint.Style.STROKE);
        secondCirclePaint.setStrokeCap(Paint.Cap.ROUND);
        secondCirclePaint.setStrokeJoin(Paint.Join.ROUND);
        secondCirclePaint.setColor(Color.WHITE);
        // Alpha 70 of 255 makes the background track about 27 % opaque under the fully opaque
        // battery arc drawn with the same stroke width.
        secondCirclePaint.setAlpha(70);
        secondCirclePaint.setStrokeWidth(secondCircleStroke);

        batteryPaint = new Paint();
        batteryPaint.setDither(true);
        batteryPaint.setStyle(Paint.Style.STROKE);
        batteryPaint.setStrokeCap(Paint.Cap.ROUND);
        batteryPaint.setStrokeJoin(Paint.Join.ROUND);
        batteryPaint.setColor(accentColor);
        batteryPaint.setAlpha(255);
        batteryPaint.setStrokeWidth(secondCircleStroke);

        iconPaint = new Paint();
        iconPaint.setDither(true);
        iconPaint.setFilterBitmap(true);


        timePaint = createPaint(mainColor, boldTypeface);
        batteryTextPaint = createPaint(mainColor, boldTypeface);
        chargingPaint = createPaint(accentColor, boldTypeface);
        datePaint = createPaint(dateColor, regularTypeface);
        widgetTextPaint = createPaint(widgetTextColor, regularTypeface);

        applyTextSizes();
        // Also recolours the Paints through applyColors, so dark mode and the ambient colour take
        // effect on the fresh Paints.
        applyAntiAlias(true);
    }

    private void applyTextSizes() {
        timePaint.setTextSize(hourTextSize);
        chargingPaint.setTextSize(minuteTextSize);
        datePaint.setTextSize(dateTextSize);
        batteryTextPaint.setTextSize(batteryTextSize);
        widgetTextPaint.setTextSize(widgetTextSize);

    }

    /**
     * Code 106 gives the stored watch battery and 107 the stored phone battery, each with a "%"
     * suffix; any other code gives an empty string.
     */
    private String getPercentText(int type) {
        String buff = "";

        switch (type) {
            case 106:
                buff = String.valueOf(SettingsPrefs.getWearBattery(context)) + "%";
                break;

            case 107:
                buff = String.valueOf(SettingsPrefs.getPhoneBattery(context)) + "%";
                break;
        }

        return buff;

    }

    /**
     * Maps an icon code to a drawable and returns it scaled to iconSize square. Codes without a
     * case give null, as does a resource that fails to decode.
     */
    private Bitmap loadIcon(int appCode) {
        Bitmap bitmap = null;
        int resId = 0;
        switch (appCode) {

            case 106:
                resId = R.drawable.ic_watch;
                break;

            case 200:
                resId = R.drawable.ic_flashlight;
                break;

            case 204:
                resId = R.drawable.ic_timer;
                break;

            case 206:
                resId = R.drawable.ic_alarm;
                break;

            case 214:
                resId = R.drawable.ic_settings;
                break;

            case 215:
                resId = R.drawable.ic_blackscreen;
                break;

        }

        // The first load decodes, scales and caches the bitmap under its resource id; later loads
        // read it back through BitmapCache, so the scaling happens once per resource.
        if (0 != resId) {
            if (!BitmapCache.isCached(resId)) {
                Bitmap decodedBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                if (null != decodedBitmap) {
                    bitmap = BitmapCache.scaleBitmap(decodedBitmap, (int) iconSize, (int) iconSize);
                    BitmapCache.cacheBitmap(resId, bitmap);
                }
            } else {
                bitmap = BitmapCache.loadResourceBitmap(context, resId);

            }

        }

        return bitmap;
    }

    /**
     * Text Paints get only a colour and typeface here; size and anti-aliasing come from
     * applyTextSizes and applyAntiAlias.
     */
    private Paint createPaint(int color, Typeface typeface) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setTypeface(typeface);
        return paint;
    }

    /**
     * Inclusive rectangle test with first as top-left and second as bottom-right. Example: corners
     * (10,20) and (50,60) accept (50,60) but reject (51,60).
     */
    private boolean isWithin(Point first, Point second, Point check) {

        if (check.x >= (first.x) && check.y >= (first.y) &&
            (check.x <= second.x) && (check.y <= second.y)) {
            return true;
        }

        return false;

    }

    /**
     * Double-tap action: leaves colour picking for normal mode when it is active, otherwise
     * toggles dark mode; every path goes through applyMode so the Paints and surfaces follow.
     */
    public void cycleMode(int x, int y) {
        if (colorPicking) {
            colorPicking = false;
            // colorPicking has just been set to false, so this also switches dark mode off.
            darkMode = colorPicking;
            applyMode(darkMode, lowDetail);
        } else {
            if (darkMode) {
                darkMode = false;
                applyMode(darkMode, lowDetail);
            } else {
                darkMode = true;
                applyMode(darkMode, lowDetail);
            }
        }
    }

    /**
     * Separates single from double taps: a tap within 300 ms of the previous one is a double tap,
     * anything else schedules handleClick 300 ms later, which runs only if no double tap came in
     * between.
     */
    public void handleTap(final int x, final int y) {
        if (null == firstTapPoint) {
            firstTapPoint = new Point(x, y);
        }

        if (null == secondTapPoint) {
            secondTapPoint = new Point(x, y);
        }

        long currTime = System.currentTimeMillis();
        // Example: taps at 0 and 200 ms give a gap of 200, a double tap, and the message posted by
        // the first tap finds doubleTapped set at 300 ms and skips the click. lastTapTime starts
        // at 0, so the first tap after start is always treated as single.
        if ((currTime - lastTapTime) <= 300) {
            doubleTapped = true;

            cycleMode(x, y);

            firstTapPoint = null;
            secondTapPoint = null;

        } else {
            doubleTapped = false;
            // Treat as a single tap only if no second tap arrives within 300 ms
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (!doubleTapped) {
                        handleClick(x, y);
                    }
                    firstTapPoint = null;
                    secondTapPoint = null;

                }
            }.sendMessageDelayed(new Message(), 300);
        }

        // Stored for every tap, so a third tap within 300 ms of the second also counts as a double
        // tap.
        lastTapTime = currTime;

    }

    /**
     * Single-tap action. In normal mode the tapped rectangle picks an action, tested in the order
     * widget 1, 4, 3, 2 so overlapping regions resolve to the earlier one; in dark mode it starts
     * colour picking or steps the ambient grey.
     */
    public void handleClick(int x, int y) {
        Point p = new Point(x, y);
        // Any single tap ends a full-charge blink before acting.
        stopBlink();

        if (!darkMode) {
            if (isWithin(widget1TopLeft, widget1BottomRight, p)) {
                launchAction(200);
            } else if (isWithin(widget4TopLeft, widget4BottomRight, p)) {
                // Widget region 4 opens the settings screen instead of an app action.
                context.startActivity(new Intent(context, SettingsActivity.class));
            } else if (isWithin(widget3TopLeft, widget3BottomRight, p)) {
                launchAction(204);
            } else if (isWithin(widget2TopLeft, widget2BottomRight, p)) {
                launchAction(206);
            }

        } else {

            // While colour picking, single taps do nothing; a double tap leaves that state through
            // cycleMode.
            if (!colorPicking) {
                if (isWithin(widget2TopLeft, widget2BottomRight, p)) {
                    // Entering colour picking keeps dark mode on, since applyMode receives true
                    // for its dark-mode argument.
                    colorPicking = true;
                    applyMode(colorPicking, lowDetail);
                } else {
                    // Cycle through the ambient gray shades
                    if ("#FFbfbfbf".equalsIgnoreCase(ambientColorHex)) {
                        ambientColorHex = "#FF9f9f9f";
                    } else if ("#FF9f9f9f".equalsIgnoreCase(ambientColorHex)) {
                        ambientColorHex = "#FF757575";
                    } else if ("#FF757575".equalsIgnoreCase(ambientColorHex)) {
                        ambientColorHex = "#FF575757";
                    } else if ("#FF575757".equalsIgnoreCase(ambientColorHex)) {
                        ambientColorHex = "#FF343434";
                    } else {
                        // Any value outside the four checked shades, including a fresh preference,
                        // restarts the cycle at the first shade.
                        ambientColorHex = "#FFbfbfbf";
                    }

                    // The new shade is saved first, so it survives the reload done by
                    // applySettings.
                    SettingsPrefs.setAmbientColor(context, ambientColorHex);
                    setAmbientColor(ambientColorHex);
                }


            }
        }
    }

    /**
     * Runs the action for a code: fixed package names go through AppLauncher.launchPackage, a few
     * codes have dedicated launchers or screens, 212 and 213 fall back to a dialog when their
     * package is not installed, and unknown codes do nothing.
     */
    public void launchAction(int action) {
        switch (action) {
            case 200:
                AppLauncher.launchPackage(context, "com.google.android.clockwork.flashlight");
                break;

            case 201:
                AppLauncher.launchPrimary(context);
                break;

            case 202:
                AppLauncher.launchPackage(context, "com.google.android.apps.translate");
                break;

            case 203:
                AppLauncher.launchPackage(context, "com.google.android.deskclock");
                break;

            case 204:
                AppLauncher.launchTimer(context);
                break;

            case 205:
                AppLauncher.launchPackage(context, "com.google.android.apps.maps");
                break;

            case 206:
                AppLauncher.launchAlarm(context);
                break;

            case 207:
                AppLauncher.launchPackage(context, "com.google.android.talk");
                break;

            case 208:
                AppLauncher.launchSecondary(context);
                break;

            case 209:
                AppLauncher.launchTertiary(context);
                break;

            case 210:
                context.startActivity(new Intent(context, CompassActivity.class));
                break;

            case 211:
                handleEvent(170, null);
                break;

            case 212:
                if (AppUtils.isPackageInstalled(context, "com.lorreto.wear.kidsmemory")) {
                    AppLauncher.launchPackage(context, "com.lorreto.wear.kidsmemory");
                } else {
                    showMessageDialog(context.getString(R.string.app_not_installed_title),
                            context.getString(R.string.memory_app_not_installed_desc));
                }
                break;

            case 213:
                if (AppUtils.isPackageInstalled(context, "com.lorreto.wear.rambooster")) {
                    AppLauncher.launchPackage(context, "com.lorreto.wear.rambooster");
                } else {
                    showMessageDialog(context.getString(R.string.app_not_installed_title),
                            context.getString(R.string.rambooster_app_not_installed_desc));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows a cancelable one-button dialog under a dialog theme chosen by API level. Any dialog
     * still open from an earlier call is dismissed first, so the dialog field holds at most one.
     */
    private void showMessageDialog(String title, String msg) {
        Context context = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            context = new ContextThemeWrapper(this.context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            context = new ContextThemeWrapper(this.context, android.R.style.Theme_Light_NoTitleBar);
        }
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }

        // Set up the Alert Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(true);
        // The button text is read through the view's own context; the local themed context is used
        // only to build the dialog.
        builder.setPositiveButton(this.context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                dialogInterface.cancel();

                if (null != dialog) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        dialog = builder.create();
        dialog.show();
    }


    private void handleEvent(int action, Object data) {

        switch (action) {
            default:
                return;
        }

    }

    /**
     * Only schedules a redraw of this View, which then reads the current fields in onDraw.
     */
    public void onUpdate(int what, Object data) {
        invalidate();
    }


    public void setChinSize(int i) {
        chinSize = i;

    }

    /**
     * Takes effect at once through applyMode, which rebuilds the ambient-coloured Paints and
     * redraws.
     */
    public void setAmbientColor(String color) {

        ambientColorHex = color;

        applyMode(darkMode, lowDetail);
    }

    /**
     * Applies a mode change everywhere: drops the background bitmap so it is re-rendered with the
     * right icons, clears every cached text position, sets anti-aliasing and colours, redraws this
     * View and restarts the surfaces.
     */
    public void applyMode(boolean enableDarkMode, final boolean lowDetail) {
        darkMode = enableDarkMode;
        this.lowDetail = lowDetail;
        recycleBackground();
        resetWidgets();

        // Low detail turns anti-aliasing and bitmap filtering off.
        applyAntiAlias(!this.lowDetail);

        invalidate();

        refreshViews();
    }

    /**
     * Restarts only surfaces that already exist, so calls before applySettings's refresh step
     * create nothing.
     */
    private void refreshViews() {
        if (backgroundView != null) {
            backgroundView.restart();
        }
        if (batteryCircleView != null) {
            batteryCircleView.restart();
        }
        if (digitalWatchView != null) {
            digitalWatchView.restart();
        }

    }

    /**
     * Also the point where mode colours reach the Paints: after the anti-alias flags it refreshes
     * the accent, arc and text colours, so callers need no separate colour step.
     */
    public void applyAntiAlias(boolean enableAntiAliasing) {
        batteryTextPaint.setAntiAlias(enableAntiAliasing);
        accentPaint.setAntiAlias(enableAntiAliasing);
        bitmapPaint.setAntiAlias(enableAntiAliasing);
        batteryPaint.setAntiAlias(enableAntiAliasing);
        secondCirclePaint.setAntiAlias(enableAntiAliasing);
        timePaint.setAntiAlias(enableAntiAliasing);
        chargingPaint.setAntiAlias(enableAntiAliasing);
        widgetTextPaint.setAntiAlias(enableAntiAliasing);
        datePaint.setAntiAlias(enableAntiAliasing);
        iconPaint.setAntiAlias(enableAntiAliasing);

        bitmapPaint.setFilterBitmap(enableAntiAliasing);
        iconPaint.setFilterBitmap(enableAntiAliasing);

        updateAccentPaint();
        updateStrokePaint();
        applyColors();
        // Skipped during the intro so the first animation is not interrupted by extra redraws of
        // this View.
        if (!introPlaying) {
            invalidate();
        }

    }

    /**
     * Dark mode draws all text and tints the icons in the ambient grey; otherwise the time,
     * percentage, date and widget text use the hour colour, the status label the accent colour and
     * the icons the widget colour, re-read from preferences.
     */
    private void applyColors() {
        if (darkMode) {
            int finalColor = Color.parseColor(ambientColorHex);
            timePaint.setColor(finalColor);
            chargingPaint.setColor(finalColor);
            widgetTextPaint.setColor(finalColor);
            datePaint.setColor(finalColor);
            batteryTextPaint.setColor(finalColor);
            // SRC_IN keeps each icon's shape but replaces its pixels with the given colour.
            iconPaint.setColorFilter(new PorterDuffColorFilter(finalColor, PorterDuff.Mode.SRC_IN));
        } else {
            mainColor = Color.parseColor(SettingsPrefs.getHourColor(context));
            iconColor = Color.parseColor(SettingsPrefs.getWidgetColor(context));
            timePaint.setColor(mainColor);
            chargingPaint.setColor(accentColor);
            batteryTextPaint.setColor(mainColor);
            widgetTextPaint.setColor(mainColor);
            datePaint.setColor(mainColor);
            iconPaint.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN));
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one and null turns notification
     * off.
     */
    public void setOnTickListener(TickListener listener) {
        this.tickListener = listener;
    }

    /**
     * Starts the tick loop only when none is running, so repeated calls from startAnimations and
     * setTimeZone do not stack loops. The first tick runs at once.
     */
    private void startTicking() {
        if (context != null && tickHandler == null) {
            tickHandler = new Handler();
            tickRunnable = tickRunnable();
            tickRunnable.run();
        }
    }

    /**
     * Replaces the Time used by the tick loop, normalises it and starts ticking if it was not
     * running.
     */
    public void setTimeZone(Time time) {
        this.time = time;
        this.time.set(this.time.toMillis(true));
        startTicking();
    }


    // Scales a dimension designed for a 512 px wide screen to the actual screen width
    private float toPixels(int dimenVal) {
        // Example: on a 320 px wide screen a 100 px value becomes 100 / 5.12 x 3.2 = 62.5 px; on a
        // 512 px screen values stay unchanged.
        return (float) (dimenVal / (512.0 / 100.0) * (screenWidth / 100.0));
    }

    /**
     * Releases everything this view holds. The blink is stopped first because restoring colours
     * reads preferences through context, and context is nulled last, which also ends any surface
     * loop still checking it. A second call does nothing since context is already null.
     */
    public void destroy() {
        if (null != context) {
            stopBlink();
            if (null != dialog) {
                dialog.dismiss();
                dialog = null;
            }

            if (null != tickHandler) {
                tickHandler.removeCallbacks(tickRunnable);
                tickRunnable = null;
                tickHandler = null;
            }

            if (null != backgroundView) {
                backgroundView.stop();
                backgroundView = null;
            }
            if (null != batteryCircleView) {
                batteryCircleView.stop();
                batteryCircleView = null;
            }
            if (null != digitalWatchView) {
                digitalWatchView.stop();
                digitalWatchView = null;
            }

            if (null != cachedBitmap) {
                cachedBitmap.recycle();
                cachedBitmap = null;

            }

            // The receiver was registered on this same context in the constructor.
            context.unregisterReceiver(actionReceiver);
            actionReceiver = null;
            batteryMonitor = null;
            tempRect = null;
            regularTypeface = null;
            boldTypeface = null;
            accentPaint = null;
            bitmapPaint = null;
            secondCirclePaint = null;
            batteryPaint = null;
            timePaint = null;
            chargingPaint = null;
            widgetTextPaint = null;
            iconPaint = null;
            datePaint = null;
            matrix = null;
            layout = null;

            widget1TopLeft = null;
            widget1BottomRight = null;
            widget2TopLeft = null;
            widget2BottomRight = null;
            widget3TopLeft = null;
            widget3BottomRight = null;
            firstTapPoint = null;
            secondTapPoint = null;
            context = null;
        }

    }

    /**
     * Receives the minute number when a new minute begins, before the clock surface redraws.
     */
    interface TickListener {
        void onTick(int minute);
    }


    /**
     * Listens for the battery action registered in the constructor; watchFace must be set before
     * any broadcast arrives.
     */
    public class ActionReceiver extends BroadcastReceiver {

        WatchFaceViewSurface watchFace;

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("service.intent.action.ACTION_BATTERY".equals(intent.getAction())) {
                // The percentage string is built here, but the only effect is a redraw of the
                // face.
                watchFace.onUpdate(106, watchFace.batteryMonitor.getBatteryLevel() + "%");

            }
        }
    }


    /**
     * Transparent top-layer surface that draws the cached background bitmap once per start or
     * restart on a new background-priority thread.
     */
    public class BackgroundSurfaceView extends SurfaceView implements Runnable {

        boolean running = false;
        private Thread thread;
        int viewId;

        public BackgroundSurfaceView(Context context, int viewId) {
            super(context);
            this.viewId = viewId;
            getHolder().setFormat(PixelFormat.TRANSPARENT);
            // Z-order on top with a transparent format lets the lower layers show through wherever
            // nothing is drawn.
            setZOrderOnTop(true);
        }

        /**
         * start and restart both launch a new thread; a thread from an earlier call is not joined,
         * only forgotten.
         */
        public void start() {

            running = true;
            thread = null;
            startThread();
        }

        private void startThread() {
            thread = new Thread(this);
            thread.start();
        }

        public void restart() {

            thread = null;
            running = true;

            startThread();
        }

        /**
         * Clearing running makes the loop exit at its next check, and the interrupt wakes the
         * thread if it is waiting.
         */
        public void pause() {
            running = false;
            if (null != thread) {
                thread.interrupt();
                thread = null;
            }

        }

        /**
         * Same as pause, but only while the outer view still has its context.
         */
        public void stop() {

            if (null != context) {
                running = false;
                if (null != thread) {
                    thread.interrupt();
                    thread = null;
                }
            }

        }

        /**
         * Draws a single frame per start: running is cleared after the first successful draw. The
         * loop keeps checking until the surface is valid, and any exception also stops it.
         */
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (context != null && running) {
                if (getHolder().getSurface().isValid()) {
                    Canvas canvas = null;
                    try {
                        canvas = getHolder().lockCanvas();
                        synchronized (getHolder()) {
                            canvas.save();
                            // CLEAR mode wipes the surface to fully transparent, so the previous
                            // frame does not remain under the new one.
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            if (!colorPicking) {
                                drawBackground(canvas);
                            }

                            running = false;
                            canvas.restore();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        running = false;
                    } finally {
                        // The canvas is posted even after an exception, since a locked canvas must
                        // be unlocked before the surface can be locked again.
                        if (canvas != null) {
                            try {
                                getHolder().unlockCanvasAndPost(canvas);
                            } catch (Exception e2) {
                            }
                        }
                    }

                }

            }

        }

        private void drawBackground(Canvas canvas) {
            // recycleBackground runs on the main thread and holds the same lock, so the bitmap is
            // not recycled or dropped between render and draw.
            synchronized (WatchFaceViewSurface.this) {
                // A null bitmap, after recycleBackground, is rendered again here on the drawing
                // thread.
                if (null == backgroundBitmap) {
                    backgroundBitmap = renderBackground();
                }

                if (null != backgroundBitmap && !backgroundBitmap.isRecycled()) {
                    canvas.drawBitmap(backgroundBitmap, matrix, bitmapPaint);
                }
            }
        }

        /**
         * Renders a full-screen ARGB bitmap with the settings icon outside dark mode, the
         * black-screen icon in dark mode and the translucent track arc in both.
         */
        private Bitmap renderBackground() {
            Bitmap curBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(curBitmap);


            if (!darkMode) {
                Bitmap settingIcon = loadIcon(214);
                canvas.drawBitmap(settingIcon, center - settingIcon.getWidth() / 2, settingsIconY, iconPaint);
            }

            if (!colorPicking) {
                if (darkMode) {
                    Bitmap blackScreenIcon = loadIcon(215);
                    canvas.drawBitmap(blackScreenIcon, center - blackScreenIcon.getWidth() / 2, widget2IconY, iconPaint);
                }
            }

            // Sweeps 312 degrees from 114, the full range the battery arc can reach at 100 %.
            canvas.drawArc(layout.getBounds(), 114, 312, false, secondCirclePaint);


            return curBitmap;

        }
    }


    /**
     * Transparent surface that draws the battery arc, the status label and the watch icon. During
     * the intro it animates the arc growing frame by frame; afterwards each start draws one frame.
     */
    public class BatteryCircleSurfaceView extends SurfaceView implements Runnable {

        boolean running = false;
        /**
         * Sweep reached so far by the intro animation; it starts at 0 and only grows.
         */
        float progress;
        private Thread thread;
        int viewId;

        public BatteryCircleSurfaceView(Context context, int viewId) {
            super(context);
            this.viewId = viewId;
            getHolder().setFormat(PixelFormat.TRANSPARENT);
            setZOrderOnTop(true);
        }

        public void start() {

            running = true;
            thread = null;
            startThread();
        }

        private void startThread() {
            thread = new Thread(this);
            thread.start();
        }

        public void restart() {

            thread = null;
            running = true;

            startThread();
        }

        public void pause() {
            running = false;
            if (null != thread) {
                thread.interrupt();
                thread = null;
            }

        }

        public void stop() {

            if (null != context) {
                running = false;
                if (null != thread) {
                    thread.interrupt();
                    thread = null;
                }
            }

        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (context != null && running) {
                if (getHolder().getSurface().isValid()) {
                    Canvas canvas = null;
                    try {
                        canvas = getHolder().lockCanvas();
                        synchronized (getHolder()) {
                            canvas.save();
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            if (!colorPicking) {
                                if (introPlaying) {
                                    // Animate the arc up to the battery sweep on first display
                                    progress += (batterySweep / 300f);
                                    drawProgress(canvas, progress);

                                    // The intro ends once progress reaches the sweep; later frames
                                    // draw the exact sweep instead.
                                    if (progress >= batterySweep) {
                                        introPlaying = false;
                                        running = false;
                                    }
                                } else {

                                    drawProgress(canvas, batterySweep);
                                    running = false;
                                }

                            } else {
                                // While colour picking the surface stays cleared.
                                running = false;
                            }

                            canvas.restore();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        running = false;
                    } finally {
                        if (canvas != null) {
                            try {
                                getHolder().unlockCanvasAndPost(canvas);
                            } catch (Exception e2) {
                            }
                        }
                    }

                    // Paces the intro frames; once running is false the loop exits after this
                    // sleep.
                    try {
                        Thread.sleep(16L);
                    } catch (InterruptedException e) {
                    }

                }

            }

        }

        /**
         * Draws the arc from arcStartAngle over the given sweep with batteryPaint, then the status
         * label centred at chargingTextY, then the watch icon outside dark mode.
         */
        private void drawProgress(Canvas canvas, float sweep) {
            canvas.drawArc(layout.getBounds(),
                    arcStartAngle,
                    sweep, false, batteryPaint);


            // The status label position is computed once from the current label width.
            // setBatteryLevel clears it when the label text changes, and setCharging always.
            if (layout.getTopRight() == null) {
                float textWidth = chargingPaint.measureText(statusText);
                float x = (center - textWidth / 2);
                float y = chargingTextY;
                Point widgetPoint = new Point((int) x, (int) y);
                layout.setTopRight(widgetPoint);
            }
            canvas.drawText(statusText,
                    layout.getTopRight().x,
                    layout.getTopRight().y, chargingPaint);

            if (!darkMode) {
                // Code 106 maps to the watch drawable in loadIcon.
                Bitmap watchIcon = loadIcon(106);
                canvas.drawBitmap(watchIcon, center - watchIcon.getWidth() / 2, wearIconY, iconPaint);
            }
        }
    }


    /**
     * Transparent surface that draws the time and date once per start or restart.
     */
    public class DigitalWatchSurfaceView extends SurfaceView implements Runnable {

        boolean running = false;
        private Thread thread;
        int viewId;

        public DigitalWatchSurfaceView(Context context, int viewId) {
            super(context);
            this.viewId = viewId;
            getHolder().setFormat(PixelFormat.TRANSPARENT);
            setZOrderOnTop(true);
        }

        public void start() {

            running = true;
            thread = null;
            startThread();
        }

        private void startThread() {
            thread = new Thread(this);
            thread.start();
        }

        public void restart() {

            thread = null;
            running = true;

            startThread();
        }

        public void pause() {
            running = false;
            if (null != thread) {
                thread.interrupt();
                thread = null;
            }

        }

        public void stop() {

            if (null != context) {
                running = false;
                if (null != thread) {
                    thread.interrupt();
                    thread = null;
                }
            }

        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (context != null && running) {
                if (getHolder().getSurface().isValid()) {
                    Canvas canvas = null;
                    try {
                        canvas = getHolder().lockCanvas();
                        synchronized (getHolder()) {
                            canvas.save();
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            if (!colorPicking) {
                                drawDigitalClock(canvas);
                            }

                            running = false;
                            canvas.restore();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        running = false;
                    } finally {
                        if (canvas != null) {
                            try {
                                getHolder().unlockCanvasAndPost(canvas);
                            } catch (Exception e2) {
                            }
                        }
                    }

                }

            }

        }

        /**
         * Draws the hours and minutes joined by a colon, centred at hourTextY, and below it the
         * date line centred at dateTextY; both centres are measured once per cleared slot, and
         * notifyTick clears them each minute.
         */
        private void drawDigitalClock(Canvas canvas) {

            // Element 0 holds the hours and element 1 the minutes, formatted according to the
            // leading-zero and 12-hour flags.
            String[] tmTokens = TimeUtils.getTimeParts(context, leadingZero, !use24Hour);
            String mHourString = tmTokens[0];
            String mMinuteString = tmTokens[1];
            String finalString = mHourString + ":" + mMinuteString;

            if (layout.getBottomLeft() == null) {
                float textWidth = timePaint.measureText(finalString);
                float x = (center - textWidth / 2);
                float y = hourTextY;
                Point widgetPoint = new Point((int) x, (int) y);
                layout.setBottomLeft(widgetPoint);
            }
            canvas.drawText(finalString,
                    layout.getBottomLeft().x,
                    layout.getBottomLeft().y, timePaint);

            String amPmText = "", dateText;
            // The AM/PM prefix and its three-space gap appear only when use24Hour is false. That
            // same flag is passed to getTimeParts.
            if (!use24Hour) {
                amPmText = TimeUtils.getAmPm(context) + "   ";
            }


            // Date line layout: in 12-hour mode the AM/PM marker and three spaces, then the day of
            // the week, a comma and space, and the trimmed date in the chosen format.
            dateText = TimeUtils.getDayOfWeek(context);
            dateText = amPmText + dateText;
            dateText += ", " + TimeUtils.formatDate(context, dateFormat).trim();


            if (layout.getCenter() == null) {
                float textWidth = datePaint.measureText(dateText);
                float x = (center - textWidth / 2);
                float y = dateTextY;
                Point widgetPoint = new Point((int) x, (int) y);
                layout.setCenter(widgetPoint);
            }
            canvas.drawText(dateText,
                    layout.getCenter().x,
                    layout.getCenter().y, datePaint);

        }
    }
}
