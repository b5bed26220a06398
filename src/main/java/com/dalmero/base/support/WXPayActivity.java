/*
 * Receives the WeChat SDK's payment callback and forwards the result code to the payment center
 * service. Each intent, whether at creation or on re-delivery, goes to the SDK handle, which calls
 * onResp. That method looks up the payment service through the component router and passes it the
 * error code if found. It finishes the activity in either case.
 */
package com.dalmero.base.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalmero.comment.GameConfig;
import com.dalmero.comment.component.ComponentRouter;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.componentservice.payment.IPaymentCenterService;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 用于处理微信支付回调结果的Activity
 */

public class WXPayActivity extends Activity implements IWXAPIEventHandler {
    private final static String TAG = "WXPayActivity";
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, GameConfig.WX_APP_ID);
        // The SDK parses the launching intent here and can call onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d(TAG, "WXPayActivity onReq type = " + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "WXPayActivity onResp type = " + resp.getType());

        Log.d(TAG, "WXPayActivity onPayFinish, errCode = " + resp.errCode);
        IPaymentCenterService paymentService = getPaymentCenterService();
        if (paymentService != null) {
            // Only the numeric error code is forwarded; the response type is logged but not
            // checked.
            paymentService.notifyWXPayResponse(resp.errCode);
        }

        this.finish();
    }

    /**
     * Looks the service up by the interface's simple name. It returns null, with an error log,
     * when nothing is registered or the registered object has another type.
     */
    private IPaymentCenterService getPaymentCenterService() {
        IPaymentCenterService service = null;
        Object component =  ComponentRouter.getInstance().getService(IPaymentCenterService.class.getSimpleName());
        if (component != null && component instanceof IPaymentCenterService) {
            service = (IPaymentCenterService) component;
        } else {
            LogUtil.e("WXPayActivity getPaymentCenterService error, not found available IPaymentCenterService.");
        }
        return service;
    }
}
