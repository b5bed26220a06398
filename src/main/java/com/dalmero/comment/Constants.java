package com.dalmero.comment;

/**
 * Fixed values; unlike NetConfig and GameConfig, they are not read from the config file.
 */
public class Constants {

    /**
     * 微信 H5 支付页地址中的域名。
     */
    public static final String WX_PAY_HOST = "wx.tenpay.com";
}
