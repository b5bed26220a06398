package com.dalmero.game.basic.net.listener;

/**
 * 所有网络请求的回调接口
 */
public interface BaseRequestListener
{

    /**
     * 接口请求成功
     */
    void onSuccess();

    /**
     * 接口请求失败，具体描述可能返回null
     *
     * @param code 服务器返回的业务错误码
     */
    void onFailed(int code, String msg);

}
