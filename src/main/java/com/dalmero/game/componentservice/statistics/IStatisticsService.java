package com.dalmero.game.componentservice.statistics;

import android.content.Context;

/**
 * Statistics contract; the dispatcher fans every call out to each registered platform, so
 * platforms may leave methods empty.
 */
public interface IStatisticsService {

    /**
     * Initialize the statistics platform.
     */
    void init(Context context, int appId, String channelId);

    /**
     * Start scheduled heartbeat packets.
     */
    void onGameStart(String uid);

    /**
     * Stop the heartbeat packets.
     */
    void onGameStop();


    /**
     * Event should be one of the ERROR_EVENT constants; platforms may ignore it.
     */
    void reportError(String event, String errorMsg);

    /**
     * Report a user registration.
     */
    void reportRegister(String accountId, String accountName, @StatisticsServiceConstants.GameAccountType int accountTypeId);

    /**
     * Count CPA promotion channels.
     */
    void reportAppCpa(String routerParams);
    /**
     * Account type must be a GameAccountType value: 1 registered, 2 WeChat, 3 QQ.
     */
    void reportLogin(String accountId, String accountName, @StatisticsServiceConstants.GameAccountType int accountTypeId);

    void reportLogout(String accountId, String accountName, @StatisticsServiceConstants.GameAccountType int accountTypeId);

    /**
     * Update the game role information used by later statistics.
     *
     * @param accountId      Account ID.
     * @param trackType      Tracking type.
     * @param characterName  Game character name.
     * @param gameServer     Game server.
     * @param characterLevel Game character level.
     */
    void updateGameUserInfo(String accountId, String trackType, String characterName, String gameServer, String characterLevel);

    /**
     * Marks the pay-create step; orderId links it to the later onChargeSuccess call.
     */
    void onChargeRequest(String accountId, String orderId, String itemName, double paymentAmount,
                         @StatisticsServiceConstants.GamePaymentType int paymentType);

    /**
     * Marks the pay-success step; same orderId as the matching onChargeRequest.
     */
    void onChargeSuccess(String accountId, String orderId, double paymentAmount, double payDiscount,
                         @StatisticsServiceConstants.GamePaymentType int paymentType);
}
