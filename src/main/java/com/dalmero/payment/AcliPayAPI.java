/*
 * Lazily created singleton through which a built AcliPayReq is sent. sendPayReq only calls the
 * request's own send, which does the payment work on a new thread.
 */
package com.dalmero.payment;

public class AcliPayAPI {

    private static AcliPayAPI mInstance;
    private static final Object mLock = new Object();

    public static AcliPayAPI getInstance() {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new AcliPayAPI();
                }
            }
        }

        return mInstance;
    }

    public void sendPayReq(AcliPayReq acliPayReq) {
        acliPayReq.send();
    }


}
