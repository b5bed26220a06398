/*
 * Holds a payment order response: BaseResult plus a nested ResultBean with the order's title,
 * status, prepay id, fee amounts, merchant id, selection URL and list of payment methods.
 * MethodNamesBean holds one string for each of the three keys aclipay, wechat and iap.
 * CoreContracts.View.showGetPayInfoSuccess receives this object together with a separate prepay
 * id.
 */
package com.dalmero.base.bean;

import com.dalmero.comment.bean.BaseResult;

import java.util.List;

public class PayInfo extends BaseResult {
    /**
     * Null until setResult is called, so readers must check it before they reach any ResultBean
     * field.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        private String title;
        private String status;
        /**
         * A String, the same type as the prepay id parameters of showGetPayInfoSuccess and
         * DialogFragmentNavigator.showPaymentDialog.
         */
        private String prepay_id;
        private String fee_type;
        /**
         * The amounts are doubles, so a decimal value such as 0.1 is stored as the nearest binary
         * value and not exactly. An unset amount reads 0.0.
         */
        private double fee_total;
        private double fee_discount;
        private double fee_pay;
        /**
         * Null until set, and its three strings are likewise null when they are absent.
         */
        private MethodNamesBean method_names;
        private String charactor;
        private String select_url;
        private String merchant_id;
        /**
         * Null when never set, and getMethods returns this same list, so changes made through the
         * returned list show up here.
         */
        private List<String> methods;

        public String getPrepay_id() {
            return prepay_id;
        }

        public void setPrepay_id(String prepay_id) {
            this.prepay_id = prepay_id;
        }

        public String getMerchant_id() {
            return merchant_id;
        }

        public void setMerchant_id(String merchant_id) {
            this.merchant_id = merchant_id;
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

        public String getCharactor() {
            return charactor;
        }

        public void setCharactor(String charactor) {
            this.charactor = charactor;
        }

        public String getSelect_url() {
            return select_url;
        }

        public void setSelect_url(String select_url) {
            this.select_url = select_url;
        }

        public List<String> getMethods() {
            return methods;
        }

        public void setMethods(List<String> methods) {
            this.methods = methods;
        }

        /**
         * Plain holder of one string per payment method key, each null until it is set.
         */
        public static class MethodNamesBean {
            private String aclipay;
            private String wechat;
            private String iap;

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
