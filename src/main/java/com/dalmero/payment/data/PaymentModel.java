/*
 * Runs the client side of payments in two halves. The info, status and cancel methods send a
 * PaymentApi request and turn each reply into one listener call: onSuccess with the parsed body
 * when isSuccess is true, otherwise onFailed with 500 for a missing body, 401 for a server refusal
 * (110 when the server code is 4020), or 444 when the request itself fails. The two pay methods
 * instead build an SDK request from already signed order fields, attach a listener that turns SDK
 * outcomes into BaseRequestListener calls, and pass the request to the PayCenter singleton. No
 * state is kept between calls.
 */
package com.dalmero.payment.data;

import android.app.Activity;
import android.content.Context;

import com.dalmero.comment.GameConfig;
import com.dalmero.comment.NetConfig;
import com.dalmero.comment.mvp.BaseModel;
import com.dalmero.game.basic.net.HttpHelper;
import com.dalmero.game.basic.net.listener.BaseRequestListener;
import com.dalmero.game.basic.net.listener.CoreRequestListener;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.payment.AcliPayReq;
import com.dalmero.payment.PayCenter;
import com.dalmero.payment.WeChatPayReq;
import com.dalmero.payment.bean.AcliPayInfo;
import com.dalmero.payment.bean.PayStatus;
import com.dalmero.payment.bean.WeChatPayInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentModel extends BaseModel {

    /*和服务端交互的接口*/
    //微信支付获取支付数据
    public void getWeChatPayInfo(String prepay, String token, String sdk_type, CoreRequestListener<WeChatPayInfo> baseListener) {
        // A fresh PaymentApi is built on each call. Callbacks run wherever the Retrofit Callback
        // delivers them.
        PaymentApi payApi = HttpHelper.createApi(PaymentApi.class, NetConfig.GAME_API_BASE_URL);
        Call<WeChatPayInfo> getWeChatPayInfoCall = payApi.getWeChatPayInfo(prepay, token, sdk_type);
        // enqueue runs the request in the background, so this method returns at once and the
        // outcome comes only through the listener.
        getWeChatPayInfoCall.enqueue(new Callback<WeChatPayInfo>() {
            @Override
            public void onResponse(Call<WeChatPayInfo> call, Response<WeChatPayInfo> response) {
                // With a null listener the request is still sent, but its reply is dropped.
                if (baseListener != null) {
                    WeChatPayInfo result = response.body();
                    // Retrofit gives a null body for a non-2xx HTTP status or an empty reply, so
                    // every HTTP-level error comes out as 500 whatever its real status was.
                    if (result == null) {
                        baseListener.onFailed(500, "微信支付数据获取异常，请重试");
                    } else if (result.isSuccess()) {
                        baseListener.onSuccess(result);
                    } else {
                        // Any refusal from the server becomes 401, and only code 4020 is remapped
                        // to 110 so callers can tell an expired session apart. For example, server
                        // code 4020 gives onFailed(110, message), while 4001 gives onFailed(401,
                        // message).
                        int code = 401;
                        if (result.getCode() == 4020) {
                            LogUtil.d("用户会话已过期，请重新登录");
                            code = 110;
                        }
                        baseListener.onFailed(code, result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<WeChatPayInfo> call, Throwable t) {
                // onFailure covers failures where no usable reply arrives, such as no connection
                // or a timeout, and these are all reported as 444.
                LogUtil.e(t);
                if (baseListener != null) {
                    baseListener.onFailed(444, "微信支付数据请求网络异常，请检查网络后重试");
                }
            }
        });
    }

    //支付宝支付获取支付数据
    public void getAcliPayInfo(String prepay, String token, String sdk_type, CoreRequestListener<AcliPayInfo> baseListener) {
        PaymentApi payApi = HttpHelper.createApi(PaymentApi.class, NetConfig.GAME_API_BASE_URL);
        Call<AcliPayInfo> getAcliPayInfoCall = payApi.getAcliPayInfo(prepay, token, sdk_type);
        getAcliPayInfoCall.enqueue(new Callback<AcliPayInfo>() {
            @Override
            public void onResponse(Call<AcliPayInfo> call, Response<AcliPayInfo> response) {
                if (baseListener != null) {
                    AcliPayInfo result = response.body();
                    if (result == null) {
                        baseListener.onFailed(500, "支付宝数据获取异常，请重试");
                    } else if (result.isSuccess()) {
                        baseListener.onSuccess(result);
                    } else {
                        int code = 401;
                        if (result.getCode() == 4020) {
                            LogUtil.d("用户会话已过期，请重新登录");
                            code = 110;
                        }
                        baseListener.onFailed(code, result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<AcliPayInfo> call, Throwable t) {
                LogUtil.e(t);
                if (baseListener != null) {
                    baseListener.onFailed(444, "支付宝数据请求网络异常，请检查网络后重试");
                }
            }
        });
    }

    //向SDK层传递支付数据并拉起支付
    public void payAclipayOrder(Activity activity, String aliOrderInfo, final BaseRequestListener baseRequestListener) {
        LogUtil.d("payAlipayOrder");
        AcliPayReq acliPayReq = new AcliPayReq.Builder().with(activity)
                .setSignedAcliPayOrderInfo(aliOrderInfo)
                .create();
        acliPayReq.setOnAcliPayListener(new AcliPayReq.OnAcliPayListener() {

            @Override
            public void onPaySuccess(String resultInfo) {
                LogUtil.d("payAlipayOrder 支付成功" + resultInfo);
                baseRequestListener.onSuccess();
            }

            @Override
            public void onPayFailure(String resultInfo) {
                LogUtil.e("payAlipayOrder 支付失败 " + resultInfo);
                baseRequestListener.onFailed(500, resultInfo);
            }

            @Override
            public void onPayConfirming(String resultInfo) {
                LogUtil.d("payAlipayOrder 支付结果确认中" + resultInfo);
                baseRequestListener.onFailed(500, resultInfo);
            }
        });
        // The listener is attached before this call so it is in place by the time PayCenter
        // dispatches the request and results can come back.
        PayCenter.getInstance().sendPayRequest(acliPayReq);
    }

    //微信支付
    public void payWeiChatOrder(Activity activity, String appid, String partnerid, String prepayid, String packageValue, String noncestr, String timestamp, String sign,final BaseRequestListener baseRequestListener) {
        // Checked before any request is built. A device without a usable WeChat client fails at
        // once with -2, the same code the SDK uses below for a user cancel, so only the message
        // tells these two cases apart.
        if (!isWXAppInstalledAndSupported(activity)) {
            baseRequestListener.onFailed(-2, "该设备未安装微信客户端，无法完成支付。请安装微信客户端后重试，或换用支付宝进行支付");
            return;
        }

        // Every field is passed through as given; the signature is made elsewhere and must match
        // these exact values, or the SDK rejects the payment.
        WeChatPayReq wechatPayReq = new WeChatPayReq.Builder()
                .with(activity)
                .setAppId(appid)
                .setPartnerId(partnerid)//商家id
                .setPrepayId(prepayid)//预支付id
                .setPackageValue(packageValue)
                .setNonceStr(noncestr)
                .setTimeStamp(timestamp)
                .setSign(sign)//签名
                .create();
        wechatPayReq.setOnWeChatPayListener(new WeChatPayReq.OnWeChatPayListener() {
            @Override
            public void onPaySuccess() {
                LogUtil.d("payWeiChatOrder onPaySuccess ");
                baseRequestListener.onSuccess();
            }

            @Override
            public void onPayFailure(int errorCode) {
                LogUtil.e("payWeiChatOrder onPayFailure " + errorCode);
                String msg;
                // The raw SDK code is passed on as the failure code, and only the message is
                // chosen here. For example, -2 gives onFailed(-2, "微信支付取消"), and -1 falls to
                // default and gives onFailed(-1, "微信支付出现未知错误").
                switch (errorCode) {
                    case 0:
                        msg = "微信支付失败，交易数据异常";
                        break;
                    case -2:
                        msg = "微信支付取消";
                        break;
                    default:
                        msg = "微信支付出现未知错误";
                        break;
                }
                baseRequestListener.onFailed(errorCode, msg);
            }
        });
        PayCenter.getInstance().sendPayRequest(wechatPayReq);
    }

    //主动查询支付状态
    public void queryPayStatus(String prepayId, final CoreRequestListener<PayStatus> baseListener) {
        PaymentApi payApi = HttpHelper.createApi(PaymentApi.class, NetConfig.GAME_API_BASE_URL);
        Call<PayStatus> queryPayStatusCall = payApi.getPayStatus(prepayId);
        queryPayStatusCall.enqueue(new Callback<PayStatus>() {
            @Override
            public void onResponse(Call<PayStatus> call, Response<PayStatus> response) {
                if (baseListener != null) {
                    PayStatus result = response.body();
                    if (result == null) {
                        baseListener.onFailed(500, "查询支付状态数据异常，请重试");
                    } else if (result.isSuccess()) {
                        baseListener.onSuccess(result);
                    } else {
                        int code = 401;
                        if (result.getCode() == 4020) {
                            LogUtil.d("查询支付状态，用户会话已过期，请重新登录");
                            code = 110;
                        }
                        baseListener.onFailed(code, result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<PayStatus> call, Throwable t) {
                LogUtil.e(t);
                if (baseListener != null) {
                    baseListener.onFailed(444, "查询支付状态数据请求网络异常，请检查网络后重试");
                }
            }
        });
    }


    //取消一个支付订单
    public void cancelPayOrder(String prepay, String token, String os, String ver, final CoreRequestListener<PayStatus> baseListener) {
        PaymentApi payApi = HttpHelper.createApi(PaymentApi.class, NetConfig.GAME_API_BASE_URL);
        Call<PayStatus> cancelPayOrderCall = payApi.cancelPayOrder(prepay, token, os, ver);
        cancelPayOrderCall.enqueue(new Callback<PayStatus>() {
            @Override
            public void onResponse(Call<PayStatus> call, Response<PayStatus> response) {
                if (baseListener != null) {
                    PayStatus result = response.body();
                    if (result == null) {
                        baseListener.onFailed(500, "取消支付状态状态数据异常，请重试");
                    } else if (result.isSuccess()) {
                        baseListener.onSuccess(result);
                    } else {
                        int code = 401;
                        if (result.getCode() == 4020) {
                            LogUtil.d("取消支付状态，用户会话已过期，请重新登录");
                            code = 110;
                        }
                        baseListener.onFailed(code, result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<PayStatus> call, Throwable t) {
                LogUtil.e(t);
                if (baseListener != null) {
                    baseListener.onFailed(444, "取消支付状态状态数据请求网络异常，请检查网络后重试");
                }
            }
        });
    }


    /**
     * Builds a new IWXAPI with the configured app id on each call. Both checks must pass: the
     * client must be installed and must report a supported API level above 0. The method is
     * protected, so a subclass can override it.
     */
    protected boolean isWXAppInstalledAndSupported(Context context) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, GameConfig.getWeChatAppId());
        return msgApi.isWXAppInstalled() && msgApi.getWXAppSupportAPI() > 0;
    }
}
