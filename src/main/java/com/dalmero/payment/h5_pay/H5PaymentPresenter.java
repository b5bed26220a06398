/*
 * Checks preconditions, then forwards payment-status queries and order cancellations to
 * PaymentModel and reports each outcome back to the bound view. The constructor registers the
 * presenter with the view through setPresenter, so the view holds it from construction on. Both
 * network methods run the same steps in order: a connectivity check, then a non-empty token check
 * that sends the view to its logout path, then an asynchronous model call. The model callbacks
 * touch the view only while isActive reports true. No state is kept beyond the view and model
 * references.
 */
package com.dalmero.payment.h5_pay;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalmero.game.basic.ContextHolder;
import com.dalmero.game.basic.net.listener.CoreRequestListener;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.basic.utils.NetworkUtil;
import com.dalmero.payment.bean.PayStatus;
import com.dalmero.payment.data.PaymentModel;

public class H5PaymentPresenter implements H5PaymentContracts.Presenter {

    /**
     * Receives every result. The callbacks check isActive before using it because model responses
     * arrive asynchronously, possibly after the view has gone.
     */
    private final H5PaymentContracts.View mView;

    private final PaymentModel mModel;

    public H5PaymentPresenter(@NonNull PaymentModel paymentModel,
                              @NonNull H5PaymentContracts.View view) {
        mView = view;
        mModel = paymentModel;
        // Registering here gives the view its presenter as soon as this object exists, with no
        // separate attach call.
        mView.setPresenter(this);
    }

    /**
     * Only shows the loading dialog, and only while the view is active; the queryPayStatus
     * callbacks are what dismiss it.
     */
    @Override public void start() {
        if (mView.isActive()) {
            mView.showLoadingDialog();
        }
    }

    @Override public String getToken() {
        return mModel.getToken();
    }

    @Override public void release() {

    }

    //查询支付结果
    @Override public void queryPayStatus(String prepayid) {
        // Connectivity is checked before the token, so an offline device gets a retry message
        // instead of being logged out.
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showQueryPayStatusFailed("网络连接失败，请检查网络后重试");
            return;
        }
        String token = getToken();
        // A null or empty token ends the call on the view's logout path, and no request is sent.
        if (TextUtils.isEmpty(token)) {
            mView.showLogOut();
            return;
        }
        // The dialog opens only after both checks pass, so the early returns never leave it open.
        // Each callback dismisses it when the view is still active.
        mView.showLoadingDialog();
        LogUtil.d("H5PaymentPresenter queryPayStatus");
        mModel.queryPayStatus(prepayid, new CoreRequestListener<PayStatus>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("H5PaymentPresenter queryPayStatus onFailed " + msg);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showQueryPayStatusFailed(msg);
                }
            }

            @Override
            public void onSuccess(PayStatus payStatus) {
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showPayStatus(payStatus);
                } else {
                    LogUtil.d("H5PaymentPresenter queryPayStatus onSuccess view is not active.");
                }
            }
        });
    }

    @Override public long getUserId() {
        return mModel.getUserId();
    }

    /**
     * Unlike queryPayStatus, no loading dialog is shown, and the prepay value is validated as well
     * as the network and token.
     */
    @Override public void cancelPayOrder(String prepay) {
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showCancelPayOrderFail("网络连接失败，请检查网络后重试");
            return;
        }
        String token = getToken();
        if (TextUtils.isEmpty(token)) {
            mView.showLogOut();
            return;
        }

        if (TextUtils.isEmpty(prepay)) {
            mView.showCancelPayOrderFail("cancelPayOrder onFailed prepay is empty.");
            return;
        }

        // Fixed client details sent with every cancellation: the platform string and the version
        // "2".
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
                    // A success callback with no body or no result is turned into a failure, so
                    // showCancelPayOrderDone only ever receives a status with a non-null result.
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
