package com.dalmero.base.bean;

import com.dalmero.comment.bean.BaseResult;

/**
 * Reply of sdk/js/init and sdk/native/init. The "result" object is serialized back with Gson and
 * passed to the game as the "init" result, so only the fields declared here reach the game.
 */
public class InitResult extends BaseResult {
    /**
     * Null when the reply JSON has no "result" key.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * Primitive int, because the caller compares it with == to GameConfig.getAppId().
         */
        private int appid;
        /**
         * Names of the bridge APIs the game may call; tested with String.contains.
         */
        private String apis;

        /**
         * A primitive, so a missing "appid" reads as 0, not null.
         */
        public int getAppid() {
            return appid;
        }

        /**
         * Null when the key is missing, so a contains test on it needs a null check first.
         */
        public String getApis() {
            return apis;
        }
    }
}
