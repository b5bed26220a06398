/*
 * Lazily created singleton that picks the payment channel by overload. An AcliPayReq goes to
 * AcliPayAPI and a WeChatPayReq to WeChatPayAPI, and each sends the request through its own
 * singleton.
 */
package com.dalmero.payment;

public class PayCenter {
    private static PayCenter mInstance;
    private static final Object mLock = new Object();

    public static PayCenter getInstance() {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new PayCenter();
                }
            }
        }

        return mInstance;
    }

    public void sendPayRequest(AcliPayReq acliPayReq) {
        AcliPayAPI.getInstance().sendPayReq(acliPayReq);
    }

    public void sendPayRequest(WeChatPayReq weChatPayReq) {
        WeChatPayAPI.getInstance().sendPayReq(weChatPayReq);
    }


}
