/*
 * Keeps one process-wide instance, created lazily under a lock, that records the last WeChatPayReq
 * sent so it can be read back later through getCurrentWeChatPayReq.
 */
package com.dalmero.payment;

/**
 * Lazy singleton that sends a WeChatPayReq and keeps it until WeChat answers.
 */
public class WeChatPayAPI {

    private static WeChatPayAPI mInstance;
    private static final Object mLock = new Object();

    private WeChatPayReq mCurrentWeChatPayReq;

    public static WeChatPayAPI getInstance() {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new WeChatPayAPI();
                }
            }
        }

        return mInstance;
    }

    public void sendPayReq(WeChatPayReq weChatPayReq) {
        // Stored before send, so anything reading the current request during or after send finds
        // this one; each call replaces the previous request.
        mCurrentWeChatPayReq = weChatPayReq;
        weChatPayReq.send();
    }

    public WeChatPayReq getCurrentWeChatPayReq() {
        return mCurrentWeChatPayReq;
    }
}
