package com.dalmero.game.user.login;

import com.dalmero.comment.mvp.CoreBasePresenter;
import com.dalmero.comment.mvp.CoreBaseView;

/**
 * MVP contract between the login screen and its presenter.
 */
public interface LoginContracts {
    interface View extends CoreBaseView<LoginContracts.Presenter> {
        void showLoginSuccess();
        void showLoginFail(String msg);

        void showRegisterSuccess();
        void showRegisterFail(String msg);

        void showVerifyRegisterPhone(String phone);

        void showPhoneAlreadyRegister(String phone);
    }

    interface Presenter extends CoreBasePresenter {
        /**
         * The values of loginType are defined by the presenter implementation.
         */
        void login(final String username, final String password, final int loginType);

        void register(String userId, String password, int accountType);

        /**
         * This overload also carries a phone number, alongside the account-type overload without
         * one.
         */
        void register(String userId, String password, int accountType, String phone);

        void getPhoneVerifyMsg(String phone);

        void sendAuthToWeChat(String authCode);

        void reportRegister();
        void reportLogin();
        void reportAppCPA();

        void reportError(String methodInfo, String msg);

        int getAccountType();

        String getUserName();
        long getUserId();
        String getUserPassword();
        boolean isPhoneVerified();
        String getUserPhone();
        boolean isEmailVerified();
        String getUserEmail();

        void loginVisitor();

        void loginByQQ(String openId);

        void checkPhoneRegistered(String phone);

        /**
         * WeChat login takes a timestamp in seconds and a nonce, separate from the auth code sent
         * through sendAuthToWeChat.
         */
        void loginByWeChat(int timestampSec, String nonce);
    }
}
