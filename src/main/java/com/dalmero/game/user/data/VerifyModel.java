/*
 * Wraps the account-verification requests of UserCenterApi: phone binding and unbinding, phone
 * verification codes, password reset and change, email binding, unbinding and reset, and password
 * recovery by email. Each public method builds a Retrofit call, enqueues it asynchronously and
 * turns the outcome into listener callbacks using one code scheme. That scheme is 500 for a
 * missing body, 401 for a server-reported failure (remapped to 110 for server code 4020 in most
 * methods) and 444 for a transport failure. The only state touched outside a request is the cached
 * password that changePassPassword writes through DataCacheHelper after a successful change.
 */
package com.dalmero.game.user.data;

import android.util.Base64;

import com.dalmero.comment.NetConfig;
import com.dalmero.comment.bean.CoreResult;
import com.dalmero.comment.mvp.BaseModel;
import com.dalmero.game.basic.cache.DataCacheHelper;
import com.dalmero.game.basic.net.HttpHelper;
import com.dalmero.game.basic.net.listener.BaseRequestListener;
import com.dalmero.game.basic.net.listener.CoreRequestListener;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.user.bean.VerifyResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The class holds no fields and every public method returns as soon as its request is enqueued, so
 * results reach the caller only through the listener, never through a return value.
 */
public class VerifyModel extends BaseModel {

