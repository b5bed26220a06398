package com.dalmero.game;

import android.os.Looper;

import com.dalmero.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: the stand-in server, then the launcher activity under Robolectric, printing the app's log.
 * Not a test; run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        StandInServer server = StandInServer.start(18080, 2021);
        try {
            Robolectric.buildActivity(GameActivity.class).setup();
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        } finally {
            server.stop();
        }
    }
}
