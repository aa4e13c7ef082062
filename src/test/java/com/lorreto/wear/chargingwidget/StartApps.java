package com.lorreto.wear.chargingwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.lorreto.wear.chargingwidget.activity.HomeActivity;


import com.lorreto.wear.chargingwidget.util.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): launches each MAIN/LAUNCHER activity that the manifest names, with the ad
 * server stand-in serving on this machine, and writes a PNG of each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApps {

    @Test
    public void startLaunchers() throws Exception {
        AdServer server = new AdServer(0, new File("stubs/adserver/ads.tsv"));
        ServerConfig.setBaseUrl(server.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's device reports no battery, which a watch's system always does.
        Watch.battery(80);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
        assertFalse(launchers.isEmpty());
        for (ResolveInfo launcher : launchers) {
            Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
            // The watch face on a round watch's screen; the phone screen tall enough to show its grid.
            RuntimeEnvironment.setQualifiers(type == HomeActivity.class ? "w320dp-h320dp-round-watch" : "w360dp-h1100dp");
            Activity activity = Robolectric.buildActivity(type, new Intent(main).setClassName(context, type.getName())).setup().get();
            settle(activity);
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            for (View layer : layers(root, new ArrayList<View>())) {
                Bitmap frame = ((DrawingSurfaceView) Shadow.extract(layer)).getFrame();
                if (frame != null) {
                    canvas.drawBitmap(frame, 0, 0, null);
                }
            }
            File png = new File("target", type.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("started " + type.getName() + ", screen in " + png);
        }
        server.stop();
    }

    /** The SurfaceViews under a view: layers a device would compose over the window. */
    static List<View> layers(View view, List<View> found) {
        if (view instanceof SurfaceView) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                layers(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Lets background work (ad sync, icon loads) finish and its results reach the screen. */
    private static void settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
