package com.dalmero.payment.bean;

import com.dalmero.comment.bean.BaseResult;

/**
 * Reply of pay/alipay/info.
 */
public class AcliPayInfo extends BaseResult {
    /**
     * Null when the reply has no result object, so check it before reading sdk_param.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String prepay_id;
        /**
         * The signed order string handed to the Alipay SDK.
         */
        private String sdk_param;

        public String getPrepay_id() {
            return prepay_id;
        }

        public String getSdk_param() {
            return sdk_param;
        }
    }
}
