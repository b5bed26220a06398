package com.dalmero.game.statistics;

import com.dalmero.comment.GameConfig;
import com.dalmero.comment.component.ComponentRouter;
import com.dalmero.game.AppHarness;
import com.dalmero.game.basic.cache.DataCacheHelper;
import com.dalmero.game.componentservice.statistics.IStatisticsService;
import com.dalmero.game.componentservice.statistics.StatisticsServiceConstants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sunteng.statservice.StatService;
import com.tendcloud.tenddata.TalkingDataGA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.dalmero.game.componentservice.statistics.StatisticsServiceConstants.GameOwnPlatformTrackEventType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StatisticsTest extends AppHarness {

    /**
     * Fetched fresh in setup, so it can only be used after registerComponent has run.
     */
    private IStatisticsService stats;
    private File logsFolder;

    @Before
    public void registerAsTheSdkDoes() {
        // The service lookup on the next line depends on this registration happening first.
        ComponentRouter.registerComponent("com.dalmero.game.statistics.ComponentLifeCycleImpl");
        stats = (IStatisticsService) ComponentRouter.getInstance().getService("IStatisticsService");
        // Old logs are deleted so that checks of logFiles().size() count only this test's saved
        // failures.
        logsFolder = app().getExternalFilesDir("f_logs");
        for (File f : logFiles()) {
            f.delete();
        }
    }

    @After
    public void stopHeartbeat() {
        // Several tests call onGameStart, whose heartbeat would otherwise keep sending events.
        stats.onGameStop();
        server.setStatFailing(false);
    }

    @Test
    public void initActivatesTheDeviceOnce() {
        int before = server.statEvents().size();
        runStartedServices();
        // The activation flag reads false until the service caches it, so this waits for the whole
        // first-start round.
        waitFor("activation", () -> DataCacheHelper.getInstance().getData(StatisticsServiceConstants.FIRST_DEVICE_ACTIVATE, false, Boolean.class));

        List<Map<String, String>> sent = since(before);
        // The extra-info request comes first among the new events, before any tracked event.
        assertEquals("track/ext-info", sent.get(0).get("_path"));
        Map<String, String> activation = event(sent, EVENT_DEVICE_ACTIVE);
        assertEquals("2021", activation.get("appid"));
        assertTrue(activation.get("ext").startsWith("ext-2021-"));

        // The next start sends neither the extra-info request nor the activation.
        int next = server.statEvents().size();
        // The flag is now cached, so this second init must skip both the ext-info request and the
        // activation.
        stats.init(app(), GameConfig.getAppId(), GameConfig.getChannelName(app()));
        stats.reportLogin("501", "alice", 1);
        waitFor("login event", () -> !since(next).isEmpty());
        assertEquals(String.valueOf(EVENT_LOGIN), since(next).get(0).get("event"));
        // The login is the only new event, which proves nothing else was sent.
        assertEquals(1, since(next).size());
    }

    @Test
    public void reportsReachTrackLogWithTheirFields() {
        initStats();
        int before = server.statEvents().size();
        stats.reportRegister("501", "alice", 1);
        stats.updateGameUserInfo("501", "levelup", "Hero", "s3", "12");
        stats.reportLogin("501", "alice", 2);
        stats.onChargeSuccess("501", "P1", 6.0, 1.0, 2);
        stats.reportLogout("501", "alice", 2);
        // Waiting for exactly five events means each call produced one event.
        waitFor("five events", () -> since(before).size() == 5);
        List<Map<String, String>> sent = since(before);

        Map<String, String> register = event(sent, EVENT_REGISTER);
        assertEquals("2021", register.get("appid"));
        assertEquals("1", register.get("v"));
        assertEquals("501", register.get("uid"));
        assertEquals("1", register.get("regt"));
        Map<String, String> role = event(sent, EVENT_UPDATE_USER_INFO);
        // The arguments map as uid, subevent, actor, server, level, so "12" lands in ulevel and
        // "s3" in userver.
        assertEquals("levelup|Hero|12|s3", role.get("subevent") + "|" + role.get("uactor") + "|" + role.get("ulevel") + "|" + role.get("userver"));
        Map<String, String> login = event(sent, EVENT_LOGIN);
        // ulevel is still "12" here, carried over from the earlier role update.
        assertEquals("2|12", login.get("regt") + "|" + login.get("ulevel"));
        Map<String, String> pay = event(sent, EVENT_PAYMENT);
        // uactor "Hero" comes from the role update; pay, discount, payt and paystep come from
        // onChargeSuccess's arguments.
        assertEquals("P1|6.0|1.0|2|2|Hero", pay.get("orderid") + "|" + pay.get("pay") + "|" + pay.get("discount")
                + "|" + pay.get("payt") + "|" + pay.get("paystep") + "|" + pay.get("uactor"));
        assertEquals("501", event(sent, EVENT_LOGOUT).get("uid"));
    }

    @Test
    public void failedEventIsSavedResentOnTheHeartbeatAndDroppedAfterItsRetries() throws Exception {
        initStats();
        server.setStatFailing(true);
        stats.reportLogin("501", "alice", 1);
        waitFor("saved log", () -> logFiles().size() == 1);
        File log = logFiles().get(0);
        JsonObject saved = read(log);
        assertEquals(EVENT_LOGIN, saved.get("event").getAsInt());
        // A newly saved event has not been resent yet, so its count starts at zero.
        assertEquals(0, saved.get("retryCount").getAsInt());

        // A failed resend keeps the file with one more retry; the failed heartbeat itself is not saved.
        stats.onGameStart("501");
        // The resend fails, so the same file is rewritten with retryCount raised from 0 to 1.
        waitFor("failed resend", () -> log.exists() && read(log).get("retryCount").getAsInt() == 1);
        assertEquals(1, logFiles().size());
        stats.onGameStop();

        server.setStatFailing(false);
        int before = server.statEvents().size();
        // A truncated JSON file that cannot be parsed; the resend must delete it rather than stop.
        File partlyWritten = new File(logsFolder, "0-partly-written");
        Files.write(partlyWritten.toPath(), "{\"event\":".getBytes(StandardCharsets.UTF_8));
        stats.onGameStart("501");
        // Two events arrive: the resent login and the heartbeat.
        waitFor("resend", () -> !log.exists() && since(before).size() == 2);
        assertFalse(partlyWritten.exists());
        Map<String, String> resent = event(since(before), EVENT_LOGIN);
        // The resent event keeps its original actualtime instead of taking the resend time.
        assertEquals(saved.get("actualtime").getAsString(), resent.get("actualtime"));
        assertEquals("501", event(since(before), EVENT_HEART_BEAT).get("uid"));
        stats.onGameStop();

        // After three failed resends the next failure drops the event.
        server.setStatFailing(true);
        stats.reportLogout("501", "alice", 1);
        waitFor("saved log", () -> logFiles().size() == 1);
        File logout = logFiles().get(0);
        JsonObject thrice = read(logout);
        // Setting retryCount to 3 directly reaches the retry limit without three failing
        // heartbeats.
        thrice.addProperty("retryCount", 3);
        Files.write(logout.toPath(), thrice.toString().getBytes(StandardCharsets.UTF_8));
        stats.onGameStart("501");
        // With retryCount at 3, this failed resend deletes the file instead of saving it again.
        waitFor("dropped log", () -> logFiles().isEmpty());
    }

    @Test
    public void thirdPartyServicesReceiveTheSameCalls() {
        TalkingDataGA.EVENTS.clear();
        StatService.EVENTS.clear();
        initStats();
        int before = server.statEvents().size();
        stats.reportLogin("501", "alice", 2);
        stats.updateGameUserInfo("501", "levelup", "Hero", "s3", "12");
        stats.onChargeSuccess("501", "P1", 6.0, 0, 2);
        waitFor("own platform events", () -> since(before).size() == 3);

        String channel = GameConfig.getChannelName(app());
        // The 6.0 charge shows up as 600 in onPay, an amount in hundredths.
        assertTrue(TalkingDataGA.EVENTS.containsAll(Arrays.asList(
                "TalkingDataGA.init:td-ga-id," + channel,
                "TCAgent.init:td-tc-agent-id," + channel,
                "TCAgent.onLogin:501,WEIXIN,alice",
                "TDGAAccount.setAccountType:501,TYPE1",
                "TDGAAccount.setLevel:501,12",
                "TalkingDataAppCpa.onCreateRole:Hero",
                "TalkingDataAppCpa.onPay:501,P1,600,CNY,微信支付")));
        // Compared as an exact list, so the order and the number of calls both matter.
        assertEquals(Arrays.asList("StatConfig.setAppKey:dmp-app-key", "StatConfig.setCustomorId:dmp-customer-id",
                "StatConfig.setInstallChannel:" + channel, "StatService.startStatService:", "StatService.trackLoginEvent:"),
                StatService.EVENTS);
    }

    /** Inits the platforms with this test's app, as InitializeService does, on a device already activated. */
    private void initStats() {
        // Marking the device as already activated keeps init from sending the activation request.
        DataCacheHelper.getInstance().saveData(StatisticsServiceConstants.FIRST_DEVICE_ACTIVATE, true);
        stats.init(app(), GameConfig.getAppId(), GameConfig.getChannelName(app()));
    }

    private List<Map<String, String>> since(int index) {
        List<Map<String, String>> all = server.statEvents();
        // The list is copied because subList is only a view over the server's list, which keeps
        // growing.
        return new ArrayList<>(all.subList(index, all.size()));
    }

    /**
     * Returns the first event whose "event" field matches the code as a string, and fails with the
     * whole list if none does.
     */
    private static Map<String, String> event(List<Map<String, String>> sent, int event) {
        for (Map<String, String> e : sent) {
            if (String.valueOf(event).equals(e.get("event"))) {
                return e;
            }
        }
        throw new AssertionError("no event " + event + " in " + sent);
    }

    private List<File> logFiles() {
        File[] files = logsFolder.listFiles();
        // listFiles returns null when the folder is missing, and that counts as no logs.
        return files == null ? new ArrayList<>() : Arrays.asList(files);
    }

    /**
     * IOException is wrapped so this method can be called from waitFor conditions.
     */
    private static JsonObject read(File log) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
