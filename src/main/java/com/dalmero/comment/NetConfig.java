package com.dalmero.comment;

/**
 * 服务器地址，由 GameConfig.init 从配置文件读取；地址以 "/" 结尾。
 */
public class NetConfig {

    /**
     * Empty until GameConfig.init runs; Retrofit cannot build a client from an empty base URL.
     */
    public static String GAME_API_BASE_URL = "";
    public static String STAT_SERVER_BASE_URL = "";
    /**
     * 微信 H5 支付页缺少来源页时使用的 Referer。
     */
    public static String WX_H5_PAY_HOST = "";
}
