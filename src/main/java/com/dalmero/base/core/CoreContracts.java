/*
 * Declares the View and Presenter sides of an MVP pair. View extends CoreBaseView typed on this
 * Presenter, and Presenter extends CoreBasePresenter. Several View results come in pairs: one
 * method takes a result object or data string, and the other takes an error message. Examples are
 * showInitSDK with showInitSDKFail, showInitConfigSuccess with showInitConfigError, and
 * showGetPayInfoSuccess with showGetPayInfoFail. The Presenter also answers synchronous queries
 * about the user and coupons, and builds the menu items.
 */
package com.dalmero.base.core;

import com.dalmero.base.bean.ConfigResult;
import com.dalmero.base.bean.InitResult;
import com.dalmero.base.bean.PayInfo;
import com.dalmero.comment.mvp.CoreBasePresenter;
import com.dalmero.comment.mvp.CoreBaseView;
import com.dalmero.game.basicres.view.controller.ControlItem;

import java.util.List;

public interface CoreContracts {

    interface View extends CoreBaseView<CoreContracts.Presenter> {

        // 提示登录
        void showLogin();

        // 提示退出登录
        void showLogOut();

        //激活
        void showUserActive();

        // 重启整个游戏
        void reload();

        //初始化结果
        void showInitSDK(InitResult result);

        void showInitSDKFail(String message);

        //初始化配置
        void showInitConfigSuccess(ConfigResult result);

        void showInitConfigError(String message);

        //获取用户认证信息
        void showGetUserVerifyInfo();

        // 获取support code
        void showGetAuthCode(String data);

        void showGetAuthCodeFail(String message);

        // 获取支付信息
        void showGetPayInfoSuccess(String prepayId, PayInfo payInfo);

        void showGetPayInfoFail(String message);

        void updateNotificationRedPoint();

        void showPromotionNotify(String data);
    }

    interface Presenter extends CoreBasePresenter {

        //查询用户激活状态
        void checkUser();

        void logOut();

        //初始化
        void initJsSDK(String host, String config);

        /**
         * Native init takes only the config string, while initJsSDK also takes the host.
         */
        void initNativeSdk(String config);

        //初始化获取配置
        void getAppConfig(int appId, String channel);

        //获取包含认证的用户信息（user,phone ..）
        void checkUserDetail();

        //获取验证码
        void getNativeAuthCode(int appId, String token);

        //H5获取验证码
        void getJsAuthCode(int appId, String token);

        //支付
        void getPayInfo(String prepayId);

        //获取券
        boolean haveUsableCoupons();

        boolean isEnableCouponFeature();

        String getUserEmail();

        String getUserPhone();

        boolean isEmailVerified();

        boolean isPhoneVerified();

        /**
         * The user id is a long, while the app ids elsewhere in this contract are int.
         */
        long getUserId();

        int getAccountType();

        String getUserName();

        void reportLogout();

        void getUserVerifyInfo();

        /**
         * isLogin adds the account items to the menu.
         */
        List<ControlItem> getControlListData(boolean isLogin);

        /**
         * Takes the same int app id as getAppConfig and the auth code methods.
         */
        void checkPromotionNotification(int appId);
    }
}
