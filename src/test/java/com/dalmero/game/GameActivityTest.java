/*
 * Robolectric tests that drive GameActivity, its page's JS interface and the update service
 * against a local test server, checking what the page is handed through evaluated JavaScript. Each
 * main-looper task is run by step(), which parses the newest evaluated script with PAGE_CALL into
 * a {name, value} pair in pageCalls. awaitPage then consumes those pairs in order, so every wait
 * depends on the calls earlier waits already removed. Channel statics in User and Extend are reset
 * around each test. newProcess rebuilds the GameController singleton by reflection so the startup
 * path runs again.
 */
package com.dalmero.game;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.dalmero.base.GameController;
import com.dalmero.base.update.UpdateService;
import com.dalmero.comment.GameConfig;
import com.dalmero.game.basic.cache.DataCacheHelper;
import com.dalmero.game.basic.utils.AppUtil;
import com.dalmero.game.basicres.fragment.LoadingDialog;
import com.dalmero.game.basicres.view.MessageNotifyWindow;
import com.dalmero.nativebridge.GameSdk;
import com.dalmero.stubs.StandInServer;
import com.rysjxiaomi.Extend;
import com.rysjxiaomi.User;
import com.rysjxiaomi.entity.GameRoleInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK core as the app joins it: the launcher activity, its page's JS object and what the page is given back.
 */
public class GameActivityTest extends AppHarness {

    /**
     * Matches a script ending in onGameSdkResult("name","value"). Group 1 is one double-quoted
     * literal in which backslash escapes are allowed; group 2 runs from the next quote to the last
     * quote before the closing parenthesis. Example: onGameSdkResult("loginSuccess","AC12") gives
     * "\"loginSuccess\"" and "\"AC12\"", which step() then unescapes.
     */
    private static final Pattern PAGE_CALL = Pattern.compile("onGameSdkResult\\((\"(?:[^\"\\\\]|\\\\.)*\"),(\".*\")\\)$");

    /** Calls the page received, oldest first: {name, value}. */
    private final List<String[]> pageCalls = new ArrayList<>();
    /**
     * Compared by identity in step(), so the script the shadow keeps returning after later tasks
     * is recorded only once.
     */
    private String lastScript;

    /** The stand-ins' hooks outlive a test. */
    @Before
    @After
    public void channelDefaults() {
        User.setCurrentUser("10001", "player1", "t10001");
        // Function 105 is off by default; the real-name login test switches it on together with a
        // holding real-name result.
        Extend.setFunctionSupported(105, false);
        Extend.setRealNameResult("10001", 18, true, true, "");
    }

    @Test
    public void startFetchesTheAppConfigAndLoadsItsGameUrl() throws Exception {
        // The app is restarted first so it fetches app/config again; clearing GAME_URL afterwards
        // leaves the fetched config as the only source of the game URL.
        newProcess();
        GameConfig.GAME_URL = ""; // as if the settings named no game

        // The coupon flag is cached from the same config response, so once it reads true the
        // config has been handled and startGame() sees the new URL.
        waitFor("app/config", () -> DataCacheHelper.getInstance().getData("KEY_ENABLE_COUPON_FEATURE", false, Boolean.class));
        GameActivity activity = startGame();

        assertEquals(base() + "game/index.html", GameConfig.GAME_URL);
        assertEquals(GameConfig.GAME_URL, shadowOf(pageOf(activity)).getLastLoadedUrl());
    }

    @Test
    public void permissionsAreAskedThenTheChannelSdkStartsWhileEventsAreHeardOnlyWhenVisible() {
        runStartedServices();
        // Permissions are not granted here, so setup() leads the activity to request them.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        // Nothing may reach the page while the request is still unanswered.
        idle(activity);
        assertFalse(pageGot("initQuickSDKSuccess"));

        // Both permissions are denied, yet the channel SDK still starts and the page hears of it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        awaitPage(activity, "initQuickSDKSuccess");
        assertTrue(EventBus.getDefault().isRegistered(GameController.getInstance()));

        // Pausing and stopping alone must unregister the controller from EventBus, before destroy
        // runs.
        controller.pause().stop();
        assertFalse(EventBus.getDefault().isRegistered(GameController.getInstance()));
        controller.destroy();
    }

