package com.dalmero.game.user.authentication;

import com.dalmero.comment.mvp.CoreBasePresenter;
import com.dalmero.comment.mvp.CoreBaseView;

/**
 * 邮箱绑定逻辑操作与效果
 */

public interface EmailContract {

    /**
     * Every show method is expected to run on the main thread, since implementations touch views.
     */
    interface View extends CoreBaseView<Presenter> {

        /**
         * 验证邮箱已发送
         */
        void showSendVerifyEmailSuccess();

        /**
         * 验证邮箱发送失败
         */
        void showSendVerifyEmailFail(String msg);

        /**
         * 注销 以及跳回登录页
         */
        void showLogOut();

        /**
         * 解绑邮箱成功
         */
        void showUnbindEmailSuccess();

        /**
         * 解绑失败
         */
        void showUnbindEmailError(String msg);

        /**
         * 更换邮箱失败
         * @param msg 错误信息
         */
        void showChangeEmailError(String msg);

        /**
         * 更换邮箱成功
         */
        void showChangeEmailSuccess();

    }

    /**
     * bindEmail only sends a verification email; isEmailVerified reflects locally stored state.
     */
    interface Presenter extends CoreBasePresenter {
        /**
         * 向服务器发送邮箱验证
         *
         * @param userEmail 待验证的邮箱地址
         */
        void bindEmail(String userEmail);

        /**
         * 邮箱是否已验证
         *
         * @return true 已验证 false 待验证
         */
        boolean isEmailVerified();

        /**
         * 获取用户绑定邮箱
         *
         * @return 邮箱
         */
        String getUserEmail();

        /**
         * 用户解绑邮箱
         */
        void unbindEmail();

        /**
         * 更换邮箱
         */
        void changeEmail();
    }

}
