package com.dalmero.base.bean;

import com.dalmero.comment.bean.BaseResult;

/**
 * Reply of sdk/js/authCode and sdk/native/authCode. The whole object is serialized back with Gson
 * and handed to the game as the "login" result, which reads "success", "code" and "result.code";
 * so "result" is declared although no Java code reads it.
 */
public class AuthCodeResult extends BaseResult {
    private ResultBean result;

    /**
     * Fields have no getters and are filled only by Gson, so their names must match the JSON keys.
     */
    public static class ResultBean {
        /**
         * The auth code passed to LoginCallback.loginSuccess.
         */
        private String code;
    }
}
