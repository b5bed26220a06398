/*
 * Holds the fields of one WeChat Pay order and sends them as an OpenSDK PayReq. The Builder
 * collects the values, and create() builds the request with the activity and then copies the
 * fields in. send() registers the app id and dispatches the PayReq through the IWXAPI made at
 * construction. The outcome does not come back from send(): an int code is later passed to onResp,
 * and PaymentCenterServiceImpl does this for the request WeChatPayAPI marks current. onResp turns
 * the code into a success or failure call on the listener.
 */
package com.dalmero.payment;

import android.app.Activity;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatPayReq {
    private static final String TAG = WeChatPayReq.class.getSimpleName();
    private String appId;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String timeStamp;
    private String packageValue;
    private String sign;
    private Activity mActivity;
    IWXAPI mWXApi;
    private OnWeChatPayListener mOnWeChatPayListener;
    /**
     * Codes onResp may receive. It treats only 0 as success; PAY_CANCEL, PAY_ERROR and any other
     * code go to onPayFailure unchanged.
     */
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_CANCEL = -2;
    public static final int PAY_ERROR = -1;

    public WeChatPayReq(Activity activity) {
        mActivity = activity;
        initWX();
    }

    private void initWX() {
        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(mActivity, appId);
            mWXApi.registerApp(appId);
        }
    }

    public interface OnWeChatPayListener {
        void onPaySuccess();

        void onPayFailure(int code);
    }

    /**
     * The payment result is not returned here; it arrives later as a code through onResp.
     */
    public void send() {
        WXAPIFactory.createWXAPI(mActivity, appId);
        mWXApi.registerApp(appId);

        PayReq request = new PayReq();
        request.appId = appId; //微信开放平台审核通过的应用APPID
        request.partnerId = partnerId; //微信支付分配的商户号
        request.prepayId = prepayId; //预支付订单
        // packageValue is null only if setPackageValue(null) was called or the request was made
        // with the public constructor instead of the Builder. Either way it falls back to the
        // Builder's default.
        request.packageValue = packageValue != null ? packageValue : "Sign=WXPay";
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;
        mWXApi.sendReq(request);
    }

    public WeChatPayReq setOnWeChatPayListener(OnWeChatPayListener onWeChatPayListener) {
        mOnWeChatPayListener = onWeChatPayListener;
        return this;
    }

    public void onResp(int errCode){
        Log.d(TAG, "onPayFinish,errCode=" + errCode);
        // Without a listener the code is only logged. Example: 0 calls onPaySuccess, and -2
        // (PAY_CANCEL) calls onPayFailure(-2).
        if (mOnWeChatPayListener == null) return;
        if (errCode == 0) {
            mOnWeChatPayListener.onPaySuccess();
        } else {
            mOnWeChatPayListener.onPayFailure(errCode);
        }
    }

    /**
     * Nothing checks that the fields marked required were set; any that are left out reach the
     * PayReq as null.
     */
    public static class Builder {
        private Activity activity;
        private String appId;
        private String partnerId;
        private String prepayId;
        /**
         * A default for packageValue, so callers may skip setPackageValue.
         */
        private String packageValue = "Sign=WXPay";
        private String nonceStr;
        private String timeStamp;
        private String sign;

        public Builder with(Activity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * 必须参数
         *
         * @param appId 微信开放平台审核通过的应用APPID
         * @return builder
         */
        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * 必须参数
         *
         * @param partnerId 微信支付分配的商户号
         * @return builder
         */
        public Builder setPartnerId(String partnerId) {
            this.partnerId = partnerId;
            return this;
        }

        /**
         * 必须参数
         *
         * @param prepayId 预支付交易会话ID
         * @return builder
         */
        public Builder setPrepayId(String prepayId) {
            this.prepayId = prepayId;
            return this;
        }

        public Builder setPackageValue(String packageValue) {
            this.packageValue = packageValue;
            return this;
        }

        /**
         * 必须参数
         *
         * @param nonceStr 随机字符串
         * @return builder
         */
        public Builder setNonceStr(String nonceStr) {
            this.nonceStr = nonceStr;
            return this;
        }

        /**
         * 必须参数
         *
         * @param timeStamp 时间戳
         * @return builder
         */
        public Builder setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        /**
         * 必须参数
         *
         * @param sign sign
         * @return builder
         */
        public Builder setSign(String sign) {
            this.sign = sign;
            return this;
        }

        /**
         * Builds the request from the activity, then copies each Builder field in. The listener is
         * set afterwards on the returned request.
         */
        public WeChatPayReq create() {
            WeChatPayReq weChatPayReq = new WeChatPayReq(activity);
            weChatPayReq.appId = appId;
            weChatPayReq.partnerId = partnerId;
            weChatPayReq.prepayId = prepayId;
            weChatPayReq.packageValue = packageValue;
            weChatPayReq.nonceStr = nonceStr;
            weChatPayReq.timeStamp = timeStamp;
            weChatPayReq.sign = sign;
            return weChatPayReq;
        }
    }
}
