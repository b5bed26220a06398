/*
 * Drives a native payment screen: the presenter takes user actions from its view, checks the
 * network and login token, calls the payment model, and routes each asynchronous result back to
 * the view. A payment runs in three steps, each started by the view. First it fetches order info
 * for the chosen channel, then hands that info to the channel's SDK through payByWeChat or
 * payByAclipay, and on SDK success it queries the status with the order's prepay id. Callbacks
 * check isActive before touching the view, so results that arrive after the screen is gone are
 * dropped or only logged.
 */
package com.dalmero.payment.native_pay;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalmero.game.basic.ContextHolder;
import com.dalmero.game.basic.net.listener.BaseRequestListener;
import com.dalmero.game.basic.net.listener.CoreRequestListener;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.basic.utils.NetworkUtil;
import com.dalmero.payment.bean.AcliPayInfo;
import com.dalmero.payment.bean.PayStatus;
import com.dalmero.payment.bean.WeChatPayInfo;
import com.dalmero.payment.data.PaymentModel;

/**
 * Holds no mutable state of its own; the view and model are fixed at construction and shared by
 * every callback.
 */
public class NativePaymentPresenter implements NativePaymentContracts.Presenter {

    @NonNull
    private final NativePaymentContracts.View mView;

    @NonNull
    private final PaymentModel mModel;

    public NativePaymentPresenter(@NonNull PaymentModel model, @NonNull NativePaymentContracts.View view) {
        mView = view;
        mModel = model;
        // Registers itself with the view here, so the view holds its presenter as soon as both
        // exist.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // The loading dialog is shown only for an active view, but getPayInfo runs either way and
        // dismisses it.
        if (mView.isActive()) {
            mView.showLoadingDialog();
        }
        getPayInfo();
    }

    @Override
    public String getToken() {
        return mModel.getToken();
    }

    @Override
    public void release() {

    }

    @Override
    public void getPayInfo() {
        // No request is made here; the view is told to show pay info, and the dialog raised by
        // start is closed right away.
        mView.showPayInfo();
        mView.dismissLoadingDialog();
    }

    @Override
    public void getWeChatPayInfo(String prepay, String sdk_type) {
        // Checks run in a fixed order: network first, then the token, where an empty one calls
        // showLogOut instead of the model. The loading dialog is only raised once both pass, so
        // neither early exit has a dialog to dismiss.
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showGetWeChatPayInfoFail("网络连接失败，请检查网络后重试");
            return;
        }
        final String token = getToken();
        if (TextUtils.isEmpty(token)) {
            mView.showLogOut();
            return;
        }
        mView.showLoadingDialog();
        LogUtil.d("getWeChatPayInfo");

