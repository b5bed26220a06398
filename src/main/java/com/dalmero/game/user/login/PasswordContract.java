/*
 * Declares the presenter and view pair for password screens. It covers email recovery, phone
 * verification by SMS code, changing a known password, resetting one with a token, and a log-out
 * display.
 */
package com.dalmero.game.user.login;

import com.dalmero.comment.mvp.CoreBasePresenter;
import com.dalmero.comment.mvp.CoreBaseView;

public interface PasswordContract {

    /**
     * Only isBindEmail returns a result. The other operations return nothing, so their outcomes
     * can only reach the screen another way, such as the View's show methods.
     */
    interface Presenter extends CoreBasePresenter {

        boolean isBindEmail();

        void findPasswordByEmail(String addressTo);

        void getPhoneVerifyMsg(String phoneNumber);

        void checkPhoneVerifyCode(String phoneNumber, String verifyCode);

        void changePassword(String oldPassword, String newPassword);

        /**
         * Sets a new password with the reset token that checkPhoneVerifyCode obtained.
         */
        void resetNewPassword(String newPassword, String resetToken);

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
