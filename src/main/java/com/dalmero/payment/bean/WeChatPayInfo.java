/*
 * Read-only Gson bean: it has getters and no setters, so its fields are filled only by
 * deserialization, and each field name must equal its JSON key unless annotated.
 */
package com.dalmero.payment.bean;

import com.dalmero.comment.bean.BaseResult;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of pay/wechat/info; "sdk_param" holds the fields of the WeChat PayReq.
 */
public class WeChatPayInfo extends BaseResult {
    /**
     * Stays null when the JSON has no "result" key, so callers reading nested values must check it
     * first.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String prepay_id;
        /**
         * Stays null when "sdk_param" is missing; its own prepayid is a separate key from the
         * outer prepay_id.
         */
        private SdkParamBean sdk_param;

        public String getPrepay_id() {
            return prepay_id;
        }

        public SdkParamBean getSdk_param() {
            return sdk_param;
        }

        public static class SdkParamBean {
            private String appid;
            private String partnerid;
            private String prepayid;
            /**
             * JSON key "package", which is a Java keyword.
             */
            @SerializedName("package")
            private String packageX;
            private String noncestr;
            /**
             * A primitive long, so it reads 0 rather than null when the key is absent.
             */
            private long timestamp;
            private String sign;

            public String getAppid() {
                return appid;
            }

            public String getPartnerid() {
                return partnerid;
            }

            public String getPrepayid() {
                return prepayid;
            }

            public String getPackageX() {
                return packageX;
            }

            public String getNoncestr() {
                return noncestr;
            }

            public long getTimestamp() {
                return timestamp;
            }

            public String getSign() {
                return sign;
            }
        }
    }
}
