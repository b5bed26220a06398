/*
 * Forwards game statistics to several analytics SDKs at once: TalkingDataGA, StatService with
 * StatConfig, TalkingDataAppCpa and TCAgent. init must run first, because it sets up every SDK and
 * stores the application context that later calls use. Account events go through TDGAAccount,
 * keyed by characterId. Charge events go to TDGAVirtualCurrency and TalkingDataAppCpa, and
 * getPayTypeName turns the numeric payment way into a label. Page timing relies on onGameStart and
 * onGameStop being called in pairs.
 */
package com.dalmero.game.statistics.platform.thrid;

import android.content.Context;
import android.text.TextUtils;

import com.dalmero.comment.GameConfig;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.componentservice.statistics.IStatisticsService;
import com.dalmero.game.componentservice.statistics.StatisticsServiceConstants.GameAccountType;
import com.dalmero.game.componentservice.statistics.StatisticsServiceConstants.GamePaymentType;
import com.sunteng.statservice.StatConfig;
import com.sunteng.statservice.StatService;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDAccount;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

public class ThirdPartyStatServiceImpl implements IStatisticsService {


    /**
     * Application context saved by init; null until init has run.
     */
    private Context context;

    @Override
    public void init(Context context, int gameId, String channel) {

        // The application context is kept rather than the caller's, so a short-lived Activity
        // passed in is not held by this long-lived service.
        this.context = context.getApplicationContext();


        //TD GA
        TalkingDataGA.init(this.context, GameConfig.TD_GA_ID, channel);

        //DMP
        StatConfig.setAppKey(GameConfig.DMP_APP_KEY);
        StatConfig.setCustomorId(GameConfig.DMP_CUSTOMER_ID);
        StatConfig.setInstallChannel(channel);// 设置渠道
        StatService.startStatService(this.context);


        //TD adTrack
        TalkingDataAppCpa.init(this.context, GameConfig.TD_AD_TRACK_ID, channel);


        //TD TCAgent
        TCAgent.LOG_ON = true;
        TCAgent.init(context, GameConfig.TD_TC_AGENT_ID, channel);
        TCAgent.setReportUncaughtExceptions(true);//设置是否捕获crash信息
        TCAgent.setAntiCheatingEnabled(this.context, true);//设置开启防作弊
    }


    @Override
    public void reportRegister(String characterId, String account, int loginType) {
        // Only the account name and the REGISTERED type are set here; loginType is not read.
        TDGAAccount tdgaAccount =  TDGAAccount.setAccount(characterId);
        tdgaAccount.setAccountName(account);
        tdgaAccount.setAccountType(TDGAAccount.AccountType.REGISTERED);
    }

    @Override
    public void reportLogout(String characterId, String account, int loginType) {
    }

    @Override
    public void reportLogin(String characterId, String account, int loginType) {
        // Guards against a call made before init, when there is no context for StatService.
        if(null != context) {
            StatService.trackLoginEvent(context);
        }

        TDGAAccount tdgaAccount =  TDGAAccount.setAccount(characterId);
        tdgaAccount.setAccountName(account);

        // If loginType matches none of the three branches, no account type is set and
        // TCAgent.onLogin is skipped. TalkingDataAppCpa.onLogin below still runs for every type.
        if(loginType == GameAccountType.REGISTERED) {
            tdgaAccount.setAccountType(TDGAAccount.AccountType.REGISTERED);
            TCAgent.onLogin(characterId, TDAccount.AccountType.REGISTERED, account);

        }else if(loginType == GameAccountType.WECHAT){//微信
            // The WECHAT login maps to the generic TYPE1 for TDGAAccount but to WEIXIN for
            // TCAgent.
            tdgaAccount.setAccountType(TDGAAccount.AccountType.TYPE1);
            TCAgent.onLogin(characterId, TDAccount.AccountType.WEIXIN, account);

        }else if(loginType == GameAccountType.QQ){//qq
            tdgaAccount.setAccountType(TDGAAccount.AccountType.QQ);
            TCAgent.onLogin(characterId, TDAccount.AccountType.QQ, account);
        }

        //TD adTrack
        TalkingDataAppCpa.onLogin(characterId);
    }




    @Override
    public void reportAppCpa(String characterId) {
        // Same null guard as in reportLogin, so an early call still reaches TalkingDataAppCpa.
        if(null != context) {
            StatService.trackRegistEvent(context);
        }

        //TD AppCPA
        TalkingDataAppCpa.onRegister(characterId);
    }

    @Override
    public void onGameStart(String characterId) {

        /**
         * 页面start和stop配对使用
         * */
        TCAgent.onPageStart(context,"GamePage");
    }

    @Override
    public void onGameStop() {
        TCAgent.onPageEnd(context,"GamePage");
    }




    /**
     * 上报错误
     * */
    @Override
    public void reportError(String errorReason, String errorContent) {

        // errorReason becomes the event id, and the error text is the single "message" entry,
        // hence capacity 1.
        Map<String, Object> map = new HashMap<>(1);
        map.put("message", errorContent);
        TalkingDataGA.onEvent(errorReason, map);
    }

    @Override
    public void updateGameUserInfo(String characterId, String type, String roleName, String serverId, String level) {
        TDGAAccount tdgaAccount = TDGAAccount.setAccount(characterId);
        tdgaAccount.setGameServer(serverId);
        // A null or empty level is skipped. A non-numeric level such as "abc" makes
        // Integer.valueOf throw; this is logged and leaves the level unset, while the role is
        // still reported below.
        if (!TextUtils.isEmpty(level)) {
            try {
                tdgaAccount.setLevel(Integer.valueOf(level));
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        //TD adTrack
        TalkingDataAppCpa.onCreateRole(roleName);
    }

    /**
     * 充值调用
     */
    @Override
    public void onChargeRequest(String characterId, String orderId, String goodsId, double price, int payWay) {

        String payType=getPayTypeName(payWay);

        //TD GA
        TDGAVirtualCurrency.onChargeRequest(orderId, goodsId, price, "CNY", 0, payType);
    }

    /**
     * 充值成功调用
     */
    @Override
    public void onChargeSuccess(String characterId,String orderId, double price, double payDiscount, int payWay) {
        //TD GA
        TDGAVirtualCurrency.onChargeSuccess(orderId);

        // The price is sent in fen, rounded, since 100 times a price such as 6.99 may land just
        // below the whole number.
        String payType=getPayTypeName(payWay);

        //TD adTrack
        TalkingDataAppCpa.onPay(characterId, orderId, (int) Math.round(100*price), "CNY", payType);
    }


    /**
     * Maps the three known GamePaymentType values to display labels. Any other value, including 0
     * or a negative number, falls through and returns "unknown".
     */
    private String getPayTypeName(int payWay){

        String payType = "unknown";

        switch (payWay){

            case GamePaymentType.APPLE_PAY:
                payType = "苹果支付";
                break;
            case GamePaymentType.WECHAT_PAY:
                payType = "微信支付";
                break;
            case GamePaymentType.ACLIPAY:
                payType = "支付宝";
                break;

        }

        return payType;

    }


}
