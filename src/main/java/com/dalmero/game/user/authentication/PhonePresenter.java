/*
 * Runs phone operations for a PhoneContract.View: binding a number with an SMS code, unbinding,
 * and requesting a code, all through VerifyModel. Bind and unbind show the loading dialog, check
 * connectivity and the stored token, then call the model. A missing token or failure code 110
 * leads to a logout. On success they write the new phone state to the model before notifying the
 * view, and view callbacks run only while the view is active.
 */
package com.dalmero.game.user.authentication;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalmero.game.basic.ContextHolder;
import com.dalmero.game.basic.net.listener.CoreRequestListener;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.basic.utils.NetworkUtil;
import com.dalmero.game.user.data.VerifyModel;

/**
 * 绑定手机Presenter
 */

public class PhonePresenter implements PhoneContract.Presenter {
    private final PhoneContract.View mView;
    private final VerifyModel mModel;

    public PhonePresenter(@NonNull VerifyModel verifyModel, @NonNull PhoneContract.View phoneContractView) {
        mModel = verifyModel;
        mView = phoneContractView;
        // The constructor hands itself to the view through setPresenter, so creating it is enough
        // to wire the pair.
        mView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public String getToken() {
        return mModel.getToken();
    }

    @Override
    public void release() {

    }

    @Override
    public void bindPhone(String phoneNumber, String verifyMsg) {
        mView.showLoadingDialog();
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.dismissLoadingDialog();
            mView.showBindPhoneError("网络连接失败，请检查网络后重试");
            return;
        }
        String token = getToken();
        // Checked after the network test, so an offline user sees the network error even without a
        // session.
        if (TextUtils.isEmpty(token)) {
            LogUtil.d("bindPhone token isEmpty.");
            mView.dismissLoadingDialog();
            mView.showLogOut();
            return;
        }
        mModel.bindMobile(token, phoneNumber, verifyMsg, new CoreRequestListener<String>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("bindPhone onFailed " + msg);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    if (code == 110) {
                        mView.showLogOut();
                    } else {
                        mView.showBindPhoneError(msg);
                    }
                }
            }

            @Override
            public void onSuccess(String msg) {
                // The model is updated before the isActive check, so the bind is recorded even if
                // the dialog is gone when the reply arrives.
                mModel.savePhoneVerified(true);
                mModel.saveUserPhoneNumber(phoneNumber);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showBindPhoneSuccess();
                }
            }
        });

    }

    @Override
    public void unbindPhone(String phoneVerifyMsg) {
        mView.showLoadingDialog();
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.dismissLoadingDialog();
            mView.showUnbindPhoneError("网络连接失败，请检查网络后重试");
            return;
        }
        String token = getToken();
        if (TextUtils.isEmpty(token)) {
            LogUtil.d("unbindPhone token isEmpty.");
            mView.dismissLoadingDialog();
            mView.showLogOut();
            return;
        }
        mModel.unbindUserPhone(token, phoneVerifyMsg, new CoreRequestListener<String>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("unbindUserPhone onFailed " + msg);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    if (code == 110) {
                        mView.showLogOut();
                    } else {
                        mView.showUnbindPhoneError(msg);
                    }
                }
            }

            @Override
            public void onSuccess(String msg) {
                // Unbinding clears the local record, verified false and an empty number, again
                // whether or not the view is still active.
                mModel.savePhoneVerified(false);
                mModel.saveUserPhoneNumber("");
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showUnbindPhoneSuccess();
                }
            }
        });

    }

    @Override
    public boolean isAlreadyBindPhone() {
        return mModel.getPhoneVerified();
    }

    @Override
    public String getPhoneNumber() {
        return mModel.getUserPhoneNumber();
    }

    @Override
    public void getPhoneVerifyMsg(String phoneNumber) {
        // No loading dialog or token is used here; in BindPhoneDialogFragment the countdown is
        // already running, and this offline failure reaches the view synchronously before the
        // method returns.
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showGetPhoneVerifyCodeFail("网络连接失败，请检查网络后重试");
            return;
        }
        mModel.getPhoneVerifyCode(phoneNumber, new CoreRequestListener<String>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("getPhoneVerifyMsg onFailed " + msg);
                if (mView.isActive()) {
                    // A 110 code still triggers logout even though this request carries no token.
                    if (code == 110) {
                        mView.showLogOut();
                    } else {
                        mView.showGetPhoneVerifyCodeFail(msg);
                    }
                }
            }

            @Override
            public void onSuccess(String msg) {
                LogUtil.d("getPhoneVerifyMsg onSuccess = " + msg);
            }
        });
    }

    @Override
    public boolean checkUserCanUnbindPhone() {
        return mModel.checkUserCanUnbindPhone();
    }
}
