package com.dalmero.game;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dalmero.base.services.InitializeService;
import com.dalmero.game.basic.cache.DataCacheHelper;
import com.dalmero.game.basic.net.HttpHelper;
import com.dalmero.game.view.GameWebView;
import com.dalmero.stubs.StandInServer;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would under Robolectric, against the stand-in server on 127.0.0.1:18080.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    /** Shared by every test of the JVM. */
    protected static StandInServer server;

    /**
     * Set by startGame; stays null in tests that never start the game.
     */
    protected ActivityController<GameActivity> controller;

    @BeforeClass
    public static void startServer() {
        // Started once per JVM and never stopped, because the static server is shared by every
        // test class.
        if (server == null) {
            // Port 18080 is the one the settings file points at; 2021 is the app id the tests
            // expect.
            server = StandInServer.start(18080, 2021);
        }
    }

    @Before
    public void clearCache() {
        // Each test starts with no session or flags left by the one before.
        DataCacheHelper.getInstance().cleanCache();
    }

    @After
    public void closeGame() {
        // Skipped when the test has already destroyed the activity.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Runs after the destroy, so calls started during teardown are waited for too.
        finishRequestsInFlight();
    }

    /**
     * Waits until the app's requests in flight are answered (their callbacks queued on the main looper, which
     * Robolectric clears between tests), so that no answer reaches the next test.
     */
    protected void finishRequestsInFlight() {
        Dispatcher requests;
        try {
            // getClient is private, so it is reached by reflection; renaming it breaks every test
            // built on this harness.
            Method client = HttpHelper.class.getDeclaredMethod("getClient");
            client.setAccessible(true);
            requests = ((OkHttpClient) client.invoke(null)).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        long end = System.currentTimeMillis() + 10000;
        // Queued calls count too: they have not started yet, but they will still answer.
        while (requests.runningCallsCount() + requests.queuedCallsCount() > 0) {
            if (System.currentTimeMillis() > end) {
                fail("requests still in flight");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity with its permissions granted, and runs the services the app started. */
    protected GameActivity startGame() {
        // Granted before the activity starts, so it does not stop to ask for them.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Runs what the Application started before the activity is built.
        runStartedServices();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        return controller.get();
    }

    /** Runs InitializeService for each start the app made, as Android would. */
    protected void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (InitializeService.class.getName().equals(intent.getComponent().getClassName())) {
                // Only InitializeService runs; other started services are drained and dropped.
                Robolectric.buildIntentService(InitializeService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** The system web view inside the X5 one: it holds what the page was given. */
    protected WebView pageOf(GameActivity activity) {
        GameWebView webView = (GameWebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // getView gives the underlying system WebView, which the shadow can inspect.
        return (WebView) webView.getView();
    }

    /** A WebView calls its JS objects on its own thread, not the main one; so may a host game call the SDK. */
    protected static void fromPage(Runnable call) {
        // join makes the call complete before returning, so the test sees its effects in order.
        Thread bridge = new Thread(call, "JavaBridge");
        bridge.start();
        try {
            bridge.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; replies from the server arrive on other threads. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling before each check lets queued callbacks run so the condition sees their
            // effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }
}
