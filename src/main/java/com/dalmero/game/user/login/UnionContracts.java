package com.dalmero.game.user.login;

import com.dalmero.base.bean.ConfigResult;
import com.dalmero.base.bean.InitResult;
import com.dalmero.base.bean.PayInfo;
import com.dalmero.comment.mvp.CoreBasePresenter;
import com.dalmero.comment.mvp.CoreBaseView;
import com.dalmero.game.basicres.view.controller.ControlItem;

import java.util.List;

/**
 * MVP contract for the union login screen: account login, registration, SDK setup, payment info
 * and promotions.
 */
public interface UnionContracts {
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

        void showInitSDK(InitResult msg);

        void showInitSDKFail(String errorMsg);

        void showGetAuthCode(String authCode);

        void showGetAuthCodeFail(String errorMsg);

        void showGetPayInfoSuccess(String cpOrderNo, PayInfo payInfo);

        void showGetPayInfoFail(String errorMsg);

        void showInitConfigSuccess(ConfigResult configResult);

        void showInitConfigError(String errorMsg);

        void updateNotificationRedPoint();

        void showPhoneAlreadyRegister(String phoneNumber);

        void reload();

        void showPromotionNotify(String message);

    }

    interface Presenter extends CoreBasePresenter {

        void initNativeSdk(final String messagerJson);

        void loginVisitor();

        void checkUserDetail();

        void loginByWeChat(int loginMode, String code);

        void loginByQQ(String userInfo);

        void sendAuthToWeChat(String authCode);

        /**
         * The type argument selects which of the credential parameters the quick login uses.
         */
        void loginQuick(int type, String accountVisitor, String inputPsd, String phoneCode, String psdAuth, String psdUpdate);

        void register(final String accountRegister, final String inputPsdRegister, int registerType);

        /**
         * Same as the three-argument register, with an invite code added.
         */
        void register(final String accountRegister, final String inputPsdRegister, int registerType, String inviteCode);

        void initJsSDK(final String protocol, final String messagerJson);

        void getJsAuthCode(final int authType, final String loginMessagerJson);

        void getNativeAuthCode(final int authType, final String loginMessagerJson);

        void getPayInfo(final String cpOrderNo);

        void getQuickPayInfo(final String replaceOrderNo);

        void checkPhoneRegistered(final String phoneNumber);

        void reportError(String msg, String tag);

        /**
         * The LoginModel and CoreModel accessors are two separate sets and can disagree. Pick the
         * one that matches the model the caller relies on.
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

        void getAppConfig(int appId, final String isDebug);// 获取游戏配置

        List<ControlItem> getControlListData(final boolean isMyInfoPage); //游戏控制项数据

        void checkUser();

        long getCoreModelUserId();

        void reportRegister();

        void reportLogin();

        void reportAppCPA();

        void getUserVerifyInfo();

        void getPhoneVerifyMsg(String phoneNumber);

        void reportLogout();

        /**
         * The type argument selects which promotion notice to check; a result is delivered through
         * View.showPromotionNotify.
         */
        void checkPromotionNotification(int notificationType);

        String getUserPassword();

        boolean haveUsableCoupons();

        boolean isEnableCouponFeature();
    }
}
