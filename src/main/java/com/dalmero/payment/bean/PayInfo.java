/*
 * Holds the parsed reply to a pay-info request: BaseResult carries whatever that base class holds,
 * and PayInfo adds a single nested result with the order's fees, status and payment choices.
 * ResultBean keeps the order amounts and lists the payment method keys, and its nested
 * MethodNamesBean maps each key to a display label.
 */
package com.dalmero.payment.bean;

import com.dalmero.comment.bean.BaseResult;

import java.util.List;

/**
 * The field names use the snake_case keys of the sample below and are kept that way on purpose, so
 * the JSON maps onto them field by field; renaming a field would leave it unfilled.
 */
public class PayInfo extends BaseResult {


    /**
     * prepay_id : 45
     * title : Untitled
     * status : ready
     * fee_total : 10.0
     * fee_discount : 0.0
     * fee_pay : 10.0
     * method_names : {"iap":"苹果支付","wechat":"微信","aclipay":"支付宝"}
     * methods : ["iap","wechat","aclipay"]
     */

    private ResultBean result;

    /**
     * Returns the nested order data, or null if the reply had no result object.
     */
    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * One order's pay data. The sample shows fee_pay equal to fee_total minus fee_discount (10.0 -
     * 0.0 = 10.0), but nothing here computes or checks that, so fee_pay is read as sent. fee_type
     * and select_url are absent from the sample and may be null.
     */
    public static class ResultBean {
        private String prepay_id;
        private String title;
        private String status;
        private String fee_type;
        private double fee_total;
        private double fee_discount;
        private double fee_pay;
        private MethodNamesBean method_names;
        private String select_url;
        /**
         * Keys of the offered payment methods, in server order; each key is meant to be looked up
         * in method_names.
         */
        private List<String> methods;

        public String getPrepay_id() {
            return prepay_id;
        }

        public void setPrepay_id(String prepay_id) {
            this.prepay_id = prepay_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getFee_type() {
            return fee_type;
        }

        public void setFee_type(String fee_type) {
            this.fee_type = fee_type;
        }

        public double getFee_total() {
            return fee_total;
        }

        public void setFee_total(double fee_total) {
            this.fee_total = fee_total;
        }

        public double getFee_discount() {
            return fee_discount;
        }

        public void setFee_discount(double fee_discount) {
            this.fee_discount = fee_discount;
        }

        public double getFee_pay() {
            return fee_pay;
        }

        public void setFee_pay(double fee_pay) {
            this.fee_pay = fee_pay;
        }

        public MethodNamesBean getMethod_names() {
            return method_names;
        }

        public void setMethod_names(MethodNamesBean method_names) {
            this.method_names = method_names;
        }

        public String getSelect_url() {
            return select_url;
        }

        public void setSelect_url(String select_url) {
            this.select_url = select_url;
        }

        /**
         * Returns the list this bean holds, not a copy, so changes made by a caller show up here.
         */
        public List<String> getMethods() {
            return methods;
        }

        public void setMethods(List<String> methods) {
            this.methods = methods;
        }

        /**
         * Has exactly three fixed label fields, one per known key. A key in methods that is not
         * one of these three has no field here, so its label is lost.
         */
        public static class MethodNamesBean {
            /**
             * iap : 苹果支付
             * wechat : 微信
             * aclipay : 支付宝
             */

            private String iap;
            private String wechat;
            private String aclipay;

            public String getIap() {
                return iap;
            }

            public void setIap(String iap) {
                this.iap = iap;
            }

            public String getWechat() {
                return wechat;
            }

            public void setWechat(String wechat) {
                this.wechat = wechat;
            }

            public String getAclipay() {
                return aclipay;
            }

            public void setAclipay(String aclipay) {
                this.aclipay = aclipay;
            }
        }
    }
}
