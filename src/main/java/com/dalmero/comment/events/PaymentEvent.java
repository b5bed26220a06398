/*
 * Mutable holder for a prepay id and the payment status JSON. Both stay null until set, and
 * nothing here parses the JSON.
 */
package com.dalmero.comment.events;

/**
 * 支付结果事件：payResult 为支付状态的 JSON。
 */
public class PaymentEvent {

    private String prepay_id;
    private String payResult;

    public String getPrepay_id() {
        return prepay_id;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }

    public String getPayResult() {
        return payResult;
    }

    public void setPayResult(String payResult) {
        this.payResult = payResult;
    }
}
