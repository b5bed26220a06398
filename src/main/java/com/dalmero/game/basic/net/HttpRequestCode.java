/*
 * Integer constants that name kinds of request outcome, kept in an interface so callers can refer
 * to them directly.
 */
package com.dalmero.game.basic.net;

/**
 * 请求状态码常量类
 */
public interface HttpRequestCode
{

    int USER_SESSION_EXPIRED = 110; // 用户会话过期
    int REQUEST_DATA_ERROR = 401;     // 请求参数错误
    int NETWORK_ERROR = 444;         // 网络异常
    int RESPONSE_DATA_ERROR = 500; // 数据无法解析

}