    @Test
    public void jsSdkInitAnswersTheServersResultOrTheFailureJsonAndReloadsOn4998() throws Exception {
        GameActivity activity = startGame();
        // GameJsInterface is an inner class, so it is built on this activity instance.
        GameActivity.GameJsInterface page = activity.new GameJsInterface();

        // For an accepted appid, the server's answer is passed through: the same appid plus the
        // comma-separated list of allowed APIs.
        page.initJsSDK("{\"appid\":2021}");
        JSONObject result = new JSONObject(awaitPage(activity, "initComplete"));
        assertEquals(2021, result.getInt("appid"));
        assertEquals("init,login,logout,pay,track", result.getString("apis"));

        // An unknown appid yields the failure JSON, with success set to false, and the page is not
        // reloaded.
        page.initJsSDK("{\"appid\":9999}");
        assertFalse(new JSONObject(awaitPage(activity, "initComplete")).getBoolean("success"));
        assertEquals(0, shadowOf(pageOf(activity)).getReloadInvocations());

        // When init fails with code 4998, the page gets code -1 and is reloaded once; the reload
        // comes later, so it is waited for.
        server.failNextInit(4998, "游戏版本已更新");
        page.initJsSDK("{\"appid\":2021}");
        assertEquals(-1, new JSONObject(awaitPage(activity, "initComplete")).getInt("code"));
        waitFor("reload", () -> shadowOf(pageOf(activity)).getReloadInvocations() == 1);
    }

    @Test
    public void channelLoginPassesTheRealNameCheckAndGivesThePageAnAuthCodeAlsoAfterASwitch() {
        // The next channel login is cancelled, so the page's login call ends with
        // loginQuickSDKFailure carrying the cancel message.
        User.cancelNextLogin();
        Extend.setFunctionSupported(105, true);
        Extend.setRealNameResult("10001", 16, true, false, ""); // the real-name check holds the player back at first
        GameActivity activity = startGame();
        GameActivity.GameJsInterface page = activity.new GameJsInterface();
        page.login();
        assertEquals("取消登录", awaitPage(activity, "loginQuickSDKFailure"));

        GameSdk.openLoginView(activity);
        // stepUntil keeps running main-looper tasks, which the refusal toast needs in order to
        // appear.
        stepUntil(activity, "real-name refusal", () -> ShadowToast.showedToast("实名认证失败:"));
        // With passing real-name values, the login that was held back goes on and the page gets an
        // auth code starting with "AC".
        Extend.setRealNameResult("10001", 18, true, true, "");
        assertTrue(awaitPage(activity, "loginSuccess").startsWith("AC"));
        assertEquals(server.tokenOf("player1"), token());

        // A switch made in the channel alone logs the new account in and sends the page a second
        // loginSuccess, with the token cached for that account.
        User.switchAccount("30303", "core-switched", "t30303");
        assertTrue(awaitPage(activity, "loginSuccess").startsWith("AC"));
        assertEquals(server.tokenOf("core-switched"), token());
    }

    @Test
    public void channelLogoutClearsTheTokenAndTellsThePage() {
        GameActivity activity = loggedInGame();
        // The count is taken before logging out, so only a new stat event 7 satisfies the wait.
        int logoutEvents = statEvents("7").size();

        User.getInstance().logout(activity);
        awaitPage(activity, "logout");
        // The cached token falls back to the empty default once it has been cleared.
        assertEquals("", token());
        waitFor("stat logout", () -> statEvents("7").size() > logoutEvents);
    }

