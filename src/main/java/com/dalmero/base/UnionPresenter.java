/*
 * Connects a login and session view to two data models: CoreModel for app config, SDK checks, the
 * saved token, the profile, pay info and coupons, and LoginModel for sign-up and third-party
 * logins. Most request methods share one shape. They first reject an appId of -404 or a missing
 * network connection through a view error method, then read the saved token where one is needed.
 * Then they make an async model call whose listener maps failures and results back to the view,
 * often only while mView.isActive(). Coupon state and a per-user time of the last promotion
 * message are kept in DataCacheHelper; they drive the red-point mark and a once-a-day promotion
 * message. Statistics go through an IStatisticsService that is looked up again on each report and
 * skipped when none is registered.
 */
package com.dalmero.base;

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
import com.dalmero.game.basic.net.HttpRequestCode;
import com.dalmero.game.basic.net.listener.BaseRequestListener;
import com.dalmero.game.basic.net.listener.CoreRequestListener;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.basic.utils.MD5;
import com.dalmero.game.basic.utils.NetworkUtil;
import com.dalmero.game.basic.utils.StatUtil;
import com.dalmero.game.basicres.view.controller.ControlItem;
import com.dalmero.game.componentservice.statistics.IStatisticsService;
import com.dalmero.game.user.bean.CouponBean;
import com.dalmero.game.user.bean.RegisterBody;
import com.dalmero.game.user.data.LoginModel;
import com.dalmero.game.user.login.UnionContracts;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter side of UnionContracts. The view and the presenter each hold the other: the
 * constructor gives this instance to the view.
 */
public class UnionPresenter implements UnionContracts.Presenter {

    /**
     * Gets every result. Many async callbacks test isActive() before using it, because a response
     * can arrive after the view has gone away.
     */
    private final UnionContracts.View mView;
    /**
     * Read only by start(). It is public and not final, so a caller can change it, or
     * mChannelName, before start() runs.
     */
    public int mAppId;
    public String mChannelName;
    private final CoreModel mCoreModel;
    private final LoginModel mLoginModel;
    /**
     * Null until the first sendAuthToWeChat call creates it through initWX(); release() detaches
     * it.
     */
    private IWXAPI mWXApi;
    /**
     * Null until the first loginByQQ call, which creates it from GameConfig.QQ_APP_ID.
     */
    private Tencent mTencent;

    /**
     * All collaborators are passed in.
     */
    public UnionPresenter(int appId,
                          String channelName,
                          @NonNull CoreModel coreModel,
                          @NonNull LoginModel loginModel,
                          @NonNull UnionContracts.View unionView) {
        mAppId = appId;
        mChannelName = channelName;
        mCoreModel = coreModel;
        mView = unionView;
        mLoginModel = loginModel;
        // Runs last, after every field is set, so the view can call back into the presenter right
        // away and find a fully set-up object.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // Uses the app ID and channel given to the constructor, or values changed later through
        // the public fields.
        getAppConfig(mAppId, mChannelName);
    }

    @Override
    public void getAppConfig(int appId, String channelName) {
        // An app ID of -404 is rejected before the network check, so this config error is shown
        // even when offline.
        if (-404 == appId) {
            LogUtil.e("getAppConfig 未正确配置应用ID");
            mView.showInitConfigError("未正确配置应用ID，请退出应用后重试");
            return;
        }

        // The connectivity check is synchronous, so an offline device gets the error at once and
        // no request is made.
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showInitConfigError("网络连接失败，请检查网络后重试");
            return;
        }

        mCoreModel.getAppConfig(appId, channelName, new CoreRequestListener<ConfigResult>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.d("getAppConfig onFailed " + msg);
                // An expired session sends the user to the login screen instead of showing the
                // config error; every other failure code passes its server message through
                // unchanged.
                if (code == HttpRequestCode.USER_SESSION_EXPIRED) {
                    mView.showLogin();
                } else {
                    mView.showInitConfigError(msg);
                }
            }