    /**
     * 绑定手机
     */
    public void bindMobile(String token, String phoneNum, String phoneVerifyCode, final CoreRequestListener<String> baseListener) {
        // Asks HttpHelper for a UserCenterApi bound to the game API base URL on every call; no
        // instance is kept on the model, so each request stands alone.
        UserCenterApi userCenterApi = HttpHelper.createApi(UserCenterApi.class, NetConfig.GAME_API_BASE_URL);
        // Builds the request without sending it; nothing goes over the network until enqueue
        // below.
        Call<CoreResult> bindMobile = userCenterApi.bindMobile(token, phoneNum, phoneVerifyCode);

        // enqueue sends asynchronously, so bindMobile returns before any callback fires; under
        // Retrofit's contract exactly one of onResponse or onFailure runs for the call.
        bindMobile.enqueue(new Callback<CoreResult>() {
            @Override
            public void onResponse(Call<CoreResult> call, Response<CoreResult> response) {
                // The request is still sent when no listener is given; this check only drops the
                // outcome.
                if (baseListener != null) {
                    // Retrofit leaves the body null for a non-2xx HTTP status or an empty body, so
                    // an HTTP error reaches the listener as code 500 with the data-error text
                    // rather than as a network failure.
                    CoreResult coreResult = response.body();
                    if (coreResult == null) {
                        baseListener.onFailed(500, "绑定手机时数据异常，请重试");
                    } else if (coreResult.isSuccess()) {
                        // The server's own message is preferred; the fixed text is only a fallback
                        // when a success response carries no result bean.
                        CoreResult.ResultBean resultBean = coreResult.getResult();
                        if (resultBean != null) {
                            baseListener.onSuccess(resultBean.getMessage());
                        } else {
                            baseListener.onSuccess("手机绑定成功");
                        }
                    } else {
                        // A server-reported failure defaults to 401 with the server's message, and
                        // only server code 4020 is remapped. A response with code 4020 reaches the
                        // listener as onFailed(110, message), while any other code, say 4001,
                        // arrives as onFailed(401, message).
                        int resultCode = 401;
                        if (coreResult.getCode() == 4020) {
                            //token失效。
                            LogUtil.d("用户会话已过期，请重新登录");
                            resultCode = 110;
                        }
                        baseListener.onFailed(resultCode, coreResult.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<CoreResult> call, Throwable t) {
                // onFailure covers transport errors and exceptions raised while building the
                // request or converting the response; the throwable is only logged, and the
                // listener gets code 444 with fixed text instead of the exception.
                LogUtil.e(t);
                if (baseListener != null) {
                    baseListener.onFailed(444, "绑定手机时网络异常，请检查网络后重试");
                }
            }
        });
    }

    /**
     * 获取手机验证码
     */
    public void getPhoneVerifyCode(String phone, final CoreRequestListener<String> baseListener) {
        // Follows the same request and response mapping as bindMobile, including the 4020-to-110
        // remap, even though this call sends no token.
        UserCenterApi userCenterApi = HttpHelper.createApi(UserCenterApi.class, NetConfig.GAME_API_BASE_URL);
        Call<CoreResult> getPhoneVerifyCodeCall = userCenterApi.getPhoneVerifyCode(phone);

        getPhoneVerifyCodeCall.enqueue(new Callback<CoreResult>() {
            @Override
            public void onResponse(Call<CoreResult> call, Response<CoreResult> response) {
                if (baseListener != null) {
                    CoreResult coreResult = response.body();
                    if (coreResult == null) {
                        baseListener.onFailed(500, "获取手机验证码时数据异常，请重试");
                    } else if (coreResult.isSuccess()) {
                        CoreResult.ResultBean resultBean = coreResult.getResult();
                        if (resultBean != null) {
                            baseListener.onSuccess(resultBean.getMessage());
                        } else {
                            baseListener.onSuccess("验证码发送成功");
                        }
                    } else {
                        int resultCode = 401;
                        if (coreResult.getCode() == 4020) {
                            //token失效。
                            LogUtil.d("用户会话已过期，请重新登录");
                            resultCode = 110;
                        }
                        baseListener.onFailed(resultCode, coreResult.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<CoreResult> call, Throwable t) {
                LogUtil.e(t);
                if (baseListener != null) {
                    baseListener.onFailed(444, "获取手机验证码时网络异常，请检查网络后重试");
                }
            }
        });
    }

    /**
     * 校验手机验证码
     */
    public void checkPhoneVerifyCode(String phone,
                                     String phoneVerifyCode,
                                     final CoreRequestListener<String> baseListener) {
        UserCenterApi userCenterApi = HttpHelper.createApi(UserCenterApi.class, NetConfig.GAME_API_BASE_URL);
        Call<VerifyResult> checkPhoneVerifyCodeCall = userCenterApi.checkPhoneVerifyCode(phone, phoneVerifyCode);

        checkPhoneVerifyCodeCall.enqueue(new Callback<VerifyResult>() {
            @Override
            public void onResponse(Call<VerifyResult> call, Response<VerifyResult> response) {
                if (baseListener != null) {
                    // Unlike the CoreResult methods, success here hands the listener the result
                    // bean's reset_token, not a message.
                    VerifyResult verifyResult = response.body();
                    if (verifyResult == null) {
                        baseListener.onFailed(500, "校验手机验证码数据异常，请重试");
                    } else if (verifyResult.isSuccess()) {
                        VerifyResult.ResultBean resultBean = verifyResult.getResult();
                        if (resultBean != null) {
                            baseListener.onSuccess(resultBean.getReset_token());
                        } else {
                            // A success response with no result bean counts as a failure with code
                            // 500, because there is no token string to deliver.
                            baseListener.onFailed(500, "校验手机验证码数据异常，请重试");
                        }
                    } else {
                        // Every server-reported failure maps to 401 here; the server code is never
                        // inspected, so 4020 is not turned into 110.
                        int resultCode = 401;
                        baseListener.onFailed(resultCode, verifyResult.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<VerifyResult> call, Throwable t) {
                LogUtil.e(t);
                if (baseListener != null) {
                    baseListener.onFailed(444, "校验手机验证码网络异常，请检查网络后重试");
                }
            }
        });
    }

    /**
     * 重置密码
     */
    public void resetPassword(String password, String confirmPassword, String resetToken, final CoreRequestListener<String> baseListener) {
        UserCenterApi userCenterApi = HttpHelper.createApi(UserCenterApi.class, NetConfig.GAME_API_BASE_URL);
        // Both password fields and the reset token are forwarded to the server exactly as the
        // caller passed them.
        Call<CoreResult> resetCall = userCenterApi.resetPassword(password, confirmPassword, resetToken);

        resetCall.enqueue(new Callback<CoreResult>() {
            @Override
            public void onResponse(Call<CoreResult> call, Response<CoreResult> response) {
                if (baseListener != null) {
                    CoreResult coreResult = response.body();
                    if (coreResult == null) {
                        baseListener.onFailed(500, "重置密码时数据异常，请重试");
                    } else if (coreResult.isSuccess()) {
                        CoreResult.ResultBean resultBean = coreResult.getResult();
                        if (resultBean != null) {
                            baseListener.onSuccess(resultBean.getMessage());
                        } else {
                            baseListener.onSuccess("重置密码成功");
                        }
                    } else {
                        // As in checkPhoneVerifyCode, failures always report 401 whatever the
                        // server code is.
                        int resultCode = 401;
                        baseListener.onFailed(resultCode, coreResult.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<CoreResult> call, Throwable t) {
                LogUtil.e(t);
                if (baseListener != null) {
                    baseListener.onFailed(444, "重置密码时网络异常，请检查网络后重试");
                }
            }
        });
    }

    /**
     * 修改密码
     */
    public void changePassPassword(String token, String oldPassword, final String newPassword, String confirmPassword, final CoreRequestListener<String> baseListener) {
        UserCenterApi userCenterApi = HttpHelper.createApi(UserCenterApi.class, NetConfig.GAME_API_BASE_URL);
        // newPassword is declared final so the anonymous callback can capture it and cache it
        // after a successful change.
        Call<CoreResult> changePassPasswordCall = userCenterApi.changePassword(token, oldPassword, newPassword, confirmPassword);

        changePassPasswordCall.enqueue(new Callback<CoreResult>() {
            @Override
            public void onResponse(Call<CoreResult> call, Response<CoreResult> response) {
                if (baseListener != null) {
                    CoreResult coreResult = response.body();
                    if (coreResult == null) {
                        baseListener.onFailed(500, "修改密码时数据异常，请重试");
                    } else if (coreResult.isSuccess()) {
                        // The cache is written before the listener hears of success, so a listener
                        // that reads USER_PWD in onSuccess already sees the new value; on every
                        // failure path the previously cached value stays untouched.
                        saveNewPassword(newPassword);
                        CoreResult.ResultBean resultBean = coreResult.getResult();
                        if (resultBean != null) {
                            baseListener.onSuccess(resultBean.getMessage());
                        } else {
                            baseListener.onSuccess("密码修改成功，请牢记新密码。");
                        }
                    } else {
                        // Same mapping as bindMobile: 4020 becomes 110, and every other server
                        // code becomes 401.
                        int resultCode = 401;
                        if (coreResult.getCode() == 4020) {
                            //token失效。
                            LogUtil.d("用户会话已过期，请重新登录");
                            resultCode = 110;
                        }
                        baseListener.onFailed(resultCode, coreResult.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<CoreResult> call, Throwable t) {
                LogUtil.e(t);
                if (baseListener != null) {
                    baseListener.onFailed(444, "修改密码时网络异常，请检查网络后重试");
                }
            }
        });
    }

    private void saveNewPassword(String newPwd) {
        // NO_WRAP keeps the Base64 output on one line with no trailing newline, so the cached
        // string can be passed straight back to Base64.decode. getBytes() uses the platform
        // default charset. For example, "abc" is stored as "YWJj".
        String encodePwd = Base64.encodeToString(newPwd.getBytes(), Base64.NO_WRAP);
        //缓存 当前用户密码
        DataCacheHelper.getInstance().saveData("USER_PWD", encodePwd);
    }

    /**
     * 解绑邮箱
     */
    public void unbindUserEmail(String token, final CoreRequestListener<String> baseListener) {

        UserCenterApi userCenterApi = HttpHelper.createApi(UserCenterApi.class, NetConfig.GAME_API_BASE_URL);
        // The leading argument 1 is the only thing that distinguishes this request from
        // resetUserEmail, which sends 2 to the same unbindEmail endpoint; the token is passed
        // second.
        Call<CoreResult> unbindUserEmailCall = userCenterApi.unbindEmail(1, token);

        unbindUserEmailCall.enqueue(new Callback<CoreResult>() {
            @Override
            public void onResponse(Call<CoreResult> call, Response<CoreResult> response) {
                if (baseListener != null) {
                    CoreResult coreResult = response.body();
                    if (coreResult == null) {
                        // Each method passes its own fixed failure text, so the listener can tell
                        // which operation failed even though they all share code 500.
                        baseListener.onFailed(500, "解除邮箱绑定时数据异常，请重试");
                    } else if (coreResult.isSuccess()) {
                        CoreResult.ResultBean resultBean = coreResult.getResult();
                        if (resultBean != null) {
                            baseListener.onSuccess(resultBean.getMessage());
                        } else {
                            baseListener.onSuccess("解除邮箱绑定成功");
                        }
                    } else {
                        int resultCode = 401;
                        if (coreResult.getCode() == 4020) {
                            //token失效。
                            LogUtil.d("用户会话已过期，请重新登录");
                            resultCode = 110;
                        }
                        baseListener.onFailed(resultCode, coreResult.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<CoreResult> call, Throwable t) {
                LogUtil.e(t);
                if (baseListener != null) {
                    baseListener.onFailed(444, "解除邮箱绑定时网络异常，请检查网络后重试");
                }
            }
        });

    }

    /**
     * 重置绑定的邮箱
     */
    public void resetUserEmail(String token, final CoreRequestListener<String> baseListener) {

        UserCenterApi userCenterApi = HttpHelper.createApi(UserCenterApi.class, NetConfig.GAME_API_BASE_URL);
        // Same endpoint and response mapping as unbindUserEmail; only the leading argument
        // differs, 2 instead of 1.
        Call<CoreResult> unbindUserEmailCall = userCenterApi.unbindEmail(2, token);

        unbindUserEmailCall.enqueue(new Callback<CoreResult>() {
            @Override
            public void onResponse(Call<CoreResult> call, Response<CoreResult> response) {
                if (baseListener != null) {
                    CoreResult coreResult = response.body();
                    if (coreResult == null) {
                        baseListener.onFailed(500, "重置绑定邮箱时数据异常，请重试");
                    } else if (coreResult.isSuccess()) {
                        CoreResult.ResultBean resultBean = coreResult.getResult();
                        if (resultBean != null) {
                            baseListener.onSuccess(resultBean.getMessage());
                        } else {
                            // The fallback text is used only when a success response carries no
                            // result bean.
                            baseListener.onSuccess("重置绑定邮箱绑定成功");
                        }
                    } else {
                        int resultCode = 401;
                        if (coreResult.getCode() == 4020) {
                            //token失效。
                            LogUtil.d("用户会话已过期，请重新登录");
                            resultCode = 110;
                        }
                        baseListener.onFailed(resultCode, coreResult.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<CoreResult> call, Throwable t) {
                LogUtil.e(t);
                if (baseListener != null) {
                    baseListener.onFailed(444, "重置绑定邮箱时网络异常，请检查网络后重试");
                }
            }
        });
    }

    /**
     * 解除手机绑定
     */
    public void unbindUserPhone(String token, String phoneVerifyMsg, final CoreRequestListener<String> baseListener) {
        UserCenterApi userCenterApi = HttpHelper.createApi(UserCenterApi.class, NetConfig.GAME_API_BASE_URL);
        // The API call takes the verification message first and the token second, the reverse of
        // this method's parameter order.
        Call<CoreResult> unbindUserPhoneCall = userCenterApi.unbindMobile(phoneVerifyMsg, token);

        unbindUserPhoneCall.enqueue(new Callback<CoreResult>() {
            @Override
            public void onResponse(Call<CoreResult> call, Response<CoreResult> response) {
                if (baseListener != null) {
                    CoreResult coreResult = response.body();
                    if (coreResult == null) {
                        baseListener.onFailed(500, "解除手机绑定时数据异常，请重试");
                    } else if (coreResult.isSuccess()) {
                        CoreResult.ResultBean resultBean = coreResult.getResult();
                        if (resultBean != null) {
                            baseListener.onSuccess(resultBean.getMessage());
                        } else {
                            baseListener.onSuccess("解除手机绑定成功");
                        }
                    } else {
                        int resultCode = 401;
                        if (coreResult.getCode() == 4020) {
                            //token失效。
                            LogUtil.d("用户会话已过期，请重新登录");
                            resultCode = 110;
                        }
                        baseListener.onFailed(resultCode, coreResult.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<CoreResult> call, Throwable t) {
                LogUtil.e(t);
                if (baseListener != null) {
                    baseListener.onFailed(444, "解除手机绑定时网络异常，请检查网络后重试");
                }
            }
        });
    }

    /**
     * 通过邮箱找回密码
     */
    public void findPasswordByEmail(String userName, final BaseRequestListener baseListener) {
        UserCenterApi userCenterApi = HttpHelper.createApi(UserCenterApi.class, NetConfig.GAME_API_BASE_URL);
        // findPasswordByEmail reports through a BaseRequestListener, whose onSuccess takes no
        // argument, so any message in a success response is dropped.
        Call<CoreResult> findPasswordByEmailCall = userCenterApi.findPasswordByEmail(userName);

        findPasswordByEmailCall.enqueue(new Callback<CoreResult>() {
            @Override
            public void onResponse(Call<CoreResult> call, Response<CoreResult> response) {
                if (baseListener != null) {
                    CoreResult result = response.body();
                    if (result == null) {
                        baseListener.onFailed(500, "通过邮箱找回密码时数据异常，请重试");
                    } else if (result.isSuccess()) {
                        baseListener.onSuccess();
                    } else {
                        // No token is sent and failures are not remapped, so every server-reported
                        // failure arrives as 401.
                        int resultCode = 401;
                        baseListener.onFailed(resultCode, result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<CoreResult> call, Throwable t) {
                LogUtil.e(t);
                if (baseListener != null) {
                    baseListener.onFailed(444, "通过邮箱找回密码时网络异常，请检查网络后重试");
                }
            }
        });
    }

    /**
     * 绑定邮箱
     */
    public void bindEmail(String token, String email, final BaseRequestListener baseListener) {
        UserCenterApi userCenterApi = HttpHelper.createApi(UserCenterApi.class, NetConfig.GAME_API_BASE_URL);
        // The API call takes the email before the token, the reverse of this method's parameter
        // order.
        Call<CoreResult> bindEmailCall = userCenterApi.bindEmail(email, token);

        bindEmailCall.enqueue(new Callback<CoreResult>() {
            @Override
            public void onResponse(Call<CoreResult> call, Response<CoreResult> response) {
                if (baseListener != null) {
                    CoreResult result = response.body();
                    if (result == null) {
                        baseListener.onFailed(500, "绑定邮箱时数据异常，请重试");
                    } else if (result.isSuccess()) {
                        // As in findPasswordByEmail, the no-argument onSuccess means any result
                        // bean in the response is ignored.
                        baseListener.onSuccess();
                    } else {
                        int resultCode = 401;
                        // Same session remap as the other token-bearing methods: server code 4020
                        // reaches the listener as 110, and any other failure as 401.
                        if (result.getCode() == 4020) {
                            LogUtil.d("用户会话已过期，请重新登录");
                            resultCode = 110;
                        }
                        baseListener.onFailed(resultCode, result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<CoreResult> call, Throwable t) {
                // Logged like every other onFailure; the listener still receives only code 444 and
                // the fixed network-error text.
                LogUtil.e(t);
                if (baseListener != null) {
                    baseListener.onFailed(444, "绑定邮箱时网络异常，请检查网络后重试");
                }
            }
        });
    }
}
