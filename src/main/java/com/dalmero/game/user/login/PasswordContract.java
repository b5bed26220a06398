package com.dalmero.game.user.login;

import com.dalmero.comment.mvp.CoreBasePresenter;
import com.dalmero.comment.mvp.CoreBaseView;

/**
 * Contract between the password recovery and change screens and their presenter.
 */
public interface PasswordContract {

    interface Presenter extends CoreBasePresenter {

        boolean isBindEmail();

        void findPasswordByEmail(String addressTo);

        void getPhoneVerifyMsg(String phoneNumber);

        void checkPhoneVerifyCode(String phoneNumber, String verifyCode);

        /**
         * Changes the password using a verification code obtained earlier through
         * getPhoneVerifyMsg or email.
         */
        void changePassword(String newPassword, String verifyCode);

        /**
         * Replaces the password when the old password is known, with no verification code.
         */
        void resetNewPassword(String oldPassword, String newPassword);

    }

    interface View extends CoreBaseView<Presenter>  {

        void showSendVerifyEmailSuccess();

        void showSendVerifyEmailFail(String msg);

        void showVerifyPhoneSuccess(String phoneNum);

        void showVerifyPhoneFail(String msg);

        void showGetVerifyCodeFail(String msg);

        void showChangePasswordSuccess();

        void showChangePasswordFail(String msg);

        void showResetPasswordSuccess();

        void showResetPasswordFail(String msg);

        void showLogOut();

    }
}
