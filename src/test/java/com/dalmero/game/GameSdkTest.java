/*
 * Tests of the public GameSdk entry points with a host-side HostGame that implements all four
 * callback interfaces and records each callback as "name value". Each test starts the app through
 * the harness and then waits on HostGame.await, which polls the recorded list and removes the
 * first matching entry. Login, logout, pay and the allowed-API check are covered, with the test
 * server controlling tokens, orders and the API list.
 */
package com.dalmero.game;

import android.app.AlertDialog;
import android.os.Looper;

import com.dalmero.base.GameBaseApi;
import com.dalmero.comment.GameConfig;
import com.dalmero.comment.NetConfig;
import com.dalmero.game.basic.cache.DataCacheHelper;
import com.dalmero.nativebridge.GameSdk;
import com.dalmero.nativebridge.listener.JsSDKCallback;
import com.dalmero.nativebridge.listener.LoginCallback;
import com.dalmero.nativebridge.listener.PayDoneCallback;
import com.dalmero.nativebridge.listener.QuickCallback;
import com.rysjxiaomi.Extend;
import com.rysjxiaomi.Payment;
import com.rysjxiaomi.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The public GameSdk calls as a host game makes them, with its own callbacks, in the started app.
 */
public class GameSdkTest extends AppHarness {

    private final HostGame game = new HostGame();

    @Before
    public void channelDefaults() {
        User.setCurrentUser("10001", "player1", "t10001");
        // Only these two channel values are reset, and only before each test.
        Extend.setFunctionSupported(105, false);
    }

    @Test
    public void loginWithTheSavedTokenGetsAnAuthCode() {
        // The channel login at startup leaves a saved token, which GameSdk.login uses to get an
        // auth code.
        startLoggedIn();

        GameSdk.login(game);
        assertTrue(game.await("loginSuccess").startsWith("AC"));
    }

    @Test
    public void failedAuthCodeIsAnsweredWithTheFailureJson() {
        startLoggedIn();
        // Nothing listens on port 1, so fetching the auth code fails and the failure reaches
        // loginFailure as the JSON-error code.
        NetConfig.GAME_API_BASE_URL = "http://127.0.0.1:1/"; // the game server cannot be reached

        GameSdk.login(game);
        assertEquals(String.valueOf(GameSdk.LOGIN_FAILURE_JSON_ERROR), game.await("loginFailure"));
    }

    @Test
    public void logoutExitsThroughTheChannel() {
        startGame();
        // Registers the host as the channel callback, which receives logoutQuickSDK.
        GameSdk.quickSDK(game);

        fromPage(() -> GameBaseApi.executeGameBridge("logout", "")); // as a host's JS bridge calls it, off the main thread
        waitFor("exit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出游戏?", shadowOf(exit).getMessage().toString());
        // The negative button only closes the dialog; the host hears no logout.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        // Recorded entries carry a trailing space after the name, so the check must include it.
        assertFalse(game.heard.contains("logoutQuickSDK "));

        // Clears the previous dialog, so the wait below only matches a newly shown one.
        ShadowAlertDialog.reset();
        GameSdk.logout();
        waitFor("exit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        game.await("logoutQuickSDK");
    }

    @Test
    public void payGoesThroughTheChannelAndItsResultReachesTheGame() {
        startLoggedIn();
        // The init answer brings the server's API list, which allows pay.
        GameSdk.initJsSDK("{\"appid\":2021}", game);
        game.await("initComplete");
        // The server creates an order and returns its prepay id, which is passed as the pay
        // argument.
        String prepay = server.createOrder("60 gems", 6.0);

        GameSdk.pay(prepay, game);
        // An unpaid order gives a payResult whose status is fail, then payDone "fail unpaid"; the
        // channel receives the prepay id as its CP order id.
        assertTrue(game.await("payResult").contains("\"status\":\"fail\""));
        assertEquals("fail unpaid", game.await("payDone"));
        assertEquals(prepay, Payment.getLastOrderInfo().getCpOrderID());

        // The channel pays the next order, so the same prepay now ends in success.
        Payment.payNextOrder();
        GameSdk.pay(prepay, game);
        assertEquals("success 支付成功", game.await("payDone"));
    }

    @Test
    public void apisOutsideTheAllowedListAreRefusedUntilTheServerAllowsThem() {
        GameConfig.GAME_APIS = "init,track"; // the settings allow only these until the server answers
        startGame();
        GameSdk.quickSDK(game);

        GameSdk.logout();
        shadowOf(Looper.getMainLooper()).idle();
        // A refused call only shows a toast, naming the call, and never reaches the exit dialog.
        assertTrue(ShadowToast.showedToast("logout 未被允许，拒绝执行"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Once init has answered, the server's list includes logout, so the same call now shows
        // the exit dialog.
        GameSdk.initJsSDK("{\"appid\":2021}", game);
        game.await("initComplete");
        GameSdk.logout();
        waitFor("exit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    /** Starts the app and waits until its channel login has given the game an auth code. */
    private void startLoggedIn() {
        startGame();
        // The auth code is cached once login has finished, and the empty default stands for not
        // yet.
        waitFor("channel login", () -> !DataCacheHelper.getInstance().getData("KEY_AUTH_CODE", "", String.class).isEmpty());
    }

    /** A host game: records each callback as "name value". */
    private class HostGame implements LoginCallback, PayDoneCallback, QuickCallback, JsSDKCallback {
        /**
         * Callbacks can arrive on other threads while await reads and removes entries, hence a
         * copy-on-write list.
         */
        final List<String> heard = new CopyOnWriteArrayList<>();

        /** Waits for the callback name and returns its value. */
        String await(String name) {
            // The trailing space keeps names that are prefixes of others apart: await("logout")
            // does not match "logoutCallback ".
            waitFor(name, () -> heard.stream().anyMatch(h -> h.startsWith(name + " ")));
            String call = heard.stream().filter(h -> h.startsWith(name + " ")).findFirst().get();
            // Only the first matching entry is removed, so a repeated callback can be awaited
            // again.
            heard.remove(call);
            return call.substring(name.length() + 1);
        }

        @Override
        public void loginSuccess(String authCode) {
            heard.add("loginSuccess " + authCode);
        }

        @Override
        public void loginFailure(int code) {
            heard.add("loginFailure " + code);
        }

        @Override
        public void logoutCallback() {
            heard.add("logoutCallback ");
        }

        @Override
        public void payDone(String status, String statusMessage) {
            heard.add("payDone " + status + " " + statusMessage);
        }

        @Override
        public void initQuickSDKSuccess() {
            heard.add("initQuickSDKSuccess ");
        }

        @Override
        public void loginQuickSDKFailure(String msg) {
            heard.add("loginQuickSDKFailure " + msg);
        }

        @Override
        public void logoutQuickSDK() {
            heard.add("logoutQuickSDK ");
        }

        @Override
        public void initComplete(String result) {
            heard.add("initComplete " + result);
        }

        @Override
        public void payResult(String result) {
            heard.add("payResult " + result);
        }

        @Override
        public void reload() {
            heard.add("reload ");
        }
    }
}
