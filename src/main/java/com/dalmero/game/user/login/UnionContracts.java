/*
 * Declares the two sides of a sign-in and game-SDK screen as interfaces with no behaviour. The
 * presenter side starts visitor, social and third-party SDK logins, name and phone registration,
 * SDK and config initialisation, auth-code and pay-info requests, and event reports, and exposes
 * account fields through two separate getter sets. The view side receives outcomes through its
 * show callbacks, where failures carry a message string to display. Call order and threading are
 * left to the implementations.
 */
package com.dalmero.game.user.login;

import com.dalmero.base.bean.ConfigResult;
import com.dalmero.base.bean.InitResult;
import com.dalmero.base.bean.PayInfo;
import com.dalmero.comment.mvp.CoreBasePresenter;
import com.dalmero.comment.mvp.CoreBaseView;
import com.dalmero.game.basicres.view.controller.ControlItem;

import java.util.List;

public interface UnionContracts {
    /**
     * CoreBaseView is the type that brings setPresenter and isActive, as CouponsDialogFragment
     * overrides both while its own View interface declares neither. So implementers of this View
     * must supply them as well.
     */
    interface View extends CoreBaseView<Presenter> {

        void showLogin();

        void showLoginSuccess();

        void showLoginFail(String errorMsg);

        void showLogOut();

        void showUserActive();

        void showGetUserVerifyInfo();

        void showVerifyRegisterPhone(String verifyPhoneNumber);

        void showRegisterSuccess();

        void showRegisterFail(String errorMsg);

        void showInitSDK(InitResult initResult);

        void showInitSDKFail(String errorMsg);

        void showGetAuthCode(String authCode);

        void showGetAuthCodeFail(String errorMsg);

        void showGetPayInfoSuccess(String prepayInfo, PayInfo payInfo);

        void showGetPayInfoFail(String errorMsg);

        void showInitConfigSuccess(ConfigResult configResult);

        void showInitConfigError(String errorMsg);

        void updateNotificationRedPoint();

        void showPhoneAlreadyRegister(String msg);

        void reload();

        void showPromotionNotify(String message);

    }

    /**
     * CoreBasePresenter is the type that brings start, getToken and release, as CouponsPresenter
     * overrides all three while its own Presenter interface declares only getCouponsList. So
     * implementations here must provide them too.
     */
    interface Presenter extends CoreBasePresenter {

        void initNativeSdk(final String config);

        void loginVisitor();

        void checkUserDetail();

        void loginByWeChat(int appId, String code);

        void loginByQQ(String qqAppId);

        void sendAuthToWeChat(String weChatAppId);

        /**
         * Logs in with the user name, token and uid that QuickSDK returned from its own login.
         */
        void loginQuick(int appId, String userName, String quickCode, String quickUid, String bundle, String did);

        /**
         * The overloads differ only by verifyCode, so a call with three arguments and one with
         * four reach different registration paths.
         */
        void register(final String userName, final String password, int appId);

        /**
         * Registers a phone number, with the SMS verification code sent to it.
         */
        void register(final String phoneNum, final String password, int appId, String verifyCode);

        void initJsSDK(final String host, final String config);

        void getJsAuthCode(final int appId, final String token);

        void getNativeAuthCode(final int appId, final String token);

        void getPayInfo(final String prepayInfo);

        void getQuickPayInfo(final String prepayInfo);

        void checkPhoneRegistered(final String phoneNumber);

        void reportError(String event, String msg);

        /**
         * The getLoginModel and getCoreModel getters are separate sets with matching fields, and
         * nothing here says which model is current. Callers must choose the set deliberately.
         */
        String getLoginModelUserName();

        String getLoginModelUserPhone();

        String getLoginModelUserEmail();

        int getLoginModelAccountType();

        long getLoginModelUserId();

        boolean isLoginModelPhoneVerified();

        boolean isLoginModelEmailVerified();

        String getCoreModelUserName();

        String getCoreModelUserPhone();

        String getCoreModelUserEmail();

        int getCoreModelAccountType();

        boolean isCoreModelPhoneVerified();

        boolean isCoreModelEmailVerified();

        void logOut();

        void getAppConfig(int appId, final String channelName);// 获取游戏配置

        List<ControlItem> getControlListData(final boolean isLogin); //游戏控制项数据

        void checkUser();

        long getCoreModelUserId();

        void reportRegister();

        void reportLogin();

        void reportAppCPA();

        void getUserVerifyInfo();

        void getPhoneVerifyMsg(String phoneNumber);

        void reportLogout();

        /**
         * A notice, if any, is delivered through View.showPromotionNotify.
         */
        void checkPromotionNotification(int appId);

        String getUserPassword();

        boolean haveUsableCoupons();

        boolean isEnableCouponFeature();
    }
}
