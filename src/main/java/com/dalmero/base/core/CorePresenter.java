/*
 * Presenter that connects a CoreModel to a CoreContracts.View for startup config, SDK
 * initialisation, login checks, auth codes, payment lookup, the floating control menu and coupon
 * notices. Most network actions follow one path: reject the -404 app id, check connectivity, get a
 * token, call the model with an anonymous listener, then route the result to a view method, where
 * error code 110 sends the user to login. Many callbacks check mView.isActive() because they run
 * after the request returns. Coupon state is shared through DataCacheHelper: a usable-coupon flag
 * and a per-user timestamp of the last promotion notice.
 */
package com.dalmero.base.core;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.dalmero.base.bean.ConfigResult;
import com.dalmero.base.bean.InitResult;
import com.dalmero.base.bean.PayInfo;
import com.dalmero.base.model.CoreModel;
import com.dalmero.comment.GameConfig;
import com.dalmero.comment.component.ComponentRouter;
import com.dalmero.game.R;
import com.dalmero.game.basic.ContextHolder;
import com.dalmero.game.basic.cache.DataCacheHelper;
import com.dalmero.game.basic.net.listener.BaseRequestListener;
import com.dalmero.game.basic.net.listener.CoreRequestListener;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.basic.utils.NetworkUtil;
import com.dalmero.game.basicres.view.controller.ControlItem;
import com.dalmero.game.componentservice.statistics.IStatisticsService;
import com.dalmero.game.user.bean.CouponBean;

import java.util.ArrayList;
import java.util.List;

public class CorePresenter implements CoreContracts.Presenter {

    private final CoreModel mModel;
    private final CoreContracts.View mView;

    /**
     * Public and mutable, so a value assigned after construction but before start is the one used
     * for the config request.
     */
    public int mAppId;
    public String mChannelName;

    /**
     * Registers this presenter with the view at construction, so the view can call back into it;
     * this has to happen before start or any other request.
     */
    public CorePresenter(int appId, String channelName, @NonNull CoreModel model, @NonNull CoreContracts.View view) {
        mAppId = appId;
        mChannelName = channelName;
        mModel = model;
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // Uses the stored fields rather than GameConfig, so startup config follows whatever app id
        // and channel this presenter was built with.
        getAppConfig(mAppId, mChannelName);
    }

    @Override
    public void getAppConfig(int appId, String channel) {

        // The -404 app id is rejected before the connectivity check, so a bad app id is reported
        // even when offline and no request is made.
        if (-404 == appId) {
            LogUtil.e("getAppConfig 未正确配置应用ID");
            mView.showInitConfigError("未正确配置应用ID，请退出应用后重试");
            return;
        }

        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showInitConfigError("网络连接失败，请检查网络后重试");
            return;
        }

