package com.dalmero.game.user.bean;

import com.dalmero.comment.bean.BaseResult;

/**
 * Reply of user/register; "result" has the same keys as the login reply.
 */
public class RegisterResult extends BaseResult {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private long uid;
        private String name;
        private String token;
        private String email;
        private String mobile;
        private boolean email_verified;
        private boolean mobile_verified;
        private boolean can_unbind_mobile;

        public long getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getToken() {
            return token;
        }

        public String getEmail() {
            return email;
        }

        public String getMobile() {
            return mobile;
        }

        public boolean isEmail_verified() {
            return email_verified;
        }

        public boolean isMobile_verified() {
            return mobile_verified;
        }

        public boolean isCan_unbind_mobile() {
            return can_unbind_mobile;
        }
    }
}
