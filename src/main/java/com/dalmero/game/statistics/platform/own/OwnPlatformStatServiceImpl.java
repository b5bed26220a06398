/*
 * Reports game events to the platform's own backend through the StatServiceRequester singleton. It
 * caches role name, level and server from updateGameUserInfo and attaches them to later events.
 * Login, logout and heartbeat carry only the level. onGameStart runs a repeating heartbeat that
 * also resends failed logs stored as JSON files under the app's external f_logs folder. Each file
 * carries a retry count and is deleted once it exceeds 3. init must run before the heartbeat's
 * first tick, because retries need the context and gson it sets.
 */
package com.dalmero.game.statistics.platform.own;

import android.content.Context;
import android.text.TextUtils;

import com.dalmero.game.basic.utils.FileUtil;
import com.dalmero.game.basic.utils.ImprovedTimer;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.componentservice.statistics.IStatisticsService;
import com.dalmero.game.componentservice.statistics.StatisticsServiceConstants.GameOwnPlatformTrackEventType;
import com.dalmero.game.statistics.platform.own.bean.LogInfo;
import com.dalmero.game.statistics.platform.own.listener.ReTrackCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.List;

public class OwnPlatformStatServiceImpl implements IStatisticsService {

    /**
     * The application context from init. It is null until then.
     */
    private Context context;
    /**
     * It is 0 until init, and every event sends whatever value it holds.
     */
    private int appId;
    private Gson gson;
    /**
     * The three role fields stay null until updateGameUserInfo runs, and are then overwritten on
     * each update, even with nulls.
     */
    private String characterName = null;
    private String characterLevel = null;
    private String gameServer = null;
    /**
     * Null whenever no heartbeat is running. Only startHeartbeat and
     * stopHeartbeatTimerAndTimerTask change it.
     */
    private ImprovedTimer timer;


    @Override
    public void init(Context context, int appId, String channelId) {
        // Dereferences context with no null check. The aggregator checks first, but a direct
        // caller passing null gets a NullPointerException.
        this.context = context.getApplicationContext();
        this.appId = appId;
        // 获取所需的AppExtraInfo
        StatServiceRequester.getInstance().getAppExtraInfo(appId);
        // gson is created only here; retries before init fail on null.
        gson = new Gson();
    }

    @Override
    public void reportRegister(String accountId, String accountName, int accountTypeId) {
        // Register sends none of the cached role fields, only the account type in the
        // register-type slot.
        StatServiceRequester.getInstance().trackEvent(appId, accountId, GameOwnPlatformTrackEventType.EVENT_REGISTER, null
                , accountTypeId, 0, 0, 0, 0, null, null, null, null);
    }

    @Override
    public void reportLogin(String accountId, String accountName, int accountTypeId) {
        // Attaches the last cached level, which may come from an earlier character if no update
        // has run since.
        StatServiceRequester.getInstance().trackEvent(appId, accountId, GameOwnPlatformTrackEventType.EVENT_LOGIN, null
                , accountTypeId, 0, 0, 0, 0, null, null, characterLevel, null);
    }

    @Override
    public void reportLogout(String accountId, String accountName, int accountTypeId) {
        StatServiceRequester.getInstance().trackEvent(appId, accountId, GameOwnPlatformTrackEventType.EVENT_LOGOUT, null
                , accountTypeId, 0, 0, 0, 0, null, null, characterLevel, null);
    }

    @Override
    public void reportAppCpa(String routerParams) {
        // not tracked by this platform
    }

    @Override
    public void onGameStart(String uid) {
        startHeartbeat(uid);
    }

    @Override
    public void onGameStop() {
        stopHeartbeatTimerAndTimerTask();
    }

    @Override
    public void reportError(String event, String errorMsg) {
        // not tracked by this platform
    }

    @Override
    public void updateGameUserInfo(String accountId, String trackType, String characterName, String gameServer, String characterLevel) {
        // Cache the role first, so this event and every later one carry the new values.
        this.characterName = characterName;
        this.characterLevel = characterLevel;
        this.gameServer = gameServer;
        // trackType fills the sub-event slot that every other event here leaves null.
        StatServiceRequester.getInstance().trackEvent(appId, accountId, GameOwnPlatformTrackEventType.EVENT_UPDATE_USER_INFO
                , trackType, 0, 0, 0, 0, 0, null, this.characterName, this.characterLevel, this.gameServer);
    }

    @Override
    public void onChargeRequest(String accountId, String orderId, String itemName, double paymentAmount, int paymentType) {
        // The create step of the payment pair; discount is always 0 here.
        StatServiceRequester.getInstance().trackEvent(appId, accountId, GameOwnPlatformTrackEventType.EVENT_PAYMENT, null
                , 0, paymentAmount, 0, paymentType, GameOwnPlatformTrackEventType.PAY_STEP_CREATE, orderId, characterName, characterLevel, gameServer);
    }