        // The token is sent with prepay and sdk_type. The listener dismisses the dialog in both
        // outcomes, and a null body on success is treated as a failure with its own message.
        mModel.getWeChatPayInfo(prepay, token, sdk_type, new CoreRequestListener<WeChatPayInfo>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("getWeChatPayInfo onFailed " + msg);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showGetWeChatPayInfoFail(msg);
                }
            }

            @Override
            public void onSuccess(WeChatPayInfo payInfo) {
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    if (payInfo == null) {
                        mView.showGetWeChatPayInfoFail("获取微信支付订单信息失败，服务端数据异常，请重试。");
                    } else {
                        mView.showGetWeChatInfoSuccess(payInfo);
                    }
                } else {
                    LogUtil.d("getWeChatPayInfo onSuccess view is not active.");
                }
            }
        });
    }

    @Override
    public void getAcliPayInfo(String prepay, String sdk_type) {
        // Mirrors getWeChatPayInfo for the Acli channel, with the same check order and its own
        // fail and success callbacks on the view.
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showGetAcliPayInfoFail("网络连接失败，请检查网络后重试");
            return;
        }
        final String token = getToken();
        if (TextUtils.isEmpty(token)) {
            mView.showLogOut();
            return;
        }
        mView.showLoadingDialog();
        LogUtil.d("getAliPayInfo");

        mModel.getAcliPayInfo(prepay, token, sdk_type, new CoreRequestListener<AcliPayInfo>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("getAliPayInfo onFailed " + msg);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showGetAcliPayInfoFail(msg);
                }
            }

            @Override
            public void onSuccess(AcliPayInfo payInfo) {
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    if (payInfo == null) {
                        mView.showGetAcliPayInfoFail("获取支付宝订单信息失败，服务端数据异常，请重试。");
                    } else {
                        mView.showGetAcliPayInfoSuccess(payInfo);
                    }
                } else {
                    LogUtil.d("getAliPayInfo onSuccess view is not active.");
                }
            }
        });
    }

    @Override
    public void payByWeChat(WeChatPayInfo payInfo) {
        // The dialog goes up before validation, so the invalid-data branch must dismiss it itself.
        mView.showLoadingDialog();
        // Only the result and its sdk_param object are checked; fields inside sdk_param may still
        // be null and are passed on as read.
        if (payInfo == null || payInfo.getResult() == null || payInfo.getResult().getSdk_param() == null) {
            LogUtil.e("payByWeChat WeChatPayInfo is empty.");
            mView.dismissLoadingDialog();
            mView.payByWeChatNativeSDkFailed("微信支付数据异常，请重试");
            return;
        }

        // The prepay_id from the result, not the prepayid inside sdk_param, is kept for the status
        // query after the SDK call.
        final String prepay_id = payInfo.getResult().getPrepay_id();
        WeChatPayInfo.ResultBean.SdkParamBean weChatParamBean = payInfo.getResult().getSdk_param();
        String appid = weChatParamBean.getAppid();
        String partnerid = weChatParamBean.getPartnerid();
        String prepayid = weChatParamBean.getPrepayid();
        String packageValue = weChatParamBean.getPackageX();
        String noncestr = weChatParamBean.getNoncestr();
        // The timestamp is sent as a string, e.g. 1500000000 becomes "1500000000".
        String timestamp = String.valueOf(weChatParamBean.getTimestamp());
        String sign = weChatParamBean.getSign();

        // The view's activity is handed to the model so the SDK can be started from it.
        mModel.payWeiChatOrder(mView.getViewActivity(), appid, partnerid, prepayid, packageValue, noncestr, timestamp, sign, new BaseRequestListener() {
            @Override
            public void onFailed(int errorCode, String msg) {
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.payByWeChatNativeSDkFailed(msg);
                }
            }

            @Override
            public void onSuccess() {
                // On SDK success the dialog is left up; queryPayStatus shows it again and
                // dismisses it when the status request ends.
                queryPayStatus(prepay_id);
            }
        });
    }

    @Override
    public void payByAclipay(AcliPayInfo payInfo) {
        mView.showLoadingDialog();
        // Here sdk_param is a single string, so an empty string counts as missing just like null.
        if (payInfo == null || payInfo.getResult() == null || TextUtils.isEmpty(payInfo.getResult().getSdk_param())) {
            LogUtil.e("payByAlipay AliPayInfo is empty.");
            mView.dismissLoadingDialog();
            mView.payByAclipayNativeSDkFailed("支付宝订单数据异常，请重试");
            return;
        }

        final String prepay_id = payInfo.getResult().getPrepay_id();
        String signAcliPayOrderInfo = payInfo.getResult().getSdk_param();
        // The signed order string is passed whole to the model, together with the view's activity.
        mModel.payAclipayOrder(mView.getViewActivity(), signAcliPayOrderInfo, new BaseRequestListener() {
            @Override
            public void onFailed(int errorCode, String msg) {
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.payByAclipayNativeSDkFailed(msg);
                }
            }

            @Override
            public void onSuccess() {
                queryPayStatus(prepay_id);
            }
        });
    }

    @Override
    public void queryPayStatus(String prepayid) {
        // The payment app may answer after the user left the payment screen; its view then shows
        // nothing more.
        if (!mView.isActive()) {
            return;
        }
        // The dialog from payBy* may still be up, so each early exit takes it away.
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.dismissLoadingDialog();
            mView.showQueryPayStatusFailed("网络连接失败，请检查网络后重试");
            return;
        }
        final String token = getToken();
        if (TextUtils.isEmpty(token)) {
            mView.dismissLoadingDialog();
            mView.showLogOut();
            return;
        }
        // Showing it again covers calls to queryPayStatus that do not come through payBy*.
        mView.showLoadingDialog();
        LogUtil.d("queryPayStatus");
        // The token is checked above but is not passed to this model call; only the prepay id is
        // sent.
        mModel.queryPayStatus(prepayid, new CoreRequestListener<PayStatus>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("queryPayStatus onFailed " + msg);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showQueryPayStatusFailed(msg);
                }
            }

            @Override
            public void onSuccess(PayStatus payStatus) {
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    // PayStatus is handed to the view as is, even when null; the view decides what
                    // the status means.
                    mView.showPayStatus(payStatus);
                } else {
                    LogUtil.d("queryPayStatus onSuccess view is not active.");
                }
            }
        });
    }

    @Override
    public long getUserId() {
        return mModel.getUserId();
    }

    @Override
    public void cancelPayOrder(final String prepay) {
        // Same network and token checks as the info requests, plus a check for an empty prepay. No
        // loading dialog is shown, so none of the exits or callbacks dismisses one.
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showCancelPayOrderFail("网络连接失败，请检查网络后重试");
            return;
        }
        final String token = getToken();
        if (TextUtils.isEmpty(token)) {
            mView.showLogOut();
            return;
        }
        if (TextUtils.isEmpty(prepay)) {
            mView.showCancelPayOrderFail("cancelPayOrder onFailed prepay is empty.");
            return;
        }

        // The request always sends the fixed values "android" and "2" as os and ver.
        String os = "android";
        String ver = String.valueOf(2);
        LogUtil.d("cancelPayOrder");
        mModel.cancelPayOrder(prepay, token, os, ver, new CoreRequestListener<PayStatus>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("cancelPayOrder onFailed " + msg);
                if (mView.isActive()) {
                    mView.showCancelPayOrderFail(msg);
                } else {
                    LogUtil.d("cancelPayOrder onFailed view is not active.");
                }
            }

            @Override
            public void onSuccess(PayStatus payStatus) {
                if (mView.isActive()) {
                    // A reply without a result counts as a failure; only a full PayStatus reaches
                    // showCancelPayOrderDone.
                    if (payStatus == null || payStatus.getResult() == null) {
                        mView.showCancelPayOrderFail("取消支付结果失败，数据异常，请重试。");
                        return;
                    }
                    mView.showCancelPayOrderDone(payStatus);
                } else {
                    LogUtil.d("cancelPayOrder onSuccess view is not active.");
                }
            }
        });
    }
}
