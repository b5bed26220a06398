// Stand-in for the Alipay SDK PayTask (not served by any registry): a billing stand-in, called members only.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * pay answers unpaid (status 6001) unless a test asked for the next payment to succeed (9000).
 * Like the real call, it is meant to run off the main thread; here it returns at once.
 */
public class PayTask {
    private static volatile boolean nextPayPaid;
    private static volatile String lastOrderInfo;

    /**
     * The activity is ignored here. The real SDK uses it to open the Alipay app or its web
     * cashier.
     */
    public PayTask(Activity activity) {
    }

    /**
     * This shows no cashier and ignores showPayLoading. The real SDK waits for the user to finish
     * paying.
     */
    public String pay(String orderInfo, boolean showPayLoading) {
        lastOrderInfo = orderInfo;
        boolean paid = nextPayPaid;
        nextPayPaid = false;
        if (paid) {
            return "resultStatus={9000};memo={};result={{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}}";
        }
        return "resultStatus={6001};memo={payment not made (Alipay stand-in)};result={}";
    }

    /**
     * Test hook: the next pay answers resultStatus 9000.
     */
    public static void payNextOrder() {
        nextPayPaid = true;
    }

    /**
     * Test hook: the order string last passed to pay, or null.
     */
    public static String getLastOrderInfo() {
        return lastOrderInfo;
    }
}