    @Override
    public void onChargeSuccess(String accountId, String orderId, double paymentAmount, double payDiscount, int paymentType) {
        // Same as the request, but it carries the discount and PAY_STEP_SUCCESS, so the backend
        // can pair the two steps by orderId.
        StatServiceRequester.getInstance().trackEvent(appId, accountId, GameOwnPlatformTrackEventType.EVENT_PAYMENT, null
                , 0, paymentAmount, payDiscount, paymentType, GameOwnPlatformTrackEventType.PAY_STEP_SUCCESS, orderId, characterName, characterLevel, gameServer);
    }

    /**
     * 开始心跳包
     *
     * @param accountId
     */
    private void startHeartbeat(final String accountId) {
        // Calling onGameStart twice replaces the timer instead of running two heartbeats.
        stopHeartbeatTimerAndTimerTask();

        timer = new ImprovedTimer();
        // The first tick fires after a delay of 5000 and then repeats every 300000, in
        // ImprovedTimer's units. The account id is fixed at start, but characterLevel is read at
        // each tick, so level updates appear in the next heartbeat.
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                // heartbeat
                StatServiceRequester.getInstance().trackEvent(appId, accountId, GameOwnPlatformTrackEventType.EVENT_HEART_BEAT, null
                        , 0, 0, 0, 0, 0, null, null, characterLevel, null);

                // get all failure log path, and write to track.
                retryAllFailureTrack();
            }
        }, 5000, 300000);
    }

    /**
     * 停止心跳定时器
     */
    private void stopHeartbeatTimerAndTimerTask() {
        // It is a no-op when no heartbeat runs, so onGameStop and repeated starts can call it
        // freely.
        if (timer != null) {
            timer.shutdown();
            timer = null;
        }
    }

    /**
     * 重新追踪所有失败的日志
     */
    private void retryAllFailureTrack() {
        // Android returns null here when shared external storage is unavailable. In that case this
        // tick does no retries.
        File logsFolder = context.getExternalFilesDir("f_logs");
        if (logsFolder == null) {
            LogUtil.w("logs folder is null, retry track finish.");
            return;
        }

        List<File> failureLogFiles = FileUtil.getChildFiles(logsFolder.getAbsolutePath());
        if (failureLogFiles.isEmpty()) {
            return;
        }

        // Each file is retried separately. Results arrive through callbacks, so one file's failure
        // does not stop the rest.
        for (final File logFile : failureLogFiles) {
            retryFailureLog(logFile);
        }
    }

    /**
     * 重试失败的日志
     * @param logFile
     */
    private void retryFailureLog(final File logFile) {

        // Captured as final so the async callbacks delete or rewrite the same path.
        final String logFilePath = logFile.getAbsolutePath();
        String logStr = null;

        try {
            // A read failure is only logged. logStr stays null, and the file is deleted below.
            logStr = FileUtil.readDateFromStorage(logFilePath);
        } catch (Exception e) {
            LogUtil.e("retryAllFailureTrack exception:" + e.getMessage());
        }

        // Covers both null and "", so unreadable and empty files are both removed.
        if (TextUtils.isEmpty(logStr)) {
            // 如果读取内容为空的话, 那么直接把文件删除
            LogUtil.d("logStr is null, delete file：" + logFilePath);
            FileUtil.deleteFile(logFilePath);
            return;
        }

        // The retry count lives inside the file, so it survives between ticks. A file that is not
        // a log, such as one partly written, can never be resent either.
        final LogInfo info;
        try {
            info = gson.fromJson(logStr, LogInfo.class);
        } catch (JsonSyntaxException e) {
            LogUtil.d("logStr is not a log, delete file：" + logFilePath);
            FileUtil.deleteFile(logFilePath);
            return;
        }
        // The requester takes the app id as a String here, unlike trackEvent.
        StatServiceRequester.getInstance().reTrackEvent(String.valueOf(appId), info, new ReTrackCallback() {
            @Override
            public void onSuccess() {
                LogUtil.d("reTrack success, delete file：" + logFilePath);
                FileUtil.deleteFile(logFilePath);
            }

            @Override
            public void onFailure() {
                // Worked example: a count read as 0, 1 or 2 becomes 1, 2 or 3 and is written back.
                // A count of 3 becomes 4, which exceeds 3, so the file is deleted.
                info.setRetryCount(info.getRetryCount() + 1);
                if (info.getRetryCount() > 3) {
                    // 如果失败次数大于3次的话,那么直接删除.
                    LogUtil.d("reTrack more than 3 times, delete file：" + logFilePath);
                    FileUtil.deleteFile(logFile.getAbsolutePath());
                } else {
                    // 如果此次执行失败,那么就覆盖之前的文件
                    LogUtil.d("reTrack failure, save log to：" + logFilePath);
                    try {
                        // Rewrites the same folder and name, so the next tick reads the raised
                        // count.
                        FileUtil.saveFileToStorage(logFile.getParent(), logFile.getName(), gson.toJson(info));
                    } catch (Exception e) {
                        LogUtil.e("save log to file exception:" + e.getMessage());
                    }
                }
            }
        });
    }

}
