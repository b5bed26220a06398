/*
 * Runs the email operations for an EmailContract.View: sending a verification email, unbinding and
 * changing the email, each through VerifyModel with the stored token. Each request checks
 * connectivity and the token before calling the model. A missing token or failure code 110 is
 * treated as a logout, and callbacks touch the view only while it is still active. The loading
 * dialog is shown before each request and dismissed on each exit path that still reaches an active
 * view. isEmailVerified, getUserEmail and getToken read straight from the model.
 */
package com.dalmero.game.user.authentication;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalmero.game.basic.ContextHolder;
import com.dalmero.game.basic.net.listener.BaseRequestListener;
import com.dalmero.game.basic.net.listener.CoreRequestListener;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.basic.utils.NetworkUtil;
import com.dalmero.game.user.data.VerifyModel;

/**
 * Email绑定框架
 */

public class EmailPresenter implements EmailContract.Presenter {
    /**
     * view
     */
    private final EmailContract.View mView;
    /**
     * model
     */
    private final VerifyModel mModel;

    public EmailPresenter(@NonNull VerifyModel verifyModel, @NonNull EmailContract.View emailContractsView) {
        mModel = verifyModel;
        mView = emailContractsView;
        // Registers itself with the view, so the view's presenter is set as soon as this object
        // exists.
        mView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void bindEmail(String userEmail) {
        // Unlike unbindEmail and changeEmail, connectivity is checked before the loading dialog
        // appears, so the offline path needs no dismiss.
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showSendVerifyEmailFail("网络连接失败，请检查网络后重试");
            return;
        }
        mView.showLoadingDialog();
        String token = getToken();
        // A null or empty token means no session: the loading dialog is closed and the view is
        // told to log out instead of sending a request.
        if (TextUtils.isEmpty(token)) {
            LogUtil.d("bindEmail token isEmpty.");
            mView.dismissLoadingDialog();
            mView.showLogOut();
            return;
        }
        mModel.bindEmail(token, userEmail, new BaseRequestListener() {
            @Override
            public void onFailed(int code, String msg) {
                // If the view is no longer active, the whole result is dropped, the loading dialog
                // dismissal included.
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    // Failure code 110 leads to a logout; any other code passes msg to the
                    // send-failure callback.
                    if (code == 110) {
                        mView.showLogOut();
                    } else {
                        mView.showSendVerifyEmailFail(msg);
                    }

                }
            }

            @Override
            public void onSuccess() {
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showSendVerifyEmailSuccess();
                }
            }
        });
    }

    @Override
    public void unbindEmail() {
        mView.showLoadingDialog();
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.dismissLoadingDialog();
            mView.showUnbindEmailError("网络连接失败，请检查网络后重试");
            return;
        }
        String token = getToken();
        if (TextUtils.isEmpty(token)) {
            LogUtil.d("unbindEmail token isEmpty.");
            mView.dismissLoadingDialog();
            mView.showLogOut();
            return;
        }
        // No local state is updated on success, so isEmailVerified and getUserEmail keep returning
        // what the model already holds.
        mModel.unbindUserEmail(token, new CoreRequestListener<String>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("unbindEmail onFailed " + msg);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    if (code == 110) {
                        mView.showLogOut();
                    } else {
                        mView.showUnbindEmailError(msg);
                    }
                }
            }

            @Override
            public void onSuccess(String msg) {
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showUnbindEmailSuccess();
                }
            }
        });
    }

    @Override
    public void changeEmail() {
        mView.showLoadingDialog();
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.dismissLoadingDialog();
            mView.showChangeEmailError("网络连接失败，请检查网络后重试");
            return;
        }
        String token = getToken();
        if (TextUtils.isEmpty(token)) {
            LogUtil.d("changeEmail token isEmpty.");
            mView.dismissLoadingDialog();
            mView.showLogOut();
            return;
        }
        // Same flow as unbindEmail, reporting through the change-email callbacks.
        mModel.resetUserEmail(token, new CoreRequestListener<String>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("changeEmail onFailed " + msg);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    if (code == 110) {
                        mView.showLogOut();
                    } else {
                        mView.showChangeEmailError(msg);
                    }
                }
            }

            @Override
            public void onSuccess(String msg) {
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showChangeEmailSuccess();
                }
            }
        });
    }

    @Override
    public String getToken() {
        return mModel.getToken();
    }

    @Override
    public void release() {

    }

    @Override
    public boolean isEmailVerified() {
        return mModel.getEmailVerified();
    }

    @Override
    public String getUserEmail() {
        return mModel.getUserEmail();
    }


}
