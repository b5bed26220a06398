/*
 * Sends this game's own-platform statistics over HTTP and keeps failed event reports on disk.
 * getAppExtraInfo asks the stat server for an extra-info string and caches it. It then always
 * calls trackDeviceActivateEvent, whose 2xx reply sets the cached activation flag that stops both
 * methods from running again. trackEvent reports one event, and when that request fails or gets a
 * non-2xx status, any event other than the heartbeat is written as a JSON LogInfo file.
 * reTrackEvent resends a LogInfo and reports the outcome through a callback. Every report carries
 * the cached extra-info string, or an empty string when none has been cached.
 */
package com.dalmero.game.statistics.platform.own;

import android.content.Context;
import android.text.TextUtils;

import com.dalmero.comment.GameConfig;
import com.dalmero.comment.NetConfig;
import com.dalmero.game.basic.ContextHolder;
import com.dalmero.game.basic.cache.DataCacheHelper;
import com.dalmero.game.basic.net.HttpHelper;
import com.dalmero.game.basic.utils.FileUtil;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.basic.utils.MD5;
import com.dalmero.game.basic.utils.StatUtil;
import com.dalmero.game.basic.utils.ToastUtil;
import com.dalmero.game.componentservice.statistics.StatisticsServiceConstants;
import com.dalmero.game.componentservice.statistics.StatisticsServiceConstants.GameOwnPlatformTrackEventType;
import com.dalmero.game.statistics.platform.own.bean.AppExtraInfo;
import com.dalmero.game.statistics.platform.own.bean.LogInfo;
import com.dalmero.game.statistics.platform.own.listener.ReTrackCallback;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.ResponseBody;

/**
 * 自有平台 统计请求
 */
class StatServiceRequester {

    /**
     * Created lazily through the holder class, so the instance is built on the first call. The
     * JVM's class initialisation ensures it is created once, even across threads.
     */
    public static StatServiceRequester getInstance() {
        return StatServiceRequesterHolder.INSTANCE;
    }

    private StatServiceRequester() {

    }

    /**
     * 从服务器中获取额外信息
     *
     * @param appId
     */
    public void getAppExtraInfo(final int appId) {
        // 判断该设备 是否已经激活过
        boolean isDeviceActivate = DataCacheHelper.getInstance().getData(StatisticsServiceConstants.FIRST_DEVICE_ACTIVATE, false,Boolean.class);
        // Once the activation flag is cached as true, neither the extra-info request nor the
        // activation report is sent again. The flag stays false until trackDeviceActivateEvent
        // gets a 2xx reply, so each call before then repeats the whole sequence.
        if (isDeviceActivate) {
            LogUtil.d("trackDeviceActivateEvent \u8be5\u8bbe\u5907\u5df2\u7ecf\u6fc0\u6d3b\u8fc7\uff0c\u4e0d\u518d\u83b7\u53d6\u989d\u5916\u914d\u7f6e\u4fe1\u606f");
            return;
        }

        StatServiceApi.AppExtraInfoApi appExtraInfoApi = HttpHelper.createApi(StatServiceApi.AppExtraInfoApi.class,
                NetConfig.STAT_SERVER_BASE_URL);

        final Context context = ContextHolder.getAppContext();
        // Device and build identifiers sent with the request; the version code goes as its decimal
        // string.
        String appv = String.valueOf(StatUtil.getVersionCode(context));
        String imei = StatUtil.getImei(context);
        String andid = StatUtil.getAndroidId(context);
        String mac = StatUtil.getWifiMacAddress(context);
        String channelName = GameConfig.getChannelName(context);

        Call<AppExtraInfo> appExtraInfoApiCall = appExtraInfoApi.goExtraInfo(String.valueOf(appId), appv, imei, andid, mac,channelName);
        appExtraInfoApiCall.enqueue(new Callback<AppExtraInfo>() {
            @Override
            public void onResponse(Call<AppExtraInfo> call, Response<AppExtraInfo> response) {
                // Retrofit's body() is null for a non-2xx status, so an HTTP error takes the same
                // branch as a reply whose success flag is false.
                AppExtraInfo result = response.body();
                if(null == result || !result.isSuccess()){
                    LogUtil.e("\u81ea\u6709\u5e73\u53f0\u7edf\u8ba1\u914d\u7f6e\u6570\u636e\u83b7\u53d6\u5931\u8d25");
                }else{
                    // Only a non-empty data string is cached, so a value cached earlier survives
                    // an empty reply.
                    if(!TextUtils.isEmpty(result.getData())){
                        DataCacheHelper.getInstance().saveData(StatisticsServiceConstants.STAT_APP_EXTRA_INFO, result.getData());
                    } else {
                        LogUtil.e("AppExtraInfo data is empty.");
                    }
                }

                // 额外数据获取后，激活设备数据上报
                trackDeviceActivateEvent(appId);
            }

            // A network failure still leads to the activation report. That report then goes out
            // with whatever extra-info string was cached before, or an empty one.
            @Override
            public void onFailure(Call<AppExtraInfo> call, Throwable t) {
                LogUtil.e(t);
                LogUtil.e("\u81ea\u6709\u5e73\u53f0\u7edf\u8ba1\u914d\u7f6e\u6570\u636e\u8bf7\u6c42\u5f02\u5e38");
                // 额外数据请求结束后，激活设备数据上报
                trackDeviceActivateEvent(appId);
            }
        });

    }

