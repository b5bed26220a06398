/*
 * Performs password login, quick login, WeChat login and registration against the user-center
 * service. On success it writes the returned profile into the shared DataCacheHelper store before
 * it notifies the listener. Each request is enqueued asynchronously, and its outcome is mapped to
 * the same codes: 500 for a missing body or result, 401 for a server failure (110 when the server
 * code is 4020), and 444 for a transport error. Values cached here under fixed keys are read back
 * by this class's getters, which return their defaults until something has been stored.
 */
package com.dalmero.game.user.data;

import android.text.TextUtils;
import android.util.Base64;

import com.dalmero.comment.NetConfig;
import com.dalmero.comment.bean.CoreResult;
import com.dalmero.comment.mvp.BaseModel;
import com.dalmero.game.basic.ContextHolder;
import com.dalmero.game.basic.cache.DataCacheHelper;
import com.dalmero.game.basic.net.HttpHelper;
import com.dalmero.game.basic.net.listener.BaseRequestListener;
import com.dalmero.game.basic.net.listener.CoreRequestListener;
import com.dalmero.game.basic.utils.AppUtil;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.user.bean.LoginResult;
import com.dalmero.game.user.bean.RegisterBody;
import com.dalmero.game.user.bean.RegisterResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * LoginModel 登录相关逻辑处理
 */
public class LoginModel extends BaseModel {

