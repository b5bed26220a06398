package com.dalmero.game.user.bean;

import com.dalmero.comment.bean.BaseResult;

/**
 * Reply of user/checkCode; the reset token is later sent to user/resetPass.
 */
public class VerifyResult extends BaseResult {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * Null when the reply has no "reset_token".
         */
        private String reset_token;

        public String getReset_token() {
            return reset_token;
        }
    }
}
