/*
 * Runs one Alipay payment. The Builder captures the activity and the signed order string, and
 * create() makes a SafeHandler on the calling thread. send runs PayTask on a new thread and posts
 * the result string back through that handler. There PayResult's status chooses success,
 * confirming or failure on the single static listener. create() must run on a thread with a
 * Looper, because SafeHandler uses Handler's no-argument constructor, which throws otherwise.
 */
package com.dalmero.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.dalmero.payment.aclipay.PayResult;

import java.lang.ref.WeakReference;

public class AcliPayReq {
    /**
     * The message code for the one message type SafeHandler acts on; any other code is ignored.
     */
    private static final int SDK_PAY_FLAG = 1;
    private Activity mActivity;
    private String signedAcliPayOrderInfo;

    /**
     * Static, so setting a listener on any request replaces the one used by every other request.
     * Held strongly: nothing else keeps it while Alipay is open.
     */
    private static OnAcliPayListener mOnAcliPayListener;
    /**
     * Built by the Builder with the activity, on the thread that creates the request.
     */
    private Handler mHandler;

    private AcliPayReq() {
    }

    public AcliPayReq setOnAcliPayListener(OnAcliPayListener onAcliPayListener) {
        mOnAcliPayListener = onAcliPayListener;
        return this;
    }

    /**
     * Alipay's PayTask blocks, so it runs off the main thread; its result string goes to the
     * handler as SDK_PAY_FLAG.
     */
    public void send() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask gets the activity this request holds strongly. The second argument is
                // the SDK's show-loading flag.
                String result = new PayTask(mActivity).pay(signedAcliPayOrderInfo, true);
                // obtainMessage places the raw result string in msg.obj, which handleMessage casts
                // back to String.
                mHandler.sendMessage(mHandler.obtainMessage(SDK_PAY_FLAG, result));
            }
        }).start();
    }

    public interface OnAcliPayListener {
        void onPayFailure(String resultInfo);

        void onPaySuccess(String resultInfo);

        void onPayConfirming(String resultInfo);
    }


    public static class Builder {
        private Activity activity;
        private String signedAcliPayOrderInfo;

        public Builder with(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setSignedAcliPayOrderInfo(String signedAcliPayOrderInfo) {
            this.signedAcliPayOrderInfo = signedAcliPayOrderInfo;
            return this;
        }

        /**
         * Each request gets its own SafeHandler, bound to the looper of the thread calling
         * create().
         */
        public AcliPayReq create() {
            AcliPayReq acliPayReq = new AcliPayReq();
            acliPayReq.mActivity = activity;
            acliPayReq.signedAcliPayOrderInfo = signedAcliPayOrderInfo;
            acliPayReq.mHandler = new SafeHandler(activity);
            return acliPayReq;
        }
    }

    /**
     * Holds the activity only weakly, and reaches the listener through the outer static field
     * rather than through a request.
     */
    private static class SafeHandler extends Handler {
        private final WeakReference<Activity> weakReferenceActivity;

        public SafeHandler(Activity activity) {
            weakReferenceActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = weakReferenceActivity.get();
            // Once the activity has been collected, the result is dropped and no listener is told.
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult, built from msg.obj, supplies the status and the info text. Only
                    // the status is compared; resultInfo is passed on unchanged.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    OnAcliPayListener onAcliPayListener = mOnAcliPayListener;
                    // TextUtils.equals accepts a null status, which lands in onPayFailure like any
                    // value other than the two checked. A missing listener is only logged.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (onAcliPayListener != null)
                            onAcliPayListener.onPaySuccess(resultInfo);
                        else Log.e("H5Game", "AliPayReq handleMessage onAliPayListener is null.");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 判断resultStatus 为"8000"则代表支付结果处于确认中
                        if (onAcliPayListener != null)
                            onAcliPayListener.onPayConfirming(resultInfo);
                        else Log.e("H5Game", "AliPayReq handleMessage onAliPayListener is null.");
                    } else {
                        // 其他值就可以判断为支付失败
                        if (onAcliPayListener != null)
                            onAcliPayListener.onPayFailure(resultInfo);
                        else Log.e("H5Game", "AliPayReq handleMessage onAliPayListener is null.");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
