// Stand-in for the Sunteng DMP stat SDK (not served by any registry): called members only; records each call in StatService.EVENTS.
package com.sunteng.statservice;

public class StatConfig {

    public static void setAppKey(String appKey) {
        StatService.EVENTS.add("StatConfig.setAppKey:" + appKey);
    }

    public static void setCustomorId(String customerId) {
        StatService.EVENTS.add("StatConfig.setCustomorId:" + customerId);
    }

    public static void setInstallChannel(String channel) {
        StatService.EVENTS.add("StatConfig.setInstallChannel:" + channel);
    }
}