    /**
     * 账户密码登录接口
     */
    public void loginUser(final String userName, final String password, int appId, final BaseRequestListener baseListener) {
        // A fresh proxy is created for every call, and the user name, password and app id go as
        // form fields.
        UserCenterApi api = HttpHelper.createApi(UserCenterApi.class, NetConfig.GAME_API_BASE_URL);
        Call<LoginResult> loginCall = api.goLogin(userName, password, appId);
        loginCall.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                // All the saves below sit inside this check, so a call made without a listener
                // caches nothing even when the login succeeds.
                if (baseListener != null) {
                    LoginResult result = response.body();
                    // A non-2xx HTTP status also arrives in onResponse with a null body, so it is
                    // reported as 500 rather than as a network error.
                    if (result == null) {
                        baseListener.onFailed(500, "\u767b\u5f55\u6570\u636e\u83b7\u53d6\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
                        return;
                    }

                    if (result.isSuccess()) {
                        LoginResult.ResultBean loginData = result.getResult();
                        if (loginData != null) {
                            // Every profile field is cached before onSuccess fires, so a listener
                            // that reads the cache inside onSuccess already sees the new user. The
                            // token is passed together with the current time in milliseconds.
                            saveToken(loginData.getToken(), System.currentTimeMillis());
                            saveUserName(loginData.getName());
                            saveUserId(loginData.getUid());
                            // Only this path and registration store the password the user typed.
                            // Account type 1 marks a password-style account.
                            savePassword(password);
                            saveEmailVerified(loginData.isEmail_verified());
                            savePhoneVerified(loginData.isMobile_verified());
                            saveUserEmail(loginData.getEmail());
                            saveUserPhoneNumber(loginData.getMobile());
                            saveAccountType(1);
                            saveUserCanUnbindPhone(loginData.isCan_unbind_mobile());
                            baseListener.onSuccess();
                        } else {
                            baseListener.onFailed(500, "\u767b\u5f55\u6570\u636e\u83b7\u53d6\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
                        }
                    } else {
                        int errorCode = 401;
                        // Code 4020 becomes 110 so an expired session can be handled separately. A
                        // server code of 2, for example, is passed on as 401 together with the
                        // server's own message.
                        if (result.getCode() == 4020) {
                            errorCode = 110;
                            LogUtil.d("\u7528\u6237\u4f1a\u8bdd\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
                        }
                        baseListener.onFailed(errorCode, result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                // Transport failures, such as no connection, a timeout or a body the converter
                // cannot parse, are logged and then reported as 444.
                LogUtil.e(t);
                if (baseListener != null) {
                    baseListener.onFailed(444, "\u6570\u636e\u8bf7\u6c42\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                }
            }
        });
    }

    /**
     * 快速登录接口
     */
    public void loginQuickUser(final int appId, final String userName, final String quickCode, final String quickUid, final String bundle, final String did, final BaseRequestListener baseListener) {
        UserCenterApi api = HttpHelper.createApi(UserCenterApi.class, NetConfig.GAME_API_BASE_URL);
        // All quick-login parameters are sent as query strings on a GET request.
        Call<LoginResult> loginCall = api.goQuickLogin(appId, userName, quickCode, quickUid, bundle, did);
        loginCall.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                if (baseListener != null) {
                    LoginResult result = response.body();
                    if (result == null) {
                        baseListener.onFailed(500, "\u767b\u5f55\u6570\u636e\u83b7\u53d6\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
                        return;
                    }

                    if (result.isSuccess()) {
                        LoginResult.ResultBean loginData = result.getResult();
                        if (loginData != null) {
                            // Unlike password login, this path writes no password, so whatever
                            // USER_PWD held before stays cached. The account type is still set to
                            // 1.
                            saveToken(loginData.getToken(), System.currentTimeMillis());
                            saveUserName(loginData.getName());
                            saveUserId(loginData.getUid());
                            saveEmailVerified(loginData.isEmail_verified());
                            savePhoneVerified(loginData.isMobile_verified());
                            saveUserEmail(loginData.getEmail());
                            saveUserPhoneNumber(loginData.getMobile());
                            saveAccountType(1);
                            saveUserCanUnbindPhone(loginData.isCan_unbind_mobile());
                            baseListener.onSuccess();
                        } else {
                            baseListener.onFailed(500, "\u767b\u5f55\u6570\u636e\u83b7\u53d6\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
                        }

                    } else {
                        int errorCode = 401;
                        if (result.getCode() == 4020) {
                            errorCode = 110;
                            LogUtil.d("\u7528\u6237\u4f1a\u8bdd\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
                        }
                        baseListener.onFailed(errorCode, result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                LogUtil.e(t);
                if (baseListener != null) {
                    baseListener.onFailed(444, "\u6570\u636e\u8bf7\u6c42\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                }
            }
        });
    }

    /**
     * 微信登录
     */
    public void loginUserByWeChat(int app, final String code, final String did, final BaseRequestListener baseListener) {
        UserCenterApi api = HttpHelper.createApi(UserCenterApi.class, NetConfig.GAME_API_BASE_URL);
        // The bundle query value is the running app's package name, and code is the authorization
        // code passed in by the caller.
        Call<LoginResult> loginCall = api.goLoginByWeChat(app, AppUtil.getPackageName(ContextHolder.getAppContext()), code, did);
        loginCall.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                if (baseListener != null) {
                    LoginResult result = response.body();
                    if (result == null) {
                        baseListener.onFailed(500, "\u5fae\u4fe1\u6388\u6743\u767b\u5f55\u6570\u636e\u83b7\u53d6\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
                        return;
                    }

                    if (result.isSuccess()) {
                        LoginResult.ResultBean loginData = result.getResult();
                        if (loginData != null) {
                            saveToken(loginData.getToken(), System.currentTimeMillis());
                            saveUserId(loginData.getUid());
                            // The cached password is overwritten with an empty string, which
                            // getPassword hands back without decoding. Account type 2 marks this
                            // as a WeChat account.
                            savePassword("");
                            saveUserName(loginData.getName());
                            saveEmailVerified(loginData.isEmail_verified());
                            savePhoneVerified(loginData.isMobile_verified());
                            saveUserEmail(loginData.getEmail());
                            saveUserPhoneNumber(loginData.getMobile());
                            saveAccountType(2);
                            saveUserCanUnbindPhone(loginData.isCan_unbind_mobile());
                            baseListener.onSuccess();
                        } else {
                            baseListener.onFailed(500, "\u5fae\u4fe1\u6388\u6743\u767b\u5f55\u6570\u636e\u83b7\u53d6\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
                        }
                    } else {
                        int errorCode = 401;
                        if (result.getCode() == 4020) {
                            errorCode = 110;
                            LogUtil.d("\u7528\u6237\u4f1a\u8bdd\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
                        }
                        baseListener.onFailed(errorCode, result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                LogUtil.e(t);
                if (baseListener != null) {
                    baseListener.onFailed(444, "\u5fae\u4fe1\u767b\u5f55\u5931\u8d25\uff0c\u6570\u636e\u8bf7\u6c42\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                }
            }
        });
    }

    /**
     * Sends the whole RegisterBody as the request payload. On success it caches the returned
     * profile the same way a password login does, taking the password from registerBody.getPass().
     */
    public void registerUser(final RegisterBody registerBody, final BaseRequestListener baseListener) {
        UserCenterApi api = HttpHelper.createApi(UserCenterApi.class, NetConfig.GAME_API_BASE_URL);
        Call<RegisterResult> registerCall = api.goRegister(registerBody);
        registerCall.enqueue(new Callback<RegisterResult>() {
            @Override
            public void onResponse(Call<RegisterResult> call, Response<RegisterResult> response) {
                if (baseListener != null) {
                    RegisterResult registerResult = response.body();
                    if (registerResult == null) {
                        baseListener.onFailed(500, "\u6ce8\u518c\u6570\u636e\u83b7\u53d6\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
                        return;
                    }

                    if (registerResult.isSuccess()) {
                        RegisterResult.ResultBean resultBean = registerResult.getResult();
                        if (resultBean != null) {
                            saveUserId(resultBean.getUid());
                            saveUserName(resultBean.getName());
                            saveToken(resultBean.getToken(), System.currentTimeMillis());
                            // getPass() must not return null here, because savePassword calls
                            // getBytes on its argument.
                            savePassword(registerBody.getPass());
                            saveAccountType(1);
                            saveEmailVerified(resultBean.isEmail_verified());
                            savePhoneVerified(resultBean.isMobile_verified());
                            saveUserEmail(resultBean.getEmail());
                            saveUserPhoneNumber(resultBean.getMobile());
                            saveUserCanUnbindPhone(resultBean.isCan_unbind_mobile());
                            baseListener.onSuccess();
                        } else {
                            baseListener.onFailed(500, "\u6ce8\u518c\u6570\u636e\u83b7\u53d6\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
                        }
                    } else {
                        // The raw server code is logged before the mapping, because the listener
                        // only ever sees 401 or 110.
                        LogUtil.e("registerUser onFailed code: " + registerResult.getCode());
                        int errorCode = 401;
                        if (registerResult.getCode() == 4020) {
                            errorCode = 110;
                            LogUtil.d("\u7528\u6237\u4f1a\u8bdd\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
                        }
                        baseListener.onFailed(errorCode, registerResult.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<RegisterResult> call, Throwable t) {
                LogUtil.e(t);
                if (baseListener != null) {
                    baseListener.onFailed(444, "\u6570\u636e\u8bf7\u6c42\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                }
            }
        });
    }

    /**
     * Stores under USER_CAN_UNBIND_PHONE the flag the server returned about removing the bound
     * phone. It is rewritten on every successful login or registration.
     */
    private void saveUserCanUnbindPhone(boolean canUnbind) {
        DataCacheHelper.getInstance().saveData("USER_CAN_UNBIND_PHONE", canUnbind);
    }

    /**
     * 保存登录使用的密码
     */
    private void savePassword(String pwd) {
        // The bytes use the platform default charset. NO_WRAP keeps the output on a single line,
        // and getPassword decodes with the same flag. For example, "ab" is stored as "YWI=". pwd
        // must be non-null.
        String encodePwd = Base64.encodeToString(pwd.getBytes(), Base64.NO_WRAP);
        DataCacheHelper.getInstance().saveData("USER_PWD", encodePwd);
    }

    /**
     * 获取登录使用的密码
     */
    public String getPassword() {
        // A missing entry yields the default empty string. TextUtils.isEmpty also catches a stored
        // empty or null value, and that value is returned as-is without decoding.
        String user_pwd = DataCacheHelper.getInstance().getData("USER_PWD", "", String.class);
        if (!TextUtils.isEmpty(user_pwd)) {
            return new String(Base64.decode(user_pwd.getBytes(), Base64.NO_WRAP));
        } else {
            return user_pwd;
        }
    }

    /**
     * 保留登录状态
     */
    public void setKeepLoginState(boolean state) {
        // Only this setter writes KEEP_USER_LOGIN. None of the login or registration paths in this
        // class change it.
        DataCacheHelper.getInstance().saveData("KEEP_USER_LOGIN", state);
    }

    /**
     * 获取保留登录状态
     */
    public boolean getKeepLoginState() {
        // Returns false until setKeepLoginState has stored a value.
        return DataCacheHelper.getInstance().getData("KEEP_USER_LOGIN", false, Boolean.class);
    }

    /**
     * 保存账户类型
     */
    private void saveAccountType(int accountType) {
        DataCacheHelper.getInstance().saveData("ACCOUNT_TYPE", accountType);
    }

    /**
     * 获取账户类型
     */
    public int getAccountType() {
        // Defaults to 1, which is the same value that password login, quick login and registration
        // store. The value is 2 only after a WeChat login.
        return DataCacheHelper.getInstance().getData("ACCOUNT_TYPE", 1, Integer.class);
    }

    /**
     * @see UserCenterApi#getPhoneVerifyCode(String)
     */
    public void getPhoneVerifyCode(String phone, final CoreRequestListener<String> baseListener) {
        UserCenterApi api = HttpHelper.createApi(UserCenterApi.class, NetConfig.GAME_API_BASE_URL);
        // No token or app id is sent; the only field is the phone number.
        Call<CoreResult> getPhoneVerifyCodeCall = api.getPhoneVerifyCode(phone);
        getPhoneVerifyCodeCall.enqueue(new Callback<CoreResult>() {
            @Override
            public void onResponse(Call<CoreResult> call, Response<CoreResult> response) {
                if (baseListener != null) {
                    CoreResult result = response.body();
                    if (result == null) {
                        baseListener.onFailed(500, "\u83b7\u53d6\u624b\u673a\u9a8c\u8bc1\u7801\u65f6\u6570\u636e\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
                        return;
                    }

                    // A success without a result object is still reported as success, with a fixed
                    // message in place of the server's message.
                    if (result.isSuccess()) {
                        CoreResult.ResultBean resultBean = result.getResult();
                        if (resultBean != null) {
                            baseListener.onSuccess(resultBean.getMessage());
                        } else {
                            baseListener.onSuccess("\u9a8c\u8bc1\u7801\u53d1\u9001\u6210\u529f");
                        }
                    } else {
                        // Unlike the login paths, this path has no 4020 mapping, so every
                        // server-reported failure arrives as 401.
                        int errorCode = 401;
                        baseListener.onFailed(errorCode, result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<CoreResult> call, Throwable t) {
                LogUtil.e(t);
                if (baseListener != null) {
                    baseListener.onFailed(444, "\u83b7\u53d6\u624b\u673a\u9a8c\u8bc1\u7801\u65f6\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                }
            }
        });
    }

    /**
     * Asks the server whether a phone number is already registered. Success hands back the same
     * phoneNumber that was passed in rather than any server data.
     */
    public void checkPhoneRegistered(String phoneNumber, final CoreRequestListener<String> baseListener) {
        UserCenterApi api = HttpHelper.createApi(UserCenterApi.class, NetConfig.GAME_API_BASE_URL);
        Call<CoreResult> checkPhoneRegisteredCall = api.checkPhoneRegisted(phoneNumber);
        checkPhoneRegisteredCall.enqueue(new Callback<CoreResult>() {
            @Override
            public void onResponse(Call<CoreResult> call, Response<CoreResult> response) {
                if (baseListener != null) {
                    CoreResult result = response.body();
                    if (result == null) {
                        baseListener.onFailed(500, "\u8bf7\u6c42\u6570\u636e\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
                        return;
                    }

                    // This check tests the raw code against 0 instead of calling isSuccess. Any
                    // other code is forwarded to onFailed unchanged, so callers see the server's
                    // own code rather than 401 or 110.
                    if (result.getCode() == 0) {
                        baseListener.onSuccess(phoneNumber);
                    } else {
                        baseListener.onFailed(result.getCode(), result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<CoreResult> call, Throwable t) {
                // As in the other requests, transport errors are logged and reported as 444.
                // Nothing is cached on this path in either case.
                LogUtil.e(t);
                if (baseListener != null) {
                    baseListener.onFailed(444, "\u5f53\u524d\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                }
            }
        });
    }
}
