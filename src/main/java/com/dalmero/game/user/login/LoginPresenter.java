/*
 * Drives the login screen. It checks the app id and the network, shows a loading dialog, builds
 * request data and hands it to the LoginModel, then turns each success or failure callback into a
 * call on the View. Account, visitor, phone, WeChat and QQ sign-ins all follow this pattern.
 * Successful registrations and logins also send statistics events through a service looked up from
 * the ComponentRouter. The user's id, name, token and verification flags are not kept here; the
 * getters read them from the model. The WeChat API object is created lazily on first use and is
 * detached by release().
 */
package com.dalmero.game.user.login;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalmero.comment.GameConfig;
import com.dalmero.comment.component.ComponentRouter;
import com.dalmero.game.basic.ContextHolder;
import com.dalmero.game.basic.net.listener.BaseRequestListener;
import com.dalmero.game.basic.net.listener.CoreRequestListener;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.basic.utils.MD5;
import com.dalmero.game.basic.utils.NetworkUtil;
import com.dalmero.game.basic.utils.StatUtil;
import com.dalmero.game.componentservice.statistics.IStatisticsService;
import com.dalmero.game.user.bean.RegisterBody;
import com.dalmero.game.user.data.LoginModel;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter implements LoginContracts.Presenter {

    private final LoginModel mModel;

    private final LoginContracts.View mView;

    //微信相关
    private IWXAPI mWXApi;

    //QQ相关
    private Tencent mTencent;

    /**
     * Binds itself to the view immediately, so the view must be able to accept a presenter during
     * construction.
     */
    public LoginPresenter(@NonNull LoginModel loginModel, @NonNull LoginContracts.View userView) {
        this.mModel = loginModel;
        this.mView = userView;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void register(final String userName, final String password, int appId) {
        // An appId of -404 is treated as the not-configured case. It fails before the network
        // check and before any loading dialog is shown, so this path has no dialog to dismiss.
        if (-404 == appId) {
            LogUtil.e("register 未正确配置应用ID");
            mView.showRegisterFail("未正确配置应用ID，请退出应用后重试");
            return;
        }

        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showRegisterFail("网络连接失败，请检查网络后重试");
            return;
        }

        // The loading dialog shown here is dismissed in both callbacks below. Any new path that
        // shows it must also end in dismissLoadingDialog.
        mView.showLoadingDialog();
        RegisterBody registerBody = new RegisterBody();
        registerBody.setUser(userName);
        registerBody.setPass(password);
        // The device field is one string of the form AID:<android id>;IMEI:<imei>. It is built the
        // same way for every registration and for WeChat login.
        registerBody.setDid("AID:" + StatUtil.getAndroidId(ContextHolder.getAppContext()) + ";IMEI:" + StatUtil.getImei(ContextHolder.getAppContext()));
        // Is_mobile 0 marks a name-and-password registration; the phone overload sends 1 together
        // with the verification code.
        registerBody.setIs_mobile(0);
        mModel.registerUser(registerBody, new BaseRequestListener() {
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
                // The reports run after the view update and read the id and name from the model at
                // that moment, so they see whatever the model holds once the request has finished.
                reportRegister();
                reportAppCPA();
            }
        });
    }

    @Override
    public void register(final String phoneNum, final String password, int appId, String verifyCode) {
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
        RegisterBody registerBody = new RegisterBody();
        registerBody.setUser(phoneNum);
        registerBody.setPass(password);
        registerBody.setDid("AID:" + StatUtil.getAndroidId(ContextHolder.getAppContext()) + ";IMEI:" + StatUtil.getImei(ContextHolder.getAppContext()));
        // Phone registration uses the phone number as the user name and also attaches verifyCode.
        registerBody.setIs_mobile(1);
        registerBody.setCode(verifyCode);
        mModel.registerUser(registerBody, new BaseRequestListener() {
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
    public void login(String userName, String password, int appId) {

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

        mModel.loginUser(userName, password, appId, new BaseRequestListener() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("loginUser onFailed " + msg);
                // Callbacks may arrive after the screen has gone. isActive guards every view call
                // here, including dismissing the dialog, and the reports are skipped as well in
                // that case.
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showLoginFail("登录失败：" + msg);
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
    public void loginByQQ(String qqAppId) {

        // The QQ client is created once with the application context and reused on later calls.
        if (mTencent == null) {
            mTencent = Tencent.createInstance(GameConfig.QQ_APP_ID, ContextHolder.getAppContext());
        }

        // This call toggles: without a valid session it starts a QQ login with
        // GameConfig.QQ_SCOPE, and with one it logs out instead. The completion handler only
        // parses and logs the openid from the returned JSON.
        if (!mTencent.isSessionValid()) {
            IUiListener qqIUiListener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    try {
                        LogUtil.i("qq登录完成");
                        JSONObject result = new JSONObject(o.toString());
                        String openid = result.optString("openid");
                        LogUtil.i("QQ openid:" + openid);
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
            mTencent.login(mView.getViewActivity(), GameConfig.QQ_SCOPE, qqIUiListener);
        } else {
            mTencent.logout(mView.getViewActivity());
        }
    }

    @Override
    public void sendAuthToWeChat(String weChatAppId) {

        mView.showLoadingDialog();

        initWX();

        // The failure message appears only when the app is reported as not installed and the
        // supported API level is also 0. Any other combination goes on to send the request.
        if (!mWXApi.isWXAppInstalled() && mWXApi.getWXAppSupportAPI() == 0) {
            mView.showLoginFail("您还未安装微信客户端");
            mView.dismissLoadingDialog();
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            // Asks for the user-info scope and tags the request with a fixed state string. The
            // dialog is dismissed right after sending because the reply does not come back through
            // this method.
            req.scope = "snsapi_userinfo";
            req.state = "dalmero_h5game_login";
            mWXApi.sendReq(req);
            mView.dismissLoadingDialog();
        }
    }

    @Override
    public void loginByWeChat(int appId, String code) {

        // Unlike login, no network check comes before this request.
        if (-404 == appId) {
            LogUtil.e("loginByWeChat 未正确配置应用ID");
            mView.showLoginFail("未正确配置应用ID，请退出应用后重试");
            return;
        }

        mView.showLoadingDialog();
        String did = "AID:" + StatUtil.getAndroidId(ContextHolder.getAppContext()) + ";IMEI:"
                + StatUtil.getImei(ContextHolder.getAppContext());
        // The WeChat authorization code goes to the model together with appId and the device
        // string. Inside onFailed, the callback's int code parameter shadows it.
        mModel.loginUserByWeChat(appId, code, did, new BaseRequestListener() {
            @Override
            public void onFailed(int code, String msg) {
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

        // Visitor login reads the app id from GameConfig instead of taking a parameter. It
        // registers a freshly generated account rather than logging in to an existing one.
        if (-404 == GameConfig.getAppId()) {
            LogUtil.e("loginVisitor 未正确配置应用ID");
            mView.showRegisterFail("未正确配置应用ID，请退出应用后重试");
            return;
        }

        mView.showLoadingDialog();

        String deviceId = StatUtil.getAndroidId(ContextHolder.getAppContext());
        String time = "" + System.currentTimeMillis();
        // The seed is the android id, then the current millis, then 12 random characters. The
        // first 16 characters of its digest become the name suffix.
        String randomStr = deviceId + time + MD5.getRandomString(12);
        String randomNumber = "";
        // Any exception from hashing, or from substring on a digest shorter than 16 characters,
        // leaves randomNumber empty, which triggers the fallback below.
        try {
            randomNumber = MD5.getMessageDigest(randomStr.getBytes()).substring(0, 16);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        if (TextUtils.isEmpty(randomNumber)) {
            randomNumber = MD5.getRandomString(randomStr, 16);
        }
        // Example: a 16-character suffix gives an 18-character name starting with ST. The password
        // is 8 random characters, and Is_mobile is not set on this body.
        String userName = "ST" + randomNumber;
        String password = MD5.getRandomString(8);

        RegisterBody registerBody = new RegisterBody();
        registerBody.setUser(userName);
        registerBody.setPass(password);
        registerBody.setDid("AID:" + deviceId + ";IMEI:" + StatUtil.getImei(ContextHolder.getAppContext()));
        mModel.registerUser(registerBody, new BaseRequestListener() {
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
        // Account getters delegate to the model and keep no copy, so they return whatever the last
        // request left there.
        return mModel.getPassword();
    }

    @Override
    public long getUserId() {
        return mModel.getUserId();
    }

    @Override
    public String getUserName() {
        return mModel.getUserName();
    }

    @Override
    public String getToken() {
        return mModel.getToken();
    }

    @Override
    public void release() {
        // Only the WeChat API is detached here. mWXApi stays null if sendAuthToWeChat was never
        // called, which is why it is checked first.
        if (mWXApi != null) {
            mWXApi.detach();
        }
    }

    @Override
    public boolean isEmailVerified() {
        return mModel.getEmailVerified();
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
    public int getAccountType() {
        return mModel.getAccountType();
    }

    @Override
    public void reportError(String controller, String msg) {
        // Each report method fetches the service anew and silently skips the report when
        // getStatisticsService returns null.
        IStatisticsService statisticsService = getStatisticsService();
        if (statisticsService != null) {
            statisticsService.reportError(controller, msg);
        }
    }

    @Override
    public void reportRegister() {
        IStatisticsService statisticsService = getStatisticsService();
        if (statisticsService != null) {
            // Registration is always reported with account type 1, while reportLogin passes the
            // model's account type.
            statisticsService.reportRegister(String.valueOf(getUserId()), getUserName(), 1);
        }
    }

    @Override
    public void reportLogin() {
        IStatisticsService statisticsService = getStatisticsService();
        if (statisticsService != null) {
            statisticsService.reportLogin(String.valueOf(getUserId()), getUserName(), getAccountType());
        }
    }

    @Override
    public void reportAppCPA() {
        IStatisticsService statisticsService = getStatisticsService();
        if (statisticsService != null) {
            statisticsService.reportAppCpa(String.valueOf(getUserId()));
        }
    }

    @Override
    public void getPhoneVerifyMsg(String phoneNumber) {
        // A missing connection is shown through showLoginFail, the same channel used for login
        // errors. Success only logs the response and does not update the view.
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showLoginFail("获取验证码失败，请检查网络后重试");
            return;
        }
        mModel.getPhoneVerifyCode(phoneNumber, new CoreRequestListener<String>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("getPhoneVerifyMsg onFailed " + msg);
                if (mView.isActive()) {
                    mView.showLoginFail("获取验证码失败: " + msg);
                }
            }

            @Override
            public void onSuccess(String data) {
                LogUtil.d("getPhoneVerifyMsg onSuccess = " + data);
            }
        });
    }


    private IStatisticsService getStatisticsService() {
        IStatisticsService statisticsService = null;
        // The service is looked up by the simple name of IStatisticsService. A missing entry, or
        // an object of another type, yields null after logging rather than an exception.
        Object module = ComponentRouter.getInstance().getService(IStatisticsService.class.getSimpleName());
        if (module != null && module instanceof IStatisticsService) {
            statisticsService = (IStatisticsService) module;
        } else {
            LogUtil.e("LoginPresenter getStatisticsService error, not found available IStatisticsService.");
        }
        return statisticsService;
    }

    private void initWX() {
        // Created once with the view's activity and registered under the configured WeChat app id.
        // Later calls reuse it until release detaches it.
        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(mView.getViewActivity(), GameConfig.getWeChatAppId());
            mWXApi.registerApp(GameConfig.getWeChatAppId());
        }
    }

    @Override
    public void checkPhoneRegistered(String phoneNumber) {
        if (!NetworkUtil.isConnected(ContextHolder.getAppContext())) {
            mView.showLoginFail("获取验证码失败，请检查网络后重试");
            return;
        }
        mView.showLoadingDialog();
        // Here a failure callback is shown as the phone already being registered, with the server
        // message passed along. Success passes the returned data on to the verification step.
        mModel.checkPhoneRegistered(phoneNumber, new CoreRequestListener<String>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("checkPhoneRegistered " + msg);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showPhoneAlreadyRegister(msg);
                }
            }

            @Override
            public void onSuccess(String data) {
                LogUtil.d("checkPhoneRegistered onSuccess " + data);
                if (mView.isActive()) {
                    mView.dismissLoadingDialog();
                    mView.showVerifyRegisterPhone(data);
                }
            }
        });
    }
}
