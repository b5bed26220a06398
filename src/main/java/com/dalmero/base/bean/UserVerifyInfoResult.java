/*
 * Wraps the account's email and mobile. getResult returns null when the reply has no result
 * object, and each field is null when its key is absent.
 */
package com.dalmero.base.bean;

import com.dalmero.comment.bean.BaseResult;

/**
 * Reply of user/getEmailAndMobile.
 */
public class UserVerifyInfoResult extends BaseResult {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String email;
        private String mobile;

        public String getEmail() {
            return email;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
