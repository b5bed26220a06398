/*
 * Immutable login event holding its type and a code string. RECEIVE_WECHAT_AUTH_CODE is the only
 * type, and code is stored unchecked.
 */
package com.dalmero.comment.events;

/**
 * 登录事件，如收到微信授权码。
 */
public class LoginEvent {

    public enum Type {
        RECEIVE_WECHAT_AUTH_CODE
    }

    private final Type type;
    private final String code;

    public LoginEvent(Type type, String code) {
        this.type = type;
        this.code = code;
    }

    public Type getType() {
        return type;
    }

    public String getCode() {
        return code;
    }
}