    @Test
    public void trackReportsTheRoleToStatsAndTheChannel() {
        GameActivity activity = loggedInGame();

        // The value's server, name and level feed both the stat event 6 (uactor CoreHero, subevent
        // levelup) and the channel's role info.
        activity.new GameJsInterface().trackCharacterInfo("{\"type\":\"levelup\",\"value\":{\"server\":\"S2\",\"name\":\"CoreHero\",\"level\":\"12\"}}");
        waitFor("stat event 6", () -> !statEvents("6", "CoreHero").isEmpty());
        assertEquals("levelup", statEvents("6", "CoreHero").get(0).get("subevent"));
        GameRoleInfo role = User.getLastRoleInfo();
        assertEquals("CoreHero", role.getGameRoleName());
        assertEquals("12", role.getGameUserLevel());
        assertEquals("S2", role.getServerName());

        // A native track call updates the channel's role info too; level 13 marks it.
        GameSdk.track(GameSdk.TRACK_TYPE_LOGIN, "S3", "CoreHero", "13");
        waitFor("channel role", () -> "13".equals(User.getLastRoleInfo().getGameUserLevel()));

        // Without parameters or without a type, nothing is reported.
        activity.new GameJsInterface().trackCharacterInfo("");
        activity.new GameJsInterface().trackCharacterInfo("{\"value\":{\"server\":\"S4\",\"name\":\"CoreHero\",\"level\":\"14\"}}");
        // Any work the two calls posted runs before the check, so the level stays 13 only if
        // neither call reported anything.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13", User.getLastRoleInfo().getGameUserLevel());
    }

