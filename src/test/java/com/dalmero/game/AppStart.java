/*
 * Runs the SDK once under Robolectric to watch it start: it starts the local server, grants the
 * phone-state and storage permissions, runs each queued InitializeService start, launches
 * GameActivity, then keeps the main looper moving for about three seconds while the app's log goes
 * to standard output. It repeats the steps of AppHarness.startGame with no assertions.
 */
package com.dalmero.game;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.dalmero.base.services.InitializeService;

import com.dalmero.stubs.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: the stand-in server, then the launcher activity under Robolectric, printing the app's log.
 * Not a test; run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        // Set before anything starts, so the earliest log lines are printed too.
        ShadowLog.stream = System.out;
        server = StandInServer.start(18080, 2021);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the real time, as a device has it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (InitializeService.class.getName().equals(service.getComponent().getClassName())) {
                // Robolectric only records service starts, so each InitializeService start is run
                // by hand before the activity needs its results.
                Robolectric.buildIntentService(InitializeService.class, service).create().startCommand(0, 1);
            }
        }
        Robolectric.buildActivity(GameActivity.class).setup();
        // Thirty rounds of a real 100 ms sleep plus a 100 ms looper advance: the sleep lets
        // network replies arrive, the advance runs delayed messages.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
