/*
 * Runs the password screens' network actions against VerifyModel: changing a password, checking a
 * phone code, resetting with the returned reset token, email recovery and requesting an SMS code.
 * Each action except getPhoneVerifyMsg first shows a loading dialog. Each action then checks
 * connectivity and, when offline, reports a fixed network-failure message to the view without
 * calling the model. Otherwise it calls the model with a listener whose callbacks touch the view
 * only while isActive() holds. The phone flow needs an order of calls: checkPhoneVerifyCode hands
 * a reset token to the view through showVerifyPhoneSuccess, and the view must pass that token back
 * into resetNewPassword.
 */
package com.dalmero.game.user.login;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalmero.game.basic.ContextHolder;
import com.dalmero.game.basic.net.listener.BaseRequestListener;
import com.dalmero.game.basic.net.listener.CoreRequestListener;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.basic.utils.NetworkUtil;
import com.dalmero.game.user.data.VerifyModel;

public class PasswordPresenter implements PasswordContract.Presenter {
    private final VerifyModel mModel;

    private final PasswordContract.View mView;

    public PasswordPresenter(@NonNull VerifyModel model, @NonNull PasswordContract.View view) {
        mModel = model;

        mView = view;
        // Both fields are assigned before this call, so a view that calls back into the presenter
        // at once already finds the model and view set.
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
    public void changePassword(String oldPsw, String newPsw) {
        // Every early return below pairs this with dismissLoadingDialog, so the dialog never stays
        // up when no request is sent.
        mView.showLoadingDialog();
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.dismissLoadingDialog();
            mView.showChangePasswordFail("网络连接失败，请检查网络后重试");
            return;
        }
        // The login token is read from the model on each call rather than held here. A null or
        // empty token sends the view to logout without a request.
        final String token = getToken();

        if (TextUtils.isEmpty(token)) {
            LogUtil.d("changePassword token isEmpty.");
            mView.dismissLoadingDialog();
            mView.showLogOut();
            return;
        }

        mModel.changePassPassword(token, oldPsw, newPsw, newPsw,
                new CoreRequestListener<String>() {

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        LogUtil.e("changePassPassword onFailed " + errorMsg);
                        // The request is asynchronous, so the view may be gone by now; if
                        // inactive, the outcome is only logged and no dialog or message is
                        // touched.
                        if (mView.isActive()) {
                            mView.dismissLoadingDialog();
                            // Error code 110 is routed to showLogOut instead of showing errorMsg;
                            // any other code shows the server message.
                            if (errorCode == 110) {
                                mView.showLogOut();
                            } else {
                                mView.showChangePasswordFail(errorMsg);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        LogUtil.d("changePassPassword onSuccess " + s);
                        if (mView.isActive()) {
                            mView.dismissLoadingDialog();
                            mView.showChangePasswordSuccess();
                        }
                    }
                });
    }

    @Override
    public void resetNewPassword(String newPsw, String resetToken) {
        mView.showLoadingDialog();

        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.dismissLoadingDialog();
            mView.showResetPasswordFail("网络连接失败，请检查网络后重试");
            return;
        }
        // Without the reset token from the phone-code step the reset cannot go ahead, so the flow
        // is reported as expired.
        if (TextUtils.isEmpty(resetToken)) {
            mView.dismissLoadingDialog();
            mView.showResetPasswordFail("重置密码操作过期，请重新开始");
            return;
        }

        // Only the reset token authorises this call, not the login token, and every failure code,
        // 110 included, ends in showResetPasswordFail.
        mModel.resetPassword(newPsw, newPsw, resetToken, new CoreRequestListener<String>() {

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                LogUtil.e("resetNewPassword onFailed " + errorMsg);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showResetPasswordFail(errorMsg);
                }
            }

            @Override
            public void onSuccess(String s) {
                LogUtil.d("resetNewPassword onSuccess " + s);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showResetPasswordSuccess();
                }
            }
        });
    }

    @Override
    public void checkPhoneVerifyCode(final String phoneNumber, String verifyCode) {
        mView.showLoadingDialog();
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.dismissLoadingDialog();
            mView.showVerifyPhoneFail("网络连接失败，请检查网络后重试");
            return;
        }

        // No login token is read here, so this step works for a user who is not logged in.
        mModel.checkPhoneVerifyCode(phoneNumber, verifyCode, new CoreRequestListener<String>() {
            @Override
            public void onFailed(int errorCode, String errorMsg) {
                LogUtil.e("checkPhoneVerifyCode onFailed " + errorMsg);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    if (errorCode == 110){
                        mView.showLogOut();
                    } else {
                        mView.showVerifyPhoneFail(errorMsg);
                    }
                }
            }

            @Override
            public void onSuccess(String resetToken) {
                LogUtil.d("checkPhoneVerifyCode onSuccess resetToken=" + resetToken);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showVerifyPhoneSuccess(resetToken);
                }
            }
        });
    }

    @Override
    public void findPasswordByEmail(String email) {
        mView.showLoadingDialog();
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.dismissLoadingDialog();
            mView.showSendVerifyEmailFail("网络连接失败，请检查网络后重试");
            return;
        }

        // This listener's onSuccess carries no payload, and the error code is not examined, so
        // every failure shows errorMsg.
        mModel.findPasswordByEmail(email, new BaseRequestListener() {

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                LogUtil.e("findPasswordByEmail onFailed " + errorMsg);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showSendVerifyEmailFail(errorMsg);
                }
            }

            @Override
            public void onSuccess() {
                LogUtil.d("findPasswordByEmail onSuccess");
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showSendVerifyEmailSuccess();
                }
            }
        });
    }

    @Override
    public void release() {

    }

    @Override
    public boolean isBindEmail() {
        // Answered from the model's cached account data with no request and no connectivity check.
        return mModel.getEmailVerified();
    }

    @Override
    public void getPhoneVerifyMsg(String phoneNumber) {
        // Unlike the other actions, no loading dialog is shown, so the offline branch has nothing
        // to dismiss.
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showGetVerifyCodeFail("网络连接失败，请检查网络后重试");
            return;
        }
        mModel.getPhoneVerifyCode(phoneNumber, new CoreRequestListener<String>() {

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                LogUtil.e("getPhoneVerifyMsg onFailed " + errorMsg);
                if (mView.isActive()) {
                    if (errorCode == 110){
                        mView.showLogOut();
                    } else {
                        mView.showGetVerifyCodeFail(errorMsg);
                    }
                }
            }

            @Override
            public void onSuccess(String s) {
                // Success is only logged; the view receives no callback, so any feedback that a
                // code was sent is left to the view.
                LogUtil.d("getPhoneVerifyMsg onSuccess = " + s);
            }
        });
    }
}
