/*
 * Defines the contract between a login screen and its presenter. The View side receives the
 * results of login, registration and phone checks. The Presenter side takes account, phone,
 * visitor, QQ and WeChat sign-in and registration requests, sends reports, and exposes the current
 * user's account details.
 */
package com.dalmero.game.user.login;

import com.dalmero.comment.mvp.CoreBasePresenter;
import com.dalmero.comment.mvp.CoreBaseView;

public interface LoginContracts {
    /**
     * Each method reports one outcome, and each failure method carries a message for display.
     */
    interface View extends CoreBaseView<LoginContracts.Presenter> {
        void showLoginSuccess();
        void showLoginFail(String msg);

        void showRegisterSuccess();
        void showRegisterFail(String msg);

        void showVerifyRegisterPhone(String phone);

        void showPhoneAlreadyRegister(String msg);
    }

    interface Presenter extends CoreBasePresenter {
        /**
         * Account registration by user name and password. The overload below adds the SMS
         * verification code for phone registration.
         */
        void login(final String userName, final String password, final int appId);

        void register(String userName, String password, int appId);

        /**
         * Registers a phone number, with the SMS verification code sent to it.
         */
        void register(String phoneNum, String password, int appId, String verifyCode);

        void getPhoneVerifyMsg(String phone);

        void sendAuthToWeChat(String weChatAppId);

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

        void loginByQQ(String qqAppId);

        void checkPhoneRegistered(String phone);

        /**
         * Takes the auth code that WeChat returns after sendAuthToWeChat.
         */
        void loginByWeChat(int appId, String code);
    }
}