    /**
     * 激活设备上报
     *
     * @param appId
     */
    public void trackDeviceActivateEvent(final int appId) {
        // 判断该设备 是否已经激活过
        boolean isDeviceActivate = DataCacheHelper.getInstance().getData(StatisticsServiceConstants.FIRST_DEVICE_ACTIVATE, false,Boolean.class);
        // Checked again here because this public method can also be called without going through
        // getAppExtraInfo.
        if (isDeviceActivate) {
            LogUtil.d("trackDeviceActivateEvent \u8be5\u8bbe\u5907\u5df2\u7ecf\u6fc0\u6d3b\u8fc7\uff0c\u4e0d\u518d\u4e0a\u62a5\u8bbe\u5907\u6fc0\u6d3b\u6570\u636e");
            return;
        }

        StatServiceApi.AppTrackEventApi appTrackEventApi = HttpHelper.createStatServiceApi(StatServiceApi.AppTrackEventApi.class,
                NetConfig.STAT_SERVER_BASE_URL);

        // The activation report carries only the event type, the cached extra info and the current
        // time in seconds. The user, payment and role fields are null or zero.
        final Call<ResponseBody> appTrackEventApiCall = appTrackEventApi.trackEvent(StatServiceApi.VERSION_CODE, String.valueOf(appId),
                getCachedAppExtraInfo(), null, GameOwnPlatformTrackEventType.EVENT_DEVICE_ACTIVE, null, 0, 0.0, 0.0, 0,
                0, null, null, null, null,System.currentTimeMillis() / 1000);

        appTrackEventApiCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only the HTTP status decides success here, and the body's success field is not
                // read. Nothing is written to disk on failure, so the report is simply sent again
                // on the next call.
                if (response.isSuccessful()) {
                    // 保存已经激活过的标记
                    DataCacheHelper.getInstance().saveData(StatisticsServiceConstants.FIRST_DEVICE_ACTIVATE, true);
                } else {
                    LogUtil.e("\u8bbe\u5907\u6fc0\u6d3b\u6570\u636e\u4e0a\u62a5\u5931\u8d25\uff0c\u7b49\u4e0b\u6b21\u8282\u70b9\u518d\u4e00\u8d77\u4e0a\u4f20");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.e(t);
                LogUtil.e("\u8bbe\u5907\u6fc0\u6d3b\u6570\u636e\u4e0a\u62a5\u5931\u8d25\uff0c\u7b49\u4e0b\u6b21\u8282\u70b9\u518d\u4e00\u8d77\u4e0a\u4f20");
            }
        });
    }



    /**
     * 上报数据
     *
     * @param appId
     * @param uid 角色id
     * @param eventId 事件id(设备激活: 5)
     * @param subevent 支付渠道
     * @param regt 注册时间戳
     * @param pay 支付金额
     * @param discount 打折金额
     * @param payt 充值时间戳
     * @param paystep 充值阶段
     * @param orderid 订单id
     * @param uactor 角色名
     * @param ulevel 角色等级
     * @param userver 服务器号
     */
    public void trackEvent(final int appId, final String uid, final int eventId, final String subevent,
                           final int regt, final double pay, final double discount, final int payt,
                           final int paystep, final String orderid, final String uactor,
                           final String ulevel, final String userver) {
        //刚上报的时间(方法调用时间)
        final long actualtime = System.currentTimeMillis()/1000 ;
        StatServiceApi.AppTrackEventApi appTrackEventApi = HttpHelper.createStatServiceApi(StatServiceApi.AppTrackEventApi.class,
                NetConfig.STAT_SERVER_BASE_URL);

        // actualtime was taken when this method was entered, not when the request completes. It is
        // sent now and also stored in any saved LogInfo, so a resent event keeps its original
        // time.
        final Call<ResponseBody> appTrackEventApiCall = appTrackEventApi.trackEvent(StatServiceApi.VERSION_CODE, String.valueOf(appId),
                getCachedAppExtraInfo(), uid, eventId, subevent, regt, pay,
                discount, payt, paystep, orderid, uactor, ulevel, userver,actualtime);

        appTrackEventApiCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A 2xx status only means the request arrived; whether the server accepted the
                // event is decided from the body's success field in dealSuccessTrackResult.
                if (response.isSuccessful()){
                    dealSuccessTrackResult(response.body());
                } else {
                    // 事件1以外的数据上报失败，保存数据以便重新上报
                    if (eventId != GameOwnPlatformTrackEventType.EVENT_HEART_BEAT) {
                        // Heartbeat events are dropped on failure; every other event is stored
                        // with a retry count of 0.
                        LogUtil.e("trackEvent server error\uff0c\u5199\u5165\u6587\u4ef6");
                        LogInfo logInfo = new LogInfo(uid, eventId, subevent, regt,
                                pay, discount, payt, paystep, orderid,
                                uactor, ulevel, userver,actualtime,0);
                        saveReTrackLogFile(logInfo);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure, such as no connection or a timeout, is handled the same way
                // as a non-2xx status.
                LogUtil.e(t);
                // 事件1以外的数据上报失败，保存数据以便重新上报
                if (eventId != GameOwnPlatformTrackEventType.EVENT_HEART_BEAT) {
                    LogUtil.e("trackEvent onFailure\uff0c\u5199\u5165\u6587\u4ef6");
                    LogInfo logInfo = new LogInfo(uid, eventId, subevent, regt,
                            pay, discount, payt, paystep, orderid,
                            uactor, ulevel, userver,actualtime,0);
                    saveReTrackLogFile(logInfo);
                }
            }
        });
    }

    /**
     * 重新上报统计数据
     *
     * @param appId
     * @param logInfo
     * @param trackCallback 上报回调
     */
    public void reTrackEvent(final String appId, final LogInfo logInfo,final ReTrackCallback trackCallback){
        // appId arrives here as a String, unlike in trackEvent, and goes into the request
        // unchanged.
        StatServiceApi.AppTrackEventApi appTrackEventApi = HttpHelper.createStatServiceApi(StatServiceApi.AppTrackEventApi.class,
                NetConfig.STAT_SERVER_BASE_URL);

        // The extra info is read from the cache at resend time rather than taken from the stored
        // event, while actualtime comes from the stored LogInfo.
        final Call<ResponseBody> appTrackEventApiCall = appTrackEventApi.trackEvent(StatServiceApi.VERSION_CODE, appId,
                getCachedAppExtraInfo(),
                logInfo.getUid(),  logInfo.getEvent(), logInfo.getSubevent(),
                logInfo.getRegt(), logInfo.getPay(),
                logInfo.getDiscount(), logInfo.getPayt(),
                logInfo.getPaystep(), logInfo.getOrderid(), logInfo.getUactor(),
                logInfo.getUlevel(), logInfo.getUserver(), logInfo.getActualtime());

        appTrackEventApiCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only the HTTP status is checked, and the body is not parsed. A 2xx reply whose
                // body reports failure therefore still reaches onSuccess.
                if (response.isSuccessful()) {
                    if (trackCallback != null){
                        trackCallback.onSuccess();
                    }

                }else {
                    if (trackCallback != null){
                        trackCallback.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // The callback is optional; when it is null, the outcome is not reported anywhere.
                if (trackCallback != null){
                    trackCallback.onFailure();
                }
            }
        });
    }

    /**
     * 处理请求成功回调
     *
     * @param responseBody
     */
    private void dealSuccessTrackResult(ResponseBody responseBody) {
        if (responseBody != null) {
            try {
                // string() reads the whole body, and the body can be consumed only once. An
                // IOException while reading is logged at debug level and dropped.
                String result = responseBody.string();
                JSONObject jsonObject = new JSONObject(result);
                // optBoolean returns false when the field is missing, so a body without success is
                // treated as a rejected event. optString likewise yields an empty message when
                // message is absent.
                boolean isSuccess = jsonObject.optBoolean("success");
                // 数据上报失败，提示并记录日志
                if (!isSuccess) {
                    String errMsg = jsonObject.optString("message");
                    // A rejected event is only shown and logged, never saved to disk for a resend.
                    ToastUtil.showApplicationToast("trackEvent \u5f02\u5e38\uff1a" + errMsg);
                    LogUtil.e("trackEvent \u6570\u636e\u4e0a\u62a5\u5931\u8d25:" + errMsg);
                }
            } catch (IOException e) {
                // A body that is not valid JSON ends up here and is logged only at debug level.
                LogUtil.d(e.getMessage());
            } catch (JSONException e) {
                LogUtil.d(e.getMessage());
            }
        } else {
            LogUtil.e("track/log ResponseBody is null.");
        }
    }


    /** 写入 统计收集到的数据 */
    private void saveReTrackLogFile(LogInfo info){
        String json = new Gson().toJson(info);
        // getExternalFilesDir returns null when shared storage is unavailable, and in that case
        // the event is lost.
        File logsFolder = ContextHolder.getAppContext().getExternalFilesDir("f_logs");
        if (logsFolder == null){
            LogUtil.w("logs folder is null, saveReTrackLogFile finish.");
            return;
        }
        // The name is the MD5 of the decimal sum of the object's hash code and the current
        // milliseconds, with a .log suffix. For example, hash code 5 and time 1000 give the digest
        // of "1005". The int is widened to long before adding, so the sum cannot overflow.
        try {
            // 以hashCode和当前时间戳的md5值 唯一标识 字符串
            String fileName = MD5.getMessageDigest(
                    String.valueOf(info.hashCode() + System.currentTimeMillis()).getBytes())
                    + ".log";

            FileUtil.saveFileToStorage(logsFolder.getAbsolutePath(), fileName, json);
        } catch (Exception e) {
            // Any exception from hashing or writing is logged, and the event is not stored.
            LogUtil.e("saveReTrackLogFile file exception:" + e.getMessage());
        }
    }


    /**
     * Returns the string cached by getAppExtraInfo, or an empty string when nothing has been
     * cached yet.
     */
    private String getCachedAppExtraInfo(){
        return DataCacheHelper.getInstance().getData(StatisticsServiceConstants.STAT_APP_EXTRA_INFO, "", String.class);
    }

    private static class StatServiceRequesterHolder {
        private static final StatServiceRequester INSTANCE = new StatServiceRequester();
    }

}
