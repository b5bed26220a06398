// Stand-in for the TalkingData analytics SDK (not served by any registry): called members only; records each call in TalkingDataGA.EVENTS.
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency {

    /**
     * Only recorded; the real SDK reports charges.
     */
    public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
                                       double virtualCurrencyAmount, String paymentType) {
        TalkingDataGA.EVENTS.add("TDGAVirtualCurrency.onChargeRequest:" + orderId + "," + iapId + "," + currencyAmount
                + "," + currencyType + "," + virtualCurrencyAmount + "," + paymentType);
    }

    public static void onChargeSuccess(String orderId) {
        TalkingDataGA.EVENTS.add("TDGAVirtualCurrency.onChargeSuccess:" + orderId);
    }
}