            @Override
            public void onSuccess(ConfigResult response) {
                mView.showInitConfigSuccess(response);
            }
        });
    }

    /**
     * Checks the SDK against the given host and config string. Unlike getAppConfig, there is no
     * app-ID guard here; only connectivity is checked before the request.
     */
    @Override
    public void initJsSDK(String host, String config) {
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showInitSDKFail("网络连接失败，请检查网络后重试");
            return;
        }

        mCoreModel.initJsSDK(host, config, new CoreRequestListener<InitResult>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("initSDK onFailed " + msg);
                if (code == HttpRequestCode.USER_SESSION_EXPIRED) {
                    mView.showLogin();
                } else {
                    mView.showInitSDKFail("SDk初始化验证失败：" + msg);
                    // After the failure message has been shown, code 4998 also asks the view to
                    // reload. Other codes only show the message.
                    if (code == 4998) {
                        mView.reload();
                    }
                }
            }

            @Override
            public void onSuccess(InitResult initResult) {
                // A success counts only when both the InitResult and its getResult() are non-null.
                // Otherwise the view gets the same failure path with a server-data message, so
                // showInitSDK never sees an empty result.
                if (initResult != null && initResult.getResult() != null) {
                    mView.showInitSDK(initResult);
                } else {
                    mView.showInitSDKFail("SDk初始化验证失败：服务端数据异常");
                }
            }
        });
    }

    /**
     * Same flow as initJsSDK, but without a host and through CoreModel.initNativeSDK. Both share
     * the 4998 reload rule and the null checks, so change them together.
     */
    @Override
    public void initNativeSdk(String config) {
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showInitSDKFail("网络连接失败，请检查网络后重试");
            return;
        }

        mCoreModel.initNativeSDK(config, new CoreRequestListener<InitResult>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("initSDK onFailed " + msg);
                if (code == HttpRequestCode.USER_SESSION_EXPIRED) {
                    mView.showLogin();
                } else {
                    mView.showInitSDKFail("SDk初始化验证失败：" + msg);
                    if (code == 4998) {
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
        // Ends the session by saving an empty token with the current time. After this, the
        // TextUtils.isEmpty token checks in checkUser, getPayInfo and the other token methods send
        // the user to login. Statistics are not reported here; reportLogout is a separate call.
        LogUtil.d("CorePresenter logOut.");
        mCoreModel.saveToken("", System.currentTimeMillis());
        mView.showLogOut();
    }

    @Override
    public void checkUser() {
        // Silent session check. Every early exit and every response ends with the loading dialog
        // dismissed and then either showLogin or showUserActive. The app ID comes from
        // GameConfig.getAppId(), not from a parameter.
        if (-404 == GameConfig.getAppId()) {
            LogUtil.e("checkUser 未正确配置应用ID");
            mView.dismissLoadingDialog();
            mView.showLogin();
            return;
        }

        // When offline, the user is sent to login rather than shown an error. checkUserDetail
        // differs here.
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            LogUtil.d("checkUser 网络连接失败，请检查网络后重试");
            mView.dismissLoadingDialog();
            mView.showLogin();
            return;
        }

        String token = mCoreModel.getToken();
        if (TextUtils.isEmpty(token)) {
            LogUtil.d("checkUser token is empty.");
            mView.dismissLoadingDialog();
            mView.showLogin();
            return;
        }

        // The second argument 0 sets this call apart from checkUserDetail, which passes 1. These
        // callbacks leave the view alone once it is no longer active.
        mCoreModel.checkUser(token, 0, new BaseRequestListener() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("checkUserDetail onFailed " + msg);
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
        // Differs from checkUser in three ways: it passes 1 to CoreModel.checkUser, it shows
        // offline as a config error, and its callbacks update the view without testing isActive().
        if (-404 == GameConfig.getAppId()) {
            LogUtil.e("checkUserDetail 未正确配置应用ID");
            mView.dismissLoadingDialog();
            mView.showLogin();
            return;
        }

        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.dismissLoadingDialog();
            mView.showInitConfigError("网络连接失败，请检查网络后重试");
            return;
        }

        String token = mCoreModel.getToken();
        if (TextUtils.isEmpty(token)) {
            LogUtil.d("checkUserDetail token isEmpty.");
            mView.dismissLoadingDialog();
            mView.showLogin();
            return;
        }

        mCoreModel.checkUser(token, 1, new BaseRequestListener() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("checkUserDetail onFailed " + msg);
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
    public long getCoreModelUserId() {
        // This getter and the ones that follow read the profile straight from CoreModel and make
        // no request. reportLogout uses this group, while the register and login reports use the
        // getLoginModel* group.
        return mCoreModel.getUserId();
    }

    @Override
    public String getCoreModelUserName() {
        return mCoreModel.getUserName();
    }

    @Override
    public int getCoreModelAccountType() {
        return mCoreModel.getAccountType();
    }

    @Override
    public String getToken() {
        return mCoreModel.getToken();
    }

    @Override
    public boolean isCoreModelEmailVerified() {
        return mCoreModel.getEmailVerified();
    }

    @Override
    public boolean isEnableCouponFeature() {
        return mCoreModel.isEnableCouponFeature();
    }

    @Override
    public boolean isCoreModelPhoneVerified() {
        return mCoreModel.getPhoneVerified();
    }

    @Override
    public String getCoreModelUserEmail() {
        return mCoreModel.getUserEmail();
    }

    @Override
    public String getCoreModelUserPhone() {
        return mCoreModel.getUserPhoneNumber();
    }

    @Override
    public void getJsAuthCode(int app, String token) {
        // Asks for an auth code for the given app with a token passed in by the caller, not the
        // saved one. Guards run in this order: app ID, then network, then token. An empty token
        // goes to showLogin instead of a failure message.
        if (-404 == app) {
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
        // This method does not show the loading dialog itself, but both callbacks dismiss it, and
        // only while the view is active.
        mCoreModel.getJSAuthCode(app, token, new CoreRequestListener<String>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("getJSAuthCode onFailed " + msg);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    if (code == HttpRequestCode.USER_SESSION_EXPIRED) {
                        mView.showLogin();
                    } else {
                        mView.showGetAuthCodeFail("用户登录授权 Code 失败：" + msg);
                    }
                }
            }

            @Override
            public void onSuccess(String authCodeResult) {
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    // An empty code from a successful response is still shown as a failure, so
                    // showGetAuthCode only ever gets a non-empty string.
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
    public void getNativeAuthCode(int app, String token) {
        // Same guards and result handling as getJsAuthCode, but against
        // CoreModel.getNativeAuthCode.
        if (-404 == app) {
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
        mCoreModel.getNativeAuthCode(app, token, new CoreRequestListener<String>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("getNativeAuthCode onFailed " + msg);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    if (code == HttpRequestCode.USER_SESSION_EXPIRED) {
                        mView.showLogin();
                    } else {
                        mView.showGetAuthCodeFail("用户登录授权 Code 失败：" + msg);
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
    public void getPayInfo(final String prepayInfo) {
        // Turns a prepay string into a PayInfo, using the saved token rather than one passed in.
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showGetPayInfoFail("网络连接失败，请检查网络后重试");
            return;
        }

        String token = getToken();
        if (TextUtils.isEmpty(token)) {
            LogUtil.d("getPayInfo token isEmpty.");
            mView.showLogin();
            return;
        }

        // The dialog is shown only after both guards pass, so an early return never leaves a
        // dialog open. Each callback dismisses it only while the view is active.
        mView.showLoadingDialog();
        LogUtil.d("CorePresenter getPayInfo");
        mCoreModel.getPayInfo(prepayInfo, token, new CoreRequestListener<PayInfo>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("getPayInfo onFailed " + msg);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    if (code == HttpRequestCode.USER_SESSION_EXPIRED) {
                        mView.showLogin();
                    } else {
                        mView.showGetPayInfoFail(msg);
                    }
                }
            }

            @Override
            public void onSuccess(PayInfo payInfoResult) {
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    // prepayInfo is final so this callback can hand it back with the result. A
                    // null PayInfo is shown as a server-data failure.
                    if (payInfoResult == null) {
                        mView.showGetPayInfoFail("获取订单信息失败，服务端数据异常，请重试。");
                    } else {
                        mView.showGetPayInfoSuccess(prepayInfo, payInfoResult);
                    }
                } else {
                    LogUtil.d("getPayInfo onSuccess view is not active.");
                }
            }
        });
    }

    @Override
    public void getQuickPayInfo(final String prepayInfo) {
        // Same flow as getPayInfo but through CoreModel.getQuickPayInfo. Both report to the same
        // view methods, so the view cannot tell which of the two produced a result.
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showGetPayInfoFail("网络连接失败，请检查网络后重试");
            return;
        }

        String token = getToken();
        if (TextUtils.isEmpty(token)) {
            LogUtil.d("getQuickPayInfo token isEmpty.");
            mView.showLogin();
            return;
        }

        mView.showLoadingDialog();
        LogUtil.d("CorePresenter getQuickPayInfo");
        mCoreModel.getQuickPayInfo(prepayInfo, token, new CoreRequestListener<PayInfo>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("getQuickPayInfo onFailed " + msg);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    if (code == HttpRequestCode.USER_SESSION_EXPIRED) {
                        mView.showLogin();
                    } else {
                        mView.showGetPayInfoFail(msg);
                    }
                }
            }

            @Override
            public void onSuccess(PayInfo payInfoResult) {
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    if (payInfoResult == null) {
                        mView.showGetPayInfoFail("获取订单信息失败，服务端数据异常，请重试。");
                    } else {
                        mView.showGetPayInfoSuccess(prepayInfo, payInfoResult);
                    }
                } else {
                    LogUtil.d("getPayInfo onSuccess view is not active.");
                }
            }
        });
    }

    @Override
    public List<ControlItem> getControlListData(boolean isLogin) {
        // Builds a new menu list on each call. The third ControlItem argument is an action tag,
        // paired here with labels: 1 reload, 2 support, 3 log out, 4 or 5 phone, 6 or 7 email, 9
        // password, 10 coupons. For example, a logged-out player in a non-H5 game gets one item,
        // support. A logged-in player in an H5 game with coupons on gets seven items.
        List<ControlItem> controlItemList = new ArrayList<>();

        // Reload is added only for H5 games and is always the first item.
        if (GameConfig.IS_H5_GAME) {
            ControlItem infoReload = new ControlItem("重载游戏", R.mipmap.refresh, 1);
            controlItemList.add(infoReload);
        }

        // Created before the branch because both branches add it. When logged in it goes after the
        // account items and just before log out.
        ControlItem infoHeadSet = new ControlItem("联系客服", R.mipmap.headset, 2);
        if (isLogin) {
            // 优惠券
            if (isEnableCouponFeature()) {
                ControlItem coupons = new ControlItem("优惠券", R.mipmap.promotion, 10);
                // The mark reads the cached HAVE_USABLE_COUPONS flag, so it shows the last
                // checkPromotionNotification outcome and makes no fresh request.
                coupons.setHasMark(haveUsableCoupons());
                controlItemList.add(coupons);
            }
            // 绑定手机
            ControlItem infoPhone = new ControlItem("绑定手机", R.mipmap.phone, 4);
            // A verified phone keeps its icon, but the label changes to the view wording and the
            // tag moves from 4 to 5. The email item below does the same, from 6 to 7.
            if (isCoreModelPhoneVerified()) {
                infoPhone.setName("查看手机");
                infoPhone.setActionTag(5);
            }
            controlItemList.add(infoPhone);
            // 绑定邮箱
            ControlItem infoEmail = new ControlItem("绑定邮箱", R.mipmap.email, 6);
            if (isCoreModelEmailVerified()) {
                infoEmail.setName("查看邮箱");
                infoEmail.setActionTag(7);
            }
            controlItemList.add(infoEmail);
            // 修改密码
            ControlItem infoPWD = new ControlItem("修改密码", R.mipmap.password, 9);
            controlItemList.add(infoPWD);
            // 联系客服
            controlItemList.add(infoHeadSet);
            // 退出登录
            ControlItem infoLoginOut = new ControlItem("退出登录", R.mipmap.exit, 3);
            controlItemList.add(infoLoginOut);
        } else {
            controlItemList.add(infoHeadSet);
        }

        return controlItemList;
    }

    @Override
    public void getUserVerifyInfo() {
        // Success carries no data here; the view is only told to refresh through
        // showGetUserVerifyInfo, and only while it is active.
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

        mCoreModel.getUserVerifyInfo(token, new BaseRequestListener() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("getUserVerifyInfo onFailed " + msg);
                // Only an expired session reaches the view, and this branch does not test
                // isActive(). All other failures are only logged.
                if (code == HttpRequestCode.USER_SESSION_EXPIRED) {
                    mView.showLogin();
                }
            }

            @Override
            public void onSuccess() {
                LogUtil.d("getUserVerifyInfo onSuccess ");
                if (mView.isActive()) {
                    mView.showGetUserVerifyInfo();
                }
            }
        });
    }

    @Override
    public void checkPromotionNotification(int app) {
        // When the coupon feature is off, this only refreshes the red point from the cached flag
        // and returns without a request. That flag keeps whatever value was saved last.
        if (!isEnableCouponFeature()) {
            if (mView.isActive()) {
                mView.updateNotificationRedPoint();
            }
            return;
        }
        String token = getToken();
        // The token check comes after the feature check, so with coupons off a missing token never
        // sends the user to login.
        if (TextUtils.isEmpty(token)) {
            LogUtil.d("checkPromotionNotification token isEmpty.");
            mView.showLogin();
            return;
        }

        mCoreModel.checkPromotionNotification(app, token, new CoreRequestListener<List<CouponBean>>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("checkPromotionNotification onFailed " + msg);

                // Any failure clears the usable-coupon flag before the red point is refreshed, so
                // the mark goes away instead of showing an old state.
                DataCacheHelper.getInstance().saveData("HAVE_USABLE_COUPONS", false);
                if (mView.isActive()) {
                    mView.updateNotificationRedPoint();
                    if (code == HttpRequestCode.USER_SESSION_EXPIRED) {
                        mView.showLogin();
                    }
                }
            }

            @Override
            public void onSuccess(List<CouponBean> couponBeanList) {
                LogUtil.d("checkPromotionNotification onSuccess ");

                // The flag is saved before the red point update, so a view reading
                // haveUsableCoupons() during that update sees the new value.
                saveCouponsState(couponBeanList);
                if (mView.isActive()) {
                    mView.updateNotificationRedPoint();
                }
                // An empty list stops here after the flag is cleared: no message is shown and no
                // time is saved.
                if (couponBeanList.isEmpty()) {
                    return;
                }

                // The daily check comes before a message is chosen. The timestamp is written
                // further down, and only when a message is really picked.
                if (isAlreadyDisplayPromotionsToday()) {
                    return;
                }

                String notifyMessage = "";
                // Priority order: a type 1 coupon beats type 4, and type 4 beats type 2. For
                // example, a list with types 2 and 4 gives the expiring-soon message. A list with
                // only other types leaves notifyMessage empty, so nothing is shown and the day is
                // not used up.
                if (hasNewCoupon(couponBeanList)) {
                    // 新增可用优惠券提醒
                    notifyMessage = "您有一张充值优惠券可以使用，请点击左侧悬浮按钮查看";
                } else if (hasCouponExpiringSoon(couponBeanList)) {
                    // 优惠券即将过期提醒
                    notifyMessage = "您有一张充值优惠券即将过期，请注意查看";
                } else if (hasCommonCoupon(couponBeanList)) {
                    // 普通的优惠券提醒
                    notifyMessage = "您有一张优惠券，请注意查看";
                }

                if (!TextUtils.isEmpty(notifyMessage)) {
                    // The time is saved before notifyPromotion runs and whatever it does. If the
                    // view is inactive, the message is dropped but the day still counts as used.
                    saveUserLastDisplayPromotionNotifyTime();
                    notifyPromotion(notifyMessage);
                }
            }
        });
    }

    @Override
    public boolean haveUsableCoupons() {
        // Returns the flag written by saveCouponsState or by the failure path in
        // checkPromotionNotification. It is false when nothing has been cached.
        return DataCacheHelper.getInstance().getData("HAVE_USABLE_COUPONS", false, Boolean.class);
    }

    @Override
    public void reportLogout() {
        // Uses CoreModel's user ID, name and account type, while reportLogin and reportRegister
        // read LoginModel.
        IStatisticsService service = getStatisticsService();
        if (service != null) {
            service.reportLogout(String.valueOf(getCoreModelUserId()), getCoreModelUserName(), getCoreModelAccountType());
        }
    }

    /**
     * Types 1, 2 and 4 count as usable. For example, types [3, 4] store true, and types [3] or a
     * null or empty list store false. The flag is written on every call, so an old true is always
     * replaced.
     */
    private void saveCouponsState(List<CouponBean> couponBeanList) {
        boolean haveUsableCoupons = false;
        if (couponBeanList != null && !couponBeanList.isEmpty()) {
            for (CouponBean couponBean : couponBeanList) {
                int couponType = couponBean.getType();
                if (1 == couponType
                        || 2 == couponType
                        || 4 == couponType) {
                    haveUsableCoupons = true;
                }
            }
        }

        DataCacheHelper.getInstance().saveData("HAVE_USABLE_COUPONS", haveUsableCoupons);
    }

    /**
     * True at the first type 2 coupon; this is the lowest-priority message in
     * checkPromotionNotification.
     */
    private boolean hasCommonCoupon(List<CouponBean> couponBeanList) {
        for (CouponBean couponBean : couponBeanList) {
            int couponType = couponBean.getType();
            if (2 == couponType) {
                return true;
            }
        }
        return false;
    }

    /**
     * True at the first type 4 coupon; this picks the expiring-soon message when no type 1 coupon
     * is present.
     */
    private boolean hasCouponExpiringSoon(List<CouponBean> couponBeanList) {
        for (CouponBean couponBean : couponBeanList) {
            int couponType = couponBean.getType();
            if (4 == couponType) {
                return true;
            }
        }
        return false;
    }

    /**
     * True at the first type 1 coupon; this has the highest priority among the three messages.
     */
    private boolean hasNewCoupon(List<CouponBean> couponBeanList) {
        for (CouponBean couponBean : couponBeanList) {
            int couponType = couponBean.getType();
            if (1 == couponType) {
                return true;
            }
        }
        return false;
    }

    private void notifyPromotion(String messageContent) {
        // Drops the message without notice when the view is inactive. The caller has already saved
        // the time by then.
        if (mView.isActive()) {
            mView.showPromotionNotify(messageContent);
        }
    }

    private void saveUserLastDisplayPromotionNotifyTime() {
        // The key ends with the cached KEY_USER_ID, so each user has their own daily limit. For
        // example, user 42 maps to LAST_DISPLAY_PROMOTION_NOTIFICATION_TIME_42. With no cached ID
        // the suffix is -1, so all such sessions share one key.
        Long userId = DataCacheHelper.getInstance().getData("KEY_USER_ID", -1L, Long.class);

        String userLastDisplayPromotionTimeKey =
                "LAST_DISPLAY_PROMOTION_NOTIFICATION_TIME_" + userId;
        DataCacheHelper.getInstance().saveData(userLastDisplayPromotionTimeKey, System.currentTimeMillis());
    }

    private boolean isAlreadyDisplayPromotionsToday() {
        // Must build exactly the same key as saveUserLastDisplayPromotionNotifyTime, or the daily
        // limit stops matching what was saved.
        Long userId = DataCacheHelper.getInstance().getData("KEY_USER_ID", -1L, Long.class);
        String userLastDisplayPromotionTimeKey =
                "LAST_DISPLAY_PROMOTION_NOTIFICATION_TIME_" + userId;
        // A missing entry defaults to -1. That fails the >= 0 test below, so a user who has never
        // been notified counts as not yet shown today.
        long lastDisplayPromotionTime =
                DataCacheHelper.getInstance().getData(userLastDisplayPromotionTimeKey, -1L, Long.class);

        boolean alreadyDisplayToday = false;
        // DateUtils.isToday compares against the device's local calendar day. A saved time later
        // than now, for example after the clock was set back, also blocks messages until the
        // current time passes it.
        if (lastDisplayPromotionTime >= 0) {
            // 同一天或记录时间晚于当前时间，都视为今天已提醒
            alreadyDisplayToday = DateUtils.isToday(lastDisplayPromotionTime)
                    || System.currentTimeMillis() < lastDisplayPromotionTime;
        }

        return alreadyDisplayToday;
    }

    private IStatisticsService getStatisticsService() {
        IStatisticsService statisticsService = null;
        // Looked up again by IStatisticsService's simple class name on each call, with no caching.
        // It returns null after logging when nothing is registered or the object has another type.
        // Every report method in this class checks for that null.
        Object service = ComponentRouter.getInstance().getService(IStatisticsService.class.getSimpleName());
        if (service != null && service instanceof IStatisticsService) {
            statisticsService = (IStatisticsService) service;
        } else {
            LogUtil.e("LoginPresenter getStatisticsService error, not found available IStatisticsService.");
        }
        return statisticsService;
    }

    @Override
    public void register(String userName, String password, int appId) {
        // Account sign-up by user name. The body has is_mobile 0 and a device string of the form
        // AID:<android id>;IMEI:<imei>, the same format used by the phone and visitor sign-ups and
        // by loginByWeChat.
        if (-404 == appId) {
            LogUtil.e("register 未正确配置应用ID");
            mView.showRegisterFail("未正确配置应用ID，请退出应用后重试");
            return;
        }
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showRegisterFail("网络连接失败，请检查网络后重试");
            return;
        }
        // Shown only after both guards pass, and both callbacks dismiss it without testing
        // isActive().
        mView.showLoadingDialog();
        RegisterBody body = new RegisterBody();
        body.setUser(userName);
        body.setPass(password);
        body.setDid(
                "AID:" + StatUtil.getAndroidId(ContextHolder.getAppContext())
                        + ";IMEI:" + StatUtil.getImei(ContextHolder.getAppContext())
        );
        body.setIs_mobile(0);
        mLoginModel.registerUser(body, new BaseRequestListener() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("registerUser onFailed " + msg);
                mView.dismissLoadingDialog();
                mView.showRegisterFail("注册失败：" + msg);
            }

            @Override
            public void onSuccess() {
                mView.dismissLoadingDialog();
                mView.showRegisterSuccess();
                // Runs after the view update and reads LoginModel's user ID and name, so it
                // reports whatever the model holds once registerUser has succeeded.
                reportRegister();
                reportAppCPA();
            }
        });
    }

    @Override
    public void register(String phoneNum, String password, int appId, String verifyCode) {
        // Phone sign-up. It works like the user-name version, but the phone number is sent as the
        // user, is_mobile is 1, and the SMS verify code is attached.
        if (-404 == appId) {
            LogUtil.e("register 未正确配置应用ID");
            mView.showRegisterFail("未正确配置应用ID，请退出应用后重试");
            return;
        }
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showRegisterFail("网络连接失败，请检查网络后重试");
            return;
        }
        mView.showLoadingDialog();
        RegisterBody body = new RegisterBody();
        body.setUser(phoneNum);
        body.setPass(password);
        body.setDid(
                "AID:" + StatUtil.getAndroidId(ContextHolder.getAppContext())
                        + ";IMEI:" + StatUtil.getImei(ContextHolder.getAppContext())
        );
        body.setIs_mobile(1);
        body.setCode(verifyCode);
        mLoginModel.registerUser(body, new BaseRequestListener() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("registerUser onFailed " + msg);
                mView.dismissLoadingDialog();
                mView.showRegisterFail("注册失败：" + msg);
            }

            @Override
            public void onSuccess() {
                mView.dismissLoadingDialog();
                mView.showRegisterSuccess();
                reportRegister();
                reportAppCPA();
            }
        });
    }

    @Override
    public void loginQuick(int appId, String userName, String quickCode, String quickUid, String bundle, String did) {
        // Passes the quick-login values to LoginModel unchanged. The did argument is used as given
        // and is not rebuilt from the device IDs.
        if (-404 == appId) {
            LogUtil.e("login 未正确配置应用ID");
            mView.showLoginFail("未正确配置应用ID，请退出应用后重试");
            return;
        }
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showLoginFail("网络连接失败，请检查网络后重试");
            return;
        }
        mView.showLoadingDialog();
        mLoginModel.loginQuickUser(appId, userName, quickCode, quickUid, bundle, did, new BaseRequestListener() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("loginUser onFailed " + msg);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showLoginFail("登录失败：" + msg);
                }
            }

            @Override
            public void onSuccess() {
                // The login and CPA reports sit inside the isActive() check, so nothing is
                // reported if the view has gone away by the time the response arrives.
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showLoginSuccess();
                    reportLogin();
                    reportAppCPA();
                }
            }
        });
    }

    @Override
    public void loginByQQ(String qqAppId) {
        // Switches QQ auth on or off. With no valid session it starts the SDK login on the view's
        // activity; with a valid session it logs out of QQ instead. The Tencent instance is built
        // once and reused.
        if (mTencent == null) {
            mTencent = Tencent.createInstance(GameConfig.QQ_APP_ID, ContextHolder.getAppContext());
        }
        boolean sessionValid = mTencent.isSessionValid();
        if (!sessionValid) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    try {
                        LogUtil.i("qq登录完成");
                        // The SDK response is parsed as JSON. optString returns an empty string
                        // for missing keys, so a response without a token logs an empty string
                        // rather than failing.
                        JSONObject jObj = new JSONObject(response.toString());
                        String token = jObj.optString("access_token");
                        String openId = jObj.optString("openid");
                        // The token is never written to the log as is: it shows as *** when
                        // present or as an empty string when absent.
                        LogUtil.i("QQ token：" + (TextUtils.isEmpty(token) ? "" : "***") + "---openid:" + openId);
                    } catch (JSONException e) {
                        LogUtil.e(e);
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    LogUtil.e("QQ登录错误：" + uiError.errorDetail);
                }

                @Override
                public void onCancel() {
                    LogUtil.e("QQ登录取消");
                }
            };
            mTencent.login(mView.getViewActivity(), GameConfig.QQ_SCOPE, listener);
        } else {
            mTencent.logout(mView.getViewActivity());
        }
    }

    @Override
    public void sendAuthToWeChat(String weChatAppId) {
        // The dialog is dismissed right after sendReq returns, not when the auth result comes
        // back.
        mView.showLoadingDialog();
        // Must run first, because mWXApi is null until initWX creates it.
        initWX();
        // The not-installed message appears only when the app reports it is not installed and the
        // supported API level is 0. In every other case the request is sent.
        if (!mWXApi.isWXAppInstalled() && mWXApi.getWXAppSupportAPI() == 0) {
            mView.showLoginFail("您还未安装微信客户端");
            mView.dismissLoadingDialog();
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "dalmero_h5game_login";
            mWXApi.sendReq(req);
            mView.dismissLoadingDialog();
        }
    }

    @Override
    public void loginByWeChat(int appId, String code) {
        // Exchanges a WeChat auth code for a session through LoginModel. No connectivity check is
        // made here, unlike loginQuick.
        if (-404 == appId) {
            LogUtil.e("loginByWeChat 未正确配置应用ID");
            mView.showLoginFail("未正确配置应用ID，请退出应用后重试");
            return;
        }
        mView.showLoadingDialog();
        String did = "AID:" + StatUtil.getAndroidId(ContextHolder.getAppContext()) +
                ";IMEI:" + StatUtil.getImei(ContextHolder.getAppContext());
        mLoginModel.loginUserByWeChat(appId, code, did, new BaseRequestListener() {
            @Override
            public void onFailed(int errorCode, String msg) {
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showLoginFail("微信授权登录失败：" + msg);
                }
            }

            @Override
            public void onSuccess() {
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showLoginSuccess();
                    reportLogin();
                    reportAppCPA();
                }
            }
        });
    }

    @Override
    public void loginVisitor() {
        // Creates a visitor account and registers it the way a user-name account is registered.
        // is_mobile is not set, and a bad app ID is reported through showRegisterFail.
        if (-404 == GameConfig.getAppId()) {
            LogUtil.e("loginVisitor 未正确配置应用ID");
            mView.showRegisterFail("未正确配置应用ID，请退出应用后重试");
            return;
        }
        mView.showLoadingDialog();
        String deviceId = StatUtil.getAndroidId(ContextHolder.getAppContext());
        String time = System.currentTimeMillis() + "";
        String random = MD5.getRandomString(12);
        // The hash input is the android ID, the current time in milliseconds and 12 random
        // characters, joined so that two calls rarely produce the same name.
        String randomStr = deviceId + time + random;
        String randomName = "";
        try {
            // substring(0, 16) keeps the first 16 characters of the digest, so the final name is
            // "ST" plus 16 characters, 18 in total. If the digest has fewer than 16 characters,
            // substring throws and the catch leaves randomName empty, which triggers the fallback
            // below.
            randomName = MD5.getMessageDigest(randomStr.getBytes()).substring(0, 16);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        if (TextUtils.isEmpty(randomName)) {
            // Used when hashing failed or returned an empty string, so the name part is never
            // empty.
            randomName = MD5.getRandomString(randomStr, 16);
        }
        final String userName = "ST" + randomName;
        // An 8-character random password. It is kept only in this local variable here; any later
        // access goes through LoginModel.
        final String password = MD5.getRandomString(8);
        RegisterBody body = new RegisterBody();
        body.setUser(userName);
        body.setPass(password);
        body.setDid("AID:" + deviceId
                + ";IMEI:" + StatUtil.getImei(ContextHolder.getAppContext())
        );
        mLoginModel.registerUser(body, new BaseRequestListener() {
            @Override
            public void onFailed(int code, String msg) {
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showRegisterFail("注册失败：" + msg);
                }
            }

            @Override
            public void onSuccess() {
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showRegisterSuccess();
                    reportRegister();
                    reportAppCPA();
                }
            }
        });
    }

    @Override
    public String getUserPassword() {
        // This accessor and the ones that follow read LoginModel. reportRegister, reportLogin and
        // reportAppCPA use them, while the getCoreModel* set reads CoreModel.
        return mLoginModel.getPassword();
    }

    @Override
    public long getLoginModelUserId() {
        return mLoginModel.getUserId();
    }

    @Override
    public String getLoginModelUserName() {
        return mLoginModel.getUserName();
    }

    @Override
    public void release() {
        // Only the WeChat handle is detached; the QQ Tencent instance is left as it is.
        if (mWXApi != null) {
            mWXApi.detach();
        }
    }

    @Override
    public boolean isLoginModelEmailVerified() {
        return mLoginModel.getEmailVerified();
    }

    @Override
    public boolean isLoginModelPhoneVerified() {
        return mLoginModel.getPhoneVerified();
    }

    @Override
    public String getLoginModelUserEmail() {
        return mLoginModel.getUserEmail();
    }

    @Override
    public String getLoginModelUserPhone() {
        return mLoginModel.getUserPhoneNumber();
    }

    @Override
    public int getLoginModelAccountType() {
        return mLoginModel.getAccountType();
    }

    @Override
    public void reportError(String event, String msg) {
        // Does nothing when no statistics service is registered.
        IStatisticsService service = getStatisticsService();
        if (service != null) {
            service.reportError(event, msg);
        }
    }

    @Override
    public void reportRegister() {
        // Always reports account type 1, while reportLogin passes LoginModel's account type.
        IStatisticsService service = getStatisticsService();
        if (service != null) {
            service.reportRegister(String.valueOf(getLoginModelUserId()),
                    getLoginModelUserName(), 1);
        }
    }

    @Override
    public void reportLogin() {
        IStatisticsService service = getStatisticsService();
        if (service != null) {
            service.reportLogin(String.valueOf(getLoginModelUserId()),
                    getLoginModelUserName(), getLoginModelAccountType());
        }
    }

    @Override
    public void reportAppCPA() {
        // Sends only LoginModel's user ID. It runs after every successful sign-up or login in this
        // class.
        IStatisticsService service = getStatisticsService();
        if (service != null) {
            service.reportAppCpa(String.valueOf(getLoginModelUserId()));
        }
    }

    @Override
    public void getPhoneVerifyMsg(String phone) {
        // Asks LoginModel to send an SMS code. Offline and failure messages go through
        // showLoginFail. Success is only logged, so the view gets no confirmation that the code
        // was sent.
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showLoginFail("获取验证码失败，请检查网络后重试");
            return;
        }
        mLoginModel.getPhoneVerifyCode(phone, new CoreRequestListener<String>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("getPhoneVerifyMsg onFailed " + msg);
                if (mView.isActive()) {
                    mView.showLoginFail("获取验证码失败: " + msg);
                }
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.d("getPhoneVerifyMsg onSuccess = " + result);
            }
        });

    }

    /**
     * 初始化微信api
     */
    private void initWX() {
        // Creation and registerApp run only on the first call. Later calls reuse the instance that
        // was bound to the activity from that first call.
        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(mView.getViewActivity(), GameConfig.getWeChatAppId());
            mWXApi.registerApp(GameConfig.getWeChatAppId());
        }
    }

    /**
     * 检查手机号是否被注册
     *
     * @param phoneNumber 手机号
     */
    @Override
    public void checkPhoneRegistered(final String phoneNumber) {
        // An offline device is reported through showLoginFail with the verify-code wording, and no
        // request is made.
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showLoginFail("获取验证码失败，请检查网络后重试");
            return;
        }
        mView.showLoadingDialog();
        // Any failed request goes to showPhoneAlreadyRegister with the server message. A success
        // passes the returned string to showVerifyRegisterPhone. Both calls happen only while the
        // view is active.
        mLoginModel.checkPhoneRegistered(phoneNumber, new CoreRequestListener<String>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("checkPhoneRegistered " + msg);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showPhoneAlreadyRegister(msg);
                }
            }

            @Override
            public void onSuccess(String phone) {
                LogUtil.d("checkPhoneRegistered onSuccess " + phone);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showVerifyRegisterPhone(phone);
                }
            }
        });
    }
}
