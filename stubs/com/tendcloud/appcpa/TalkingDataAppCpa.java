// Stand-in for the TalkingData analytics SDK (not served by any registry): called members only; records each call in TalkingDataGA.EVENTS.
package com.tendcloud.appcpa;

import android.content.Context;

import com.tendcloud.tenddata.TalkingDataGA;

/**
 * Each method only appends its arguments to TalkingDataGA.EVENTS; unlike the real SDK, nothing is
 * reported.
 */
public class TalkingDataAppCpa {

    public static void init(Context context, String appId, String channel) {
        TalkingDataGA.EVENTS.add("TalkingDataAppCpa.init:" + appId + "," + channel);
    }

    public static void onLogin(String accountId) {
        TalkingDataGA.EVENTS.add("TalkingDataAppCpa.onLogin:" + accountId);
    }

    public static void onRegister(String accountId) {
        TalkingDataGA.EVENTS.add("TalkingDataAppCpa.onRegister:" + accountId);
    }

    public static void onCreateRole(String roleName) {
        TalkingDataGA.EVENTS.add("TalkingDataAppCpa.onCreateRole:" + roleName);
    }

    public static void onPay(String accountId, String orderId, int amount, String currencyType, String payType) {
        TalkingDataGA.EVENTS.add("TalkingDataAppCpa.onPay:" + accountId + "," + orderId + "," + amount + ","
                + currencyType + "," + payType);
    }
}