    @Test
    public void loadingIsShownOnTheActivityThatFollowsADestroyedOne() {
        startGame();
        GameController.getInstance().showLoadingDialog();
        // The first activity is destroyed while its loading dialog may still be held.
        controller.pause().stop().destroy();

        GameActivity next = startGame();
        GameController.getInstance().showLoadingDialog();
        // A LoadingDialog's context wraps its activity, so its base context shows which activity
        // it is on.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown instanceof LoadingDialog && shown.isShowing()
                && ((ContextWrapper) shown.getContext()).getBaseContext() == next));
    }

    /** The banner (and the notice window of the promotions) is cancelled by its timer's thread, then shown or cancelled again before the removal runs. */
    @Test
    public void noticeWindowsTakeACancelFromTheTimerFollowedByAShowOrACancel() {
        GameActivity activity = startGame();
        // A duration of 60 s keeps the banner's own timer from firing during the test.
        MessageNotifyWindow banner = new MessageNotifyWindow.Builder().with(activity).setContent("notice").setDuration(60000L).build();
        banner.show();
        fromPage(banner::cancel);
        // The show comes after the off-thread cancel but before its queued removal. Once the
        // looper is idle, no window with the text "notice" may remain.
        banner.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(banners().stream().noneMatch(shown -> "notice".contentEquals(((TextView) shown.findViewById(R.id.tv_message)).getText())));

        TextView content = new TextView(activity);
        com.dalmero.game.user.promotions.MessageNotifyWindow notice = new com.dalmero.game.user.promotions.MessageNotifyWindow.Builder()
                .with(activity).setContent(content).setDuration(60000L).build();
        notice.show();
        fromPage(notice::cancel);
        // A second cancel on the main thread follows the off-thread one; the content view must be
        // gone from the window list.
        notice.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(content));
    }

    @Test
    public void gameLoginShowsThePromotionBannerOncePerDay() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the framework's "today" (Robolectric's clock starts in 1970)
        // Caches the coupon flag, so the login below checks for coupons.
        couponsEnabled();
        GameActivity activity = loggedInGame();
        waitFor("banner", () -> banners().size() == 1);
        View banner = banners().get(0);
        assertEquals("您有一张充值优惠券可以使用，请点击左侧悬浮按钮查看", ((TextView) banner.findViewById(R.id.tv_message)).getText().toString());

        // The usable-coupons flag is cleared, so its becoming true again shows the second login
        // checked coupons once more.
        DataCacheHelper.getInstance().saveData("HAVE_USABLE_COUPONS", false);
        GameSdk.openLoginView(activity);
        awaitPage(activity, "loginSuccess");
        waitFor("coupons checked again", () -> DataCacheHelper.getInstance().getData("HAVE_USABLE_COUPONS", false, Boolean.class));
        // The second check adds no banner: every banner window is still the first one.
        assertTrue(banners().stream().allMatch(shown -> shown == banner));

        // Clicking the banner opens the coupons dialog fragment tagged couponsDialog.
        banner.performClick();
        idle(activity);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("couponsDialog"));

        // logged out in the channel, the banner's dialog finds the login expired
        User.getInstance().logout(activity);
        idle(activity);
        banner.performClick();
        idle(activity);
        // After the channel logout, the click shows the expired-login toast and opens no dialog.
        assertTrue(ShadowToast.showedToast("登录过期，请重新登录。"));
        assertNull(activity.getFragmentManager().findFragmentByTag("couponsDialog"));
    }

    @Test
    public void newerVersionIsOfferedDownloadedToTheUpdateFolderAndInstalled() throws Exception {
        finishRequestsInFlight(); // the app/config of the JVM's first start is answered before the version changes
        // A version later than the app's own, so an update is offered; the finally block puts the
        // server's version back for later tests.
        server.setLastVersion("2099010101");
        try {
            newProcess();
            // Granting both permissions up front means no permission request stands in the way of
            // startup.
            shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            controller = Robolectric.buildActivity(GameActivity.class).setup();
            waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).getMessage().toString().endsWith("2099010101"));

            // Accepting the update only records a start of UpdateService, which runUpdateService
            // then runs.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            runUpdateService();
            File apk = new File(app().getExternalFilesDir("Update"), "update.apk");
            Intent sessionStatus = new Intent(app(), AppUtil.InstallResultReceiver.class);
            // The install is treated as committed once an intent equal to sessionStatus has been
            // broadcast (filterEquals: same component, action and data).
            waitFor("committed install session", () -> shadowOf(app()).getBroadcastIntents().stream().anyMatch(sessionStatus::filterEquals));

            // the installer asks the user: its confirmation is started
            int sessionId = app().getPackageManager().getPackageInstaller().getMySessions().get(0).getSessionId();
            Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
            // Sends STATUS_PENDING_USER_ACTION with the confirmation intent; the receiver is
            // expected to start that intent.
            PendingIntent.getBroadcast(app(), sessionId, sessionStatus, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE).send(app(), 0,
                    new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirm));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(confirm.getAction(), shadowOf(app()).getNextStartedActivity().getAction());
            // The file in the Update folder holds the server's download, whose content ends with
            // the offered version.
            assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").endsWith("2099010101"));
        } finally {
            server.setLastVersion(StandInServer.APP_VERSION);
        }
    }

    @Test
    public void failedUpdateDownloadIsToldOnTheMainThread() {
        Intent intent = new Intent(app(), UpdateService.class);
        Bundle info = new Bundle();
        // The URL points to a missing file, so the download fails.
        info.putString("url", base() + "download/missing.apk");
        intent.putExtra("UpdateInfo", info);
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        // Creating the service is enough to register its notification channel.
        assertNotNull(app().getSystemService(NotificationManager.class).getNotificationChannel("STGameUpdateServiceNotify"));

        waitFor("toast", () -> ShadowToast.showedToast("下载遇到问题，请重试"));

        // Restarted by the system after its process was killed, the service has no intent and stops.
        UpdateService restarted = Robolectric.buildService(UpdateService.class).create().get();
        // A null intent makes the service stop itself.
        restarted.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    // ---- helpers ----

    /** Robolectric keeps statics between tests: the app starts again as in a new process (new GameController). */
    private void newProcess() throws Exception {
        // Requests still in flight are answered first, so their responses do not reach the new
        // controller.
        finishRequestsInFlight();
        shadowOf(Looper.getMainLooper()).idle();
        // The constructor is private, so it is opened by reflection.
        Constructor<GameController> constructor = GameController.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = Class.forName(GameController.class.getName() + "$GameControllerHolder").getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Field updateChecked = GameController.class.getDeclaredField("updateChecked");
        updateChecked.setAccessible(true);
        // Clears the static flag so the new process checks for updates again.
        updateChecked.set(null, false);
        // Replaces the holder's INSTANCE, so getInstance() returns a fresh controller.
        instance.set(null, constructor.newInstance());
        ((H5GameApplication) app()).onCreate();
    }

    /** The flag app/config cached at the process start; the harness clears the cache before each test. */
    private static void couponsEnabled() {
        DataCacheHelper.getInstance().saveData("KEY_ENABLE_COUPON_FEATURE", true);
    }

    private GameActivity loggedInGame() {
        GameActivity activity = startGame();
        // Logs in through the page's own JS call and returns once the page has its auth code.
        activity.new GameJsInterface().login();
        awaitPage(activity, "loginSuccess");
        return activity;
    }

    private void runUpdateService() {
        Intent intent;
        // Drains the queue of started services until UpdateService turns up; any other services
        // met before it are discarded.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (UpdateService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
                return;
            }
        }
        fail("UpdateService not started");
    }

    private static List<View> banners() {
        List<View> banners = new ArrayList<>();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Both kinds of notice window contain tv_message, so each window view holding one is
            // counted.
            if (view.findViewById(R.id.tv_message) != null) {
                banners.add(view);
            }
        }
        return banners;
    }

    private static String token() {
        return DataCacheHelper.getInstance().getData("KEY_TOKEN", "", String.class);
    }

    private String base() {
        return "http://127.0.0.1:" + server.port() + "/";
    }

    /**
     * Only the first actor is used, matched against "uactor"; with no actor, every event of that
     * number matches.
     */
    private static List<Map<String, String>> statEvents(String event, String... actor) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> e : server.statEvents()) {
            if (event.equals(e.get("event")) && (actor.length == 0 || actor[0].equals(e.get("uactor")))) {
                found.add(e);
            }
        }
        return found;
    }

    /** Runs one main-looper task and records the script the page was given last (one a task is seen). */
    private void step(GameActivity activity) {
        // When the looper is idle, a 10 ms sleep leaves time for background threads to post;
        // otherwise exactly one task runs.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        if (looper.isIdle()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } else {
            looper.runOneTask();
        }
        String script = shadowOf(pageOf(activity)).getLastEvaluatedJavascript();
        if (script != null && script != lastScript) {
            lastScript = script;
            Matcher m = PAGE_CALL.matcher(script);
            // Any new script must be a page call, or the test fails and shows the script.
            assertTrue(script, m.find());
            try {
                // Wrapping each quoted literal in brackets lets JSONArray parse and unescape it,
                // for example "[\"a\\\"b\"]" becomes a"b.
                pageCalls.add(new String[]{new JSONArray("[" + m.group(1) + "]").getString(0),
                        new JSONArray("[" + m.group(2) + "]").getString(0)});
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void idle(GameActivity activity) {
        // Stepping task by task, instead of calling looper idle(), records each script evaluated
        // on the way, not just the last one.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            step(activity);
        }
    }

    private boolean pageGot(String name) {
        // Checks every recorded call that has not been consumed yet.
        for (String[] call : pageCalls) {
            if (call[0].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper task by task until done holds (a check that keeps posting would never let idle() end). */
    private void stepUntil(GameActivity activity, String what, BooleanSupplier done) {
        // Ten-second deadline, measured in wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            step(activity);
        }
    }

    /** Waits for the page's next call named name, forgets the calls up to it and returns its value. */
    private String awaitPage(GameActivity activity, String name) {
        stepUntil(activity, name, () -> pageGot(name));
        int i = 0;
        // pageGot guarantees a match, so this scan finds the oldest call with that name.
        while (!pageCalls.get(i)[0].equals(name)) {
            i++;
        }
        String value = pageCalls.get(i)[1];
        // Calls with other names that came before it are discarded together with it.
        pageCalls.subList(0, i + 1).clear();
        return value;
    }
}
