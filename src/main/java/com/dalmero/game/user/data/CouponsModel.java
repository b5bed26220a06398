/*
 * Fetches the coupon list for an app and user token from the user-center service and reports the
 * result through a CoreRequestListener. The Retrofit call runs asynchronously. Each outcome
 * becomes either onSuccess with the list or onFailed with a numeric code: 500 for a missing body
 * or list, 401 or 110 for a failure reported by the server, and 444 for a transport error.
 */
package com.dalmero.game.user.data;

import com.dalmero.comment.NetConfig;
import com.dalmero.comment.mvp.BaseModel;
import com.dalmero.game.basic.ContextHolder;
import com.dalmero.game.basic.net.HttpHelper;
import com.dalmero.game.basic.net.listener.CoreRequestListener;
import com.dalmero.game.basic.utils.AppUtil;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.user.bean.CouponBean;
import com.dalmero.game.user.bean.Promotion;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CouponsModel extends BaseModel {

    public void getPromotionList(int appId, final String token, final CoreRequestListener<List<CouponBean>> baseListener) {
        // A new API proxy is built for every request against the game base URL, and the running
        // app's package name is sent as the bundle field.
        UserCenterApi userCenterApi = HttpHelper.createApi(UserCenterApi.class, NetConfig.GAME_API_BASE_URL);
        Call<Promotion> getPromotionListCall = userCenterApi.checkPromotionNotification(appId, token, AppUtil.getPackageName(ContextHolder.getAppContext()));
        getPromotionListCall.enqueue(new Callback<Promotion>() {
            @Override
            public void onResponse(Call<Promotion> call, Response<Promotion> response) {
                // With a null listener the response is dropped without any further work.
                if(baseListener != null){
                    Promotion result = response.body();
                    // Retrofit also calls onResponse for non-2xx HTTP statuses, where body() is
                    // null, so those cases end here as code 500.
                    if (result == null) {
                        baseListener.onFailed(500, "\u83b7\u53d6\u4f18\u60e0\u6570\u636e\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
                        return;
                    }

                    if (result.isSuccess()) {
                        List<CouponBean> couponBeanList = result.getResult();
                        if (couponBeanList != null) {
                            baseListener.onSuccess(couponBeanList);
                        } else {
                            baseListener.onFailed(500, "\u83b7\u53d6\u4f18\u60e0\u6570\u636e\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
                        }
                    } else {
                        int errorCode = 401;
                        // Server code 4020 becomes 110 so callers can tell an expired session
                        // apart. Any other server code, for example 3, reaches the listener as 401
                        // with the server's own message.
                        if (result.getCode() == 4020) {
                            errorCode = 110;
                            LogUtil.d("\u7528\u6237\u4f1a\u8bdd\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
                        }
                        baseListener.onFailed(errorCode, result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Promotion> call, Throwable t) {
                LogUtil.e(t);
                if(baseListener != null){
                    baseListener.onFailed(444, "\u83b7\u53d6\u4f18\u60e0\u6570\u636e\u8bf7\u6c42\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                }
            }
        });
    }
}