        mModel.getAppConfig(appId, channel, new CoreRequestListener<ConfigResult>() {
            @Override
            public void onFailed(int errCode, String errMsg) {
                LogUtil.d("getAppConfig onFailed " + errMsg);
                // Code 110 goes to the login screen instead of the config error; every other code
                // shows the server message as given.
                if (errCode == 110) {
                    mView.showLogin();
                } else {
                    mView.showInitConfigError(errMsg);
                }
            }

            @Override
            public void onSuccess(ConfigResult configResult) {
                mView.showInitConfigSuccess(configResult);
            }
        });
    }

    @Override
    public void initJsSDK(String host, String config) {
        // Offline is reported through the SDK failure path, not the config error path, so the view
        // handles it like a failed init.
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showInitSDKFail("网络连接失败，请检查网络后重试");
            return;
        }
        mModel.initJsSDK(host, config, new CoreRequestListener<InitResult>() {
            @Override
            public void onFailed(int errCode, String errMsg) {
                LogUtil.e("initSDK onFailed " + errMsg);
                if (errCode == 110) {
                    mView.showLogin();
                } else {
                    mView.showInitSDKFail("SDk初始化验证失败：" + errMsg);
                    // The failure message is shown first and then, for code 4998 only, the view is
                    // asked to reload; code 110 never reaches this branch.
                    if (errCode == 4998) {
                        mView.reload();
                    }
                }
            }

            @Override
            public void onSuccess(InitResult initResult) {
                // A response without a result object counts as a failure, so showInitSDK is only
                // called with a non-null getResult().
                if (initResult != null && initResult.getResult() != null) {
                    mView.showInitSDK(initResult);
                } else {
                    mView.showInitSDKFail("SDk初始化验证失败：服务端数据异常");
                }
            }
        });
    }

    @Override
    public void initNativeSdk(String config) {
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showInitSDKFail("网络连接失败，请检查网络后重试");
            return;
        }
        mModel.initNativeSDK(config, new CoreRequestListener<InitResult>() {
            @Override
            public void onFailed(int errCode, String errMsg) {
                LogUtil.e("initSDK onFailed " + errMsg);
                if (errCode == 110) {
                    mView.showLogin();
                } else {
                    mView.showInitSDKFail("SDk初始化验证失败：" + errMsg);
                    if (errCode == 4998) {
                        mView.reload();
                    }
                }
            }

            @Override
            public void onSuccess(InitResult initResult) {
                if (initResult != null && initResult.getResult() != null) {
                    mView.showInitSDK(initResult);
                } else {
                    mView.showInitSDKFail("SDk初始化验证失败：服务端数据异常");
                }
            }
        });
    }

    @Override
    public void logOut() {
        LogUtil.d("CorePresenter logOut.");
        // Saves an empty token stamped with the current time instead of removing the entry; the
        // view is told about the logout right after, without waiting for anything.
        mModel.saveToken("", System.currentTimeMillis());
        mView.showLogOut();
    }

    @Override
    public void checkUser() {
        // Reads the app id from GameConfig rather than mAppId. Each early exit dismisses the
        // loading dialog before showing login, so a dialog the caller opened is not left on
        // screen.
        if (-404 == GameConfig.getAppId()) {
            LogUtil.e("checkUser 未正确配置应用ID");
            mView.dismissLoadingDialog();
            mView.showLogin();
            return;
        }

        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            LogUtil.d("checkUser 网络连接失败，请检查网络后重试");
            mView.dismissLoadingDialog();
            mView.showLogin();
            return;
        }

        String token = mModel.getToken();

        if (TextUtils.isEmpty(token)) {
            LogUtil.d("checkUser token is empty.");
            mView.dismissLoadingDialog();
            mView.showLogin();
            return;
        }

        // Sends 0 as the second argument; checkUserDetail sends 1 and otherwise routes results the
        // same way.
        mModel.checkUser(token, 0, new BaseRequestListener() {
            @Override
            public void onFailed(int errCode, String errMsg) {
                LogUtil.e("checkUserDetail onFailed " + errMsg);
                // Both outcomes end at login or the active-user screen, and both are skipped when
                // the view is no longer active.
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showLogin();
                }
            }

            @Override
            public void onSuccess() {
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showUserActive();
                }
            }
        });
    }

    @Override
    public void checkUserDetail() {
        if (-404 == GameConfig.getAppId()) {
            LogUtil.e("checkUserDetail 未正确配置应用ID");
            mView.dismissLoadingDialog();
            mView.showLogin();
            return;
        }

        // Unlike checkUser, being offline here shows the config error message instead of the login
        // screen.
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.dismissLoadingDialog();
            mView.showInitConfigError("网络连接失败，请检查网络后重试");
            return;
        }

        String token = mModel.getToken();

        if (TextUtils.isEmpty(token)) {
            LogUtil.d("checkUserDetail token isEmpty.");
            mView.dismissLoadingDialog();
            mView.showLogin();
            return;
        }

        // These callbacks update the view without checking isActive().
        mModel.checkUser(token, 1, new BaseRequestListener() {
            @Override
            public void onFailed(int errCode, String errMsg) {
                LogUtil.e("checkUserDetail onFailed " + errMsg);
                mView.dismissLoadingDialog();
                mView.showLogin();
            }

            @Override
            public void onSuccess() {
                mView.dismissLoadingDialog();
                mView.showUserActive();
            }
        });
    }

    @Override
    public void release() {

    }

    @Override
    public long getUserId() {
        // This getter and the ones below delegate to the model on every call with no caching, so
        // they always reflect the model's current values.
        return mModel.getUserId();
    }

    @Override
    public String getUserName() {
        return mModel.getUserName();
    }

    @Override
    public int getAccountType() {
        return mModel.getAccountType();
    }

    @Override
    public String getToken() {
        return mModel.getToken();
    }

    @Override
    public boolean isEmailVerified() {
        return mModel.getEmailVerified();
    }

    @Override
    public boolean isEnableCouponFeature() {
        return mModel.isEnableCouponFeature();
    }

    @Override
    public boolean isPhoneVerified() {
        return mModel.getPhoneVerified();
    }

    @Override
    public String getUserEmail() {
        return mModel.getUserEmail();
    }

    @Override
    public String getUserPhone() {
        return mModel.getUserPhoneNumber();
    }

    @Override
    public void getJsAuthCode(int gameId, String token) {
        // The game id and token both come from the caller; the token is not read from the model
        // here.
        if (-404 == gameId) {
            LogUtil.e("getJSAuthCode 未正确配置应用ID");
            mView.showGetAuthCodeFail("未正确配置应用ID，请退出应用后重试");
            return;
        }

        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showGetAuthCodeFail("网络连接失败，请检查网络后重试");
            return;
        }

        if (TextUtils.isEmpty(token)) {
            LogUtil.d("getJSAuthCode token isEmpty.");
            mView.showLogin();
            return;
        }

        LogUtil.d("CorePresenter getJSAuthCode");
        mModel.getJSAuthCode(gameId, token, new CoreRequestListener<String>() {
            @Override
            public void onFailed(int errCode, String errMsg) {
                LogUtil.e("getJSAuthCode onFailed " + errMsg);
                // Dismisses a loading dialog the caller may have shown; when the view is inactive
                // the failure is only logged.
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    if (errCode == 110) {
                        mView.showLogin();
                    } else {
                        mView.showGetAuthCodeFail("用户登录授权 Code 失败：" + errMsg);
                    }
                }
            }

            @Override
            public void onSuccess(String authCodeResult) {
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    // An empty or null code counts as a server data failure, so showGetAuthCode
                    // only ever receives a non-empty string.
                    if (TextUtils.isEmpty(authCodeResult)) {
                        mView.showGetAuthCodeFail("用户登录授权 Code 失败，服务端数据异常，请重试。");
                    } else {
                        mView.showGetAuthCode(authCodeResult);
                    }
                } else {
                    LogUtil.d("getJSAuthCode onSuccess view is not active.");
                }
            }
        });
    }

    @Override
    public void getNativeAuthCode(int appId, String token) {
        if (-404 == appId) {
            LogUtil.e("getJSAuthCode 未正确配置应用ID");
            mView.showGetAuthCodeFail("未正确配置应用ID，请退出应用后重试");
            return;
        }

        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showGetAuthCodeFail("网络连接失败，请检查网络后重试");
            return;
        }
        if (TextUtils.isEmpty(token)) {
            LogUtil.d("getNativeAuthCode token isEmpty.");
            mView.showLogin();
            return;
        }
        LogUtil.d("CorePresenter getNativeAuthCode");
        mModel.getNativeAuthCode(appId, token, new CoreRequestListener<String>() {
            @Override
            public void onFailed(int errCode, String errMsg) {
                LogUtil.e("getNativeAuthCode onFailed " + errMsg);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    if (errCode == 110) {
                        mView.showLogin();
                    } else {
                        mView.showGetAuthCodeFail("用户登录授权 Code 失败：" + errMsg);
                    }
                }
            }

            @Override
            public void onSuccess(String authCodeResult) {
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    if (TextUtils.isEmpty(authCodeResult)) {
                        mView.showGetAuthCodeFail("用户登录授权 Code 失败，服务端数据异常，请重试。");
                    } else {
                        mView.showGetAuthCode(authCodeResult);
                    }
                } else {
                    LogUtil.d("getNativeAuthCode onSuccess view is not active.");
                }
            }
        });
    }

    @Override
    public void getPayInfo(String prepayInfo) {
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showGetPayInfoFail("网络连接失败，请检查网络后重试");
            return;
        }
        // Reads the token through getToken(), which goes to the model; an empty token shows login
        // and sends nothing.
        String token = getToken();
        if (TextUtils.isEmpty(token)) {
            LogUtil.d("getPayInfo token isEmpty.");
            mView.showLogin();
        } else {
            // The loading dialog is opened only once a request is actually sent, and both
            // callbacks dismiss it when the view is still active.
            mView.showLoadingDialog();
            LogUtil.d("CorePresenter getPayInfo");
            mModel.getPayInfo(prepayInfo, token, new CoreRequestListener<PayInfo>() {
                @Override
                public void onFailed(int errCode, String errMsg) {
                    LogUtil.e("getPayInfo onFailed " + errMsg);
                    if (mView.isActive()) {
                        mView.dismissLoadingDialog();
                        if (errCode == 110) {
                            mView.showLogin();
                        } else {
                            mView.showGetPayInfoFail(errMsg);
                        }
                    }
                }

                @Override
                public void onSuccess(PayInfo payInfo) {
                    if (mView.isActive()) {
                        mView.dismissLoadingDialog();
                        if (payInfo == null) {
                            mView.showGetPayInfoFail("获取订单信息失败，服务端数据异常，请重试。");
                        } else {
                            // The original prepayInfo string is passed back with the fetched
                            // PayInfo, so the view has both without storing the request itself.
                            mView.showGetPayInfoSuccess(prepayInfo, payInfo);
                        }
                    } else {
                        LogUtil.d("getPayInfo onSuccess view is not active.");
                    }
                }
            });
        }
    }

    @Override
    public List<ControlItem> getControlListData(boolean isLogin) {
        // Builds a fresh list on every call, in display order, with each item carrying an action
        // tag the view acts on. Example: an H5 game, logged in, coupons disabled and phone
        // verified gives tags 1, 5, 6, 9, 2, 3.
        List<ControlItem> list = new ArrayList<>();

        if (GameConfig.IS_H5_GAME) {
            // 重载页面
            ControlItem infoReload = new ControlItem("重载游戏", R.mipmap.refresh, 1);
            list.add(infoReload);
        }

        // Created before the branch because both branches add it, at different positions: near the
        // end when logged in, and as the only account item when logged out.
        ControlItem infoHeadSet = new ControlItem("联系客服", R.mipmap.headset, 2);

        if (isLogin) {
            // 我的优惠券
            if (isEnableCouponFeature()) {
                ControlItem coupons = new ControlItem("优惠券", R.mipmap.promotion, 10);
                // The mark comes from the cached usable-coupon flag, so it reflects the last
                // checkPromotionNotification result, not a new request.
                coupons.setHasMark(haveUsableCoupons());
                list.add(coupons);
            }

            // 绑定手机/查看手机
            ControlItem infoPhone = new ControlItem("绑定手机", R.mipmap.phone, 4);
            // A verified phone changes both the label and the tag, from 4 to 5; email below does
            // the same, from 6 to 7.
            if (isPhoneVerified()) {
                infoPhone.setName("查看手机");
                infoPhone.setActionTag(5);
            }
            list.add(infoPhone);

            // 绑定邮箱/查看邮箱
            ControlItem infoEmail = new ControlItem("绑定邮箱", R.mipmap.email, 6);
            if (isEmailVerified()) {
                infoEmail.setName("查看邮箱");
                infoEmail.setActionTag(7);
            }
            list.add(infoEmail);

            // 修改密码
            ControlItem infoPWD = new ControlItem("修改密码", R.mipmap.password, 9);
            list.add(infoPWD);

            // 联系客服
            list.add(infoHeadSet);

            // 退出登录
            ControlItem infoLoginOut = new ControlItem("退出登录", R.mipmap.exit, 3);
            list.add(infoLoginOut);
        } else {
            // 联系客服
            list.add(infoHeadSet);
        }

        return list;
    }

    @Override
    public void getUserVerifyInfo() {
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showGetPayInfoFail("网络连接失败，请检查网络后重试");
            return;
        }

        String token = getToken();
        if (TextUtils.isEmpty(token)) {
            LogUtil.d("getUserVerifyInfo token isEmpty.");
            mView.showLogin();
            return;
        }
        // Only the success path updates the view; a failure with any code other than 110 is just
        // logged.
        mModel.getUserVerifyInfo(token, new BaseRequestListener() {
            @Override
            public void onSuccess() {
                LogUtil.d("getUserVerifyInfo onSuccess ");
                if (mView.isActive()) {
                    mView.showGetUserVerifyInfo();
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                LogUtil.e("getUserVerifyInfo onFailed " + errMsg);
                if (errCode == 110) {
                    mView.showLogin();
                }
            }
        });
    }

    @Override
    public void checkPromotionNotification(int appId) {

        // With the coupon feature off, the red point is refreshed and no request is made; the
        // cached flag is left as it was.
        if (!isEnableCouponFeature()) {
            if (mView.isActive()) {
                mView.updateNotificationRedPoint();
            }
            return;
        }

        String token = getToken();
        // An empty token shows login without changing the cached usable flag.
        if (TextUtils.isEmpty(token)) {
            LogUtil.d("checkPromotionNotification token isEmpty.");
            mView.showLogin();
            return;
        }

        mModel.checkPromotionNotification(appId, token, new CoreRequestListener<List<CouponBean>>() {
            @Override
            public void onFailed(int errCode, String errMsg) {
                LogUtil.e("checkPromotionNotification onFailed " + errMsg);
                // Any failure stores false, so the menu mark and red point drop after a failed
                // check.
                DataCacheHelper.getInstance().saveData("HAVE_USABLE_COUPONS", false);
                if (mView.isActive()) {
                    mView.updateNotificationRedPoint();
                    if (errCode == 110) {
                        mView.showLogin();
                    }
                }
            }

            @Override
            public void onSuccess(List<CouponBean> couponArrayList) {
                LogUtil.d("checkPromotionNotification onSuccess ");

                // The flag is written before updateNotificationRedPoint, so the view can read the
                // new value through haveUsableCoupons when it refreshes.
                saveCouponsState(couponArrayList);

                if (mView.isActive()) {
                    mView.updateNotificationRedPoint();
                }

                // An empty or missing list has already cleared the usable flag above and produces
                // no notice.
                if (couponArrayList == null || couponArrayList.isEmpty()) {
                    return;
                }

                // At most one promotion notice per user per calendar day; the check runs only
                // after the list has been found non-empty.
                if (!isAlreadyDisplayPromotionsToday()) {
                    String promotion = "";
                    // Order gives priority: type 1, then type 4, then type 2. Example: a list with
                    // types 2 and 4 shows the expiring-soon message.
                    if (hasNewCoupon(couponArrayList)) {
                        promotion = "您有一张充值优惠券可以使用，请点击左侧悬浮按钮查看";
                    } else if (hasCouponExpiringSoon(couponArrayList)) {
                        promotion = "您有一张充值优惠券即将过期，请注意查看";
                    } else if (hasCommonCoupon(couponArrayList)) {
                        promotion = "您有一张优惠券，请注意查看";
                    }
                    // The timestamp is saved only when a message was chosen. A list with none of
                    // types 1, 2 or 4 saves nothing, so a later check the same day can still show
                    // a notice.
                    if (!TextUtils.isEmpty(promotion)) {
                        // The time is saved before notifyPromotion, which skips an inactive view,
                        // so a notice suppressed that way still counts for the day.
                        saveUserLastDisplayPromotionNotifyTime();
                        notifyPromotion(promotion);
                    }
                }
            }
        });
    }

    @Override
    public boolean haveUsableCoupons() {
        // Defaults to false when no check has stored the flag yet.
        return DataCacheHelper.getInstance().getData("HAVE_USABLE_COUPONS",
                false, Boolean.class);
    }

    @Override
    public void reportLogout() {
        IStatisticsService statisticsService = getStatisticsService();
        // When no statistics component is registered, the logout report is skipped without error.
        if (statisticsService != null) {
            statisticsService.reportLogout(String.valueOf(getUserId()), getUserName(), getAccountType());
        }
    }

    /**
     * 保存优惠券状态
     */
    private void saveCouponsState(List<CouponBean> couponArrayList) {
        boolean haveUsableCoupons = false;
        if (couponArrayList != null && !couponArrayList.isEmpty()) {
            for (CouponBean couponBean : couponArrayList) {
                int type = couponBean.getType();
                // Types 1, 2 and 4 count as usable; a null or empty list, or one holding only
                // other types, stores false.
                if (1 == type || 2 == type || 4 == type) {
                    haveUsableCoupons = true;
                }
            }
        }

        DataCacheHelper.getInstance().saveData("HAVE_USABLE_COUPONS", haveUsableCoupons);
    }

    /**
     * 是否存在普通优惠券
     */
    private boolean hasCommonCoupon(List<CouponBean> couponArrayList) {
        // Returns on the first match; callers pass only non-null, non-empty lists because the
        // empty case returns earlier.
        for (CouponBean couponBean : couponArrayList) {
            if (2 == couponBean.getType()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否存在即将过期优惠券
     */
    private boolean hasCouponExpiringSoon(List<CouponBean> couponArrayList) {
        for (CouponBean couponBean : couponArrayList) {
            if (4 == couponBean.getType()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否存在新用户优惠券
     */
    private boolean hasNewCoupon(List<CouponBean> couponArrayList) {
        for (CouponBean couponBean : couponArrayList) {
            int type = couponBean.getType();
            if (1 == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * 提示用户优惠券内容
     */
    private void notifyPromotion(String promotion) {
        if (mView.isActive()) {
            mView.showPromotionNotify(promotion);
        }
    }

    /**
     * 保存用户最后一次显示优惠券通知时间
     */
    private void saveUserLastDisplayPromotionNotifyTime() {
        // The key carries the cached user id, for example 42 gives
        // LAST_DISPLAY_PROMOTION_NOTIFICATION_TIME_42; with no cached id, the -1 default makes all
        // such sessions share one key.
        Long userId = DataCacheHelper.getInstance().getData("KEY_USER_ID", -1L, Long.class);
        String userLastDisplayPromotionTimeKey = "LAST_DISPLAY_PROMOTION_NOTIFICATION_TIME_" + userId;
        DataCacheHelper.getInstance().saveData(userLastDisplayPromotionTimeKey, System.currentTimeMillis());
    }

    /**
     * 当日是否已经显示过优惠券通知
     *
     * @return 返回ture表示已经显示过优惠券通知了
     */
    private boolean isAlreadyDisplayPromotionsToday() {
        Long userId = DataCacheHelper.getInstance().getData("KEY_USER_ID", -1L, Long.class);
        String userLastDisplayPromotionTimeKey = "LAST_DISPLAY_PROMOTION_NOTIFICATION_TIME_" + userId;
        long lastDisplayPromotionTime = DataCacheHelper.getInstance().getData(userLastDisplayPromotionTimeKey, -1L, Long.class);
        // The -1 default means no notice has been recorded for this key, which counts as not yet
        // shown today.
        if (lastDisplayPromotionTime >= 0) {
            // DateUtils.isToday compares against the device's local calendar day, so a notice at
            // 23:50 no longer counts after midnight.
            boolean isToday = DateUtils.isToday(lastDisplayPromotionTime);
            // A stored time later than now, as after the device clock is moved back, also counts
            // as already shown, so the notice is not repeated.
            boolean isTimeBack = System.currentTimeMillis() < lastDisplayPromotionTime;
            return isToday || isTimeBack;
        }
        return false;
    }

    private IStatisticsService getStatisticsService() {
        IStatisticsService service = null;
        // The service is looked up by the interface's simple class name; anything that is null or
        // not an IStatisticsService gives null.
        Object component = ComponentRouter.getInstance().getService(IStatisticsService.class.getSimpleName());
        if (component != null && component instanceof IStatisticsService) {
            service = (IStatisticsService) component;
        } else {
            LogUtil.e("LoginPresenter getStatisticsService error, not found available IStatisticsService.");
        }

        return service;
    }
}
