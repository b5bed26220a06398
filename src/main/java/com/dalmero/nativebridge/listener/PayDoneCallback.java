package com.dalmero.nativebridge.listener;

/**
 * Payment result for the game, registered with GameSdk.pay.
 */
public interface PayDoneCallback {

    /**
     * @param status        one of GameSdk.STATUS_PAY_SUCCESS / STATUS_PAY_FAILURE /
     *                      STATUS_PAY_PAYING, or "unknown" when the status query failed
     * @param statusMessage the server's status message
     */
    void payDone(String status, String statusMessage);

}
