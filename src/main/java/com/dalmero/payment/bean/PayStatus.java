package com.dalmero.payment.bean;

import com.dalmero.comment.bean.BaseResult;

/**
 * Reply of pay/status and pay/cancel. It is serialized back with Gson as the game's "pay" result,
 * which reads "result.status" and "result.status_message", so the field names must stay.
 */
public class PayStatus extends BaseResult {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    /**
     * Lets a result be built locally, such as status "unknown" after a failed query, before it is
     * serialized for the game.
     */
    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        private String prepay_id;
        /**
         * "success", "fail" or "paying" from the server; "unknown" when built locally after a
         * failed query.
         */
        private String status;
        private String status_message;
        /**
         * No setters for the fees, so a locally built result reports 0.0 for both; a reply that
         * omits them does too.
         */
        private double fee_pay;
        private double fee_discount;

        public String getPrepay_id() {
            return prepay_id;
        }

        public void setPrepay_id(String prepay_id) {
            this.prepay_id = prepay_id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus_message() {
            return status_message;
        }

        public void setStatus_message(String status_message) {
            this.status_message = status_message;
        }

        public double getFee_pay() {
            return fee_pay;
        }

        public double getFee_discount() {
            return fee_discount;
        }
    }
}
