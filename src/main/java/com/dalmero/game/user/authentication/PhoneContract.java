package com.dalmero.game.user.authentication;

import com.dalmero.comment.mvp.CoreBasePresenter;
import com.dalmero.comment.mvp.CoreBaseView;

/**
 * 电话相关操作逻辑与界面反馈
 */

public interface PhoneContract {

    /**
     * Implementations must accept a null or empty msg; the dialog shows a default text in that
     * case.
     */
    interface View extends CoreBaseView<Presenter> {
        /**
         * 绑定手机成功
         */
        void showBindPhoneSuccess();

        /**
         * 绑定手机失败
         *
         * @param msg 错误信息
         */
        void showBindPhoneError(String msg);

        /**
         * 解绑手机成功
         */
        void showUnbindPhoneSuccess();

        /**
         * 解绑手机失败
         *
         * @param msg 错误信息
         */
        void showUnbindPhoneError(String msg);

        /**
         * 注销 跳转登录界面
         */
        void showLogOut();

        /**
         * 获取手机验证码失败
         *
         * @param msg 错误信息
         */
        void showGetPhoneVerifyCodeFail(String msg);

    }

    /**
     * checkUserCanUnbindPhone and isAlreadyBindPhone read local model state without a network
     * call.
     */
    interface Presenter extends CoreBasePresenter {
        /**
         * 用户绑定手机号
         *
         * @param mobile     手机号
         * @param verifyCode 验证码
         */
        void bindPhone(String mobile, String verifyCode);

        /**
         * 用户解绑手机号
         *
         * @param verifyCode 验证码
         */
        void unbindPhone(String verifyCode);

        /**
         * 用户是否已绑定手机号
         *
         * @return true 已绑定 false 未绑定
         */
        boolean isAlreadyBindPhone();

        /**
         * 获取用户绑定手机号
         *
         * @return 手机号
         */
        String getPhoneNumber();

        /**
         * 获取验证码
         *
         * @param phoneNumber 手机号
         */
        void getPhoneVerifyMsg(String phoneNumber);

        /**
         * 检查用户能否解绑手机号
         *
         * @return true 可以解绑 false不可以解绑
         */
        boolean checkUserCanUnbindPhone();
    }
}
