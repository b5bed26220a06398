/*
 * Holds a config response: BaseResult plus a nested ResultBean with the Android download URL, the
 * latest version text, the update mode and a coupon flag. The accessors keep the underscored field
 * names, such as getUrl_android and isIs_send_coupon.
 */
package com.dalmero.base.bean;

import com.dalmero.comment.bean.BaseResult;

public class ConfigResult extends BaseResult {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        /**
         * last_version : 版本更新： 1.更新内容 1 2.更新内容 2
         * update_android : forced
         * is_send_coupon : true
         */

        private String url_android;
        /**
         * Each string field stays null until its setter is called.
         */
        private String last_version;
        private String update_android;
        /**
         * A primitive, so it reads false when never set, and an unset flag cannot be told apart
         * from false.
         */
        private boolean is_send_coupon;

        public String getUrl_android() {
            return url_android;
        }

        public void setUrl_android(String url_android) {
            this.url_android = url_android;
        }

        public String getLast_version() {
            return last_version;
        }

        public void setLast_version(String last_version) {
            this.last_version = last_version;
        }

        public String getUpdate_android() {
            return update_android;
        }

        public void setUpdate_android(String update_android) {
            this.update_android = update_android;
        }

        public boolean isIs_send_coupon() {
            return is_send_coupon;
        }

        public void setIs_send_coupon(boolean is_send_coupon) {
            this.is_send_coupon = is_send_coupon;
        }
    }
}
