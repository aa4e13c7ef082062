package com.lorreto.wear.chargingwidget;

import android.os.AsyncTask;
import android.os.Looper;

import com.lorreto.wear.chargingwidget.database.DatabaseHelper;
import com.lorreto.wear.chargingwidget.util.ServerConfig;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waits for the app's background work under Robolectric. */
public class Background {

    /** Waits for the AsyncTasks queued so far (they run one after another), then runs their results. */
    public static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds or ten seconds pass. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Each test has a new application, but DatabaseHelper's singleton would keep the previous
     * test's database: finish earlier refreshes and drop it.
     */
    public static void freshDatabase() throws InterruptedException {
        drain();
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
    }

    /** A fresh database and the ads address on a closed port of 127.0.0.1: a refresh finds no server. */
    public static void noAdServer() throws InterruptedException, IOException {
        freshDatabase();
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ServerConfig.setBaseUrl("http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
    }
}
