/*
 * Loads game settings from the properties asset into public static fields of this class and of
 * NetConfig, where the rest of the app reads them. init must run before any reader; until then the
 * strings are "" and getAppId returns -404. Each call reads every key again, so a key missing from
 * the file resets its field to "". IS_H5_GAME, AUTO_LOGIN and isOneNice are not read from the file
 * and keep their code defaults.
 */
package com.dalmero.comment;

import android.content.Context;

import com.dalmero.game.basic.utils.ChannelUtil;
import com.dalmero.game.basic.utils.FileUtil;

import java.util.Properties;

/**
 * 游戏配置：由 assets/game_config.properties 读取。
 */
public class GameConfig {

    public static final String CONFIG_FILE_NAME = "game_config.properties";

    /**
     * 未配置 app id 时的值。
     */
    private static final int APP_ID_NOT_CONFIGURED = -404;

    /**
     * 本工程是 H5 游戏壳。
     */
    public static boolean IS_H5_GAME = true;
    public static boolean AUTO_LOGIN = false;
    public static boolean isOneNice = false;

    public static String WX_APP_ID = "";
    public static String QQ_APP_ID = "";
    public static String QQ_SCOPE = "";
    public static String TD_GA_ID = "";
    public static String TD_TC_AGENT_ID = "";
    public static String TD_AD_TRACK_ID = "";
    public static String DMP_APP_KEY = "";
    public static String DMP_CUSTOMER_ID = "";
    /**
     * 本地允许的 SDK 接口，初始化成功后由服务器下发的列表替换。
     */
    public static String GAME_APIS = "";
    /**
     * H5 游戏地址，由 app/config 下发的地址替换。
     */
    public static String GAME_URL = "";

    private static int sAppId = APP_ID_NOT_CONFIGURED;

    public static void init(Context context) {
        Properties config = FileUtil.getConfigInfoFromAssets(context, CONFIG_FILE_NAME);
        try {
            // trim lets spaces around the number pass, so " 42 " gives 42. A missing key yields
            // "", which throws NumberFormatException like any non-numeric or out-of-int-range
            // text, and sAppId falls back to -404.
            sAppId = Integer.parseInt(config.getProperty("app_id", "").trim());
        } catch (NumberFormatException e) {
            sAppId = APP_ID_NOT_CONFIGURED;
        }
        WX_APP_ID = config.getProperty("wx_app_id", "");
        QQ_APP_ID = config.getProperty("qq_app_id", "");
        QQ_SCOPE = config.getProperty("qq_scope", "");
        TD_GA_ID = config.getProperty("td_ga_id", "");
        TD_TC_AGENT_ID = config.getProperty("td_tc_agent_id", "");
        TD_AD_TRACK_ID = config.getProperty("td_ad_track_id", "");
        DMP_APP_KEY = config.getProperty("dmp_app_key", "");
        DMP_CUSTOMER_ID = config.getProperty("dmp_customer_id", "");
        GAME_APIS = config.getProperty("game_apis", "");
        GAME_URL = config.getProperty("game_url", "");
        // Server addresses are stored in NetConfig, not here, and become "" when their keys are
        // absent.
        NetConfig.GAME_API_BASE_URL = config.getProperty("game_api_base_url", "");
        NetConfig.STAT_SERVER_BASE_URL = config.getProperty("stat_server_base_url", "");
        NetConfig.WX_H5_PAY_HOST = config.getProperty("wx_h5_pay_host", "");
    }

    public static int getAppId() {
        return sAppId;
    }

    public static String getWeChatAppId() {
        return WX_APP_ID;
    }

    public static String getChannelName(Context context) {
        return ChannelUtil.getChannelName(context);
    }
}
