// Stand-in for the TalkingData analytics SDK (not served by any registry): called members only; records each call in TalkingDataGA.EVENTS.
package com.tendcloud.tenddata;

import android.content.Context;

/**
 * Each call only appends a string to TalkingDataGA.EVENTS and ignores any Context; unlike the real
 * SDK, nothing is reported.
 */
public class TCAgent {
    public static boolean LOG_ON = false;

    public static void init(Context context, String appId, String channel) {
        TalkingDataGA.EVENTS.add("TCAgent.init:" + appId + "," + channel);
    }

    public static void setReportUncaughtExceptions(boolean enabled) {
        TalkingDataGA.EVENTS.add("TCAgent.setReportUncaughtExceptions:" + enabled);
    }

    public static void setAntiCheatingEnabled(Context context, boolean enabled) {
        TalkingDataGA.EVENTS.add("TCAgent.setAntiCheatingEnabled:" + enabled);
    }

    public static void onLogin(String accountId, TDAccount.AccountType type, String name) {
        TalkingDataGA.EVENTS.add("TCAgent.onLogin:" + accountId + "," + type + "," + name);
    }

    public static void onPageStart(Context context, String pageName) {
        TalkingDataGA.EVENTS.add("TCAgent.onPageStart:" + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        TalkingDataGA.EVENTS.add("TCAgent.onPageEnd:" + pageName);
    }
}
