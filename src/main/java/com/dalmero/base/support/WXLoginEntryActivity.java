/*
 * Receives the WeChat SDK's callback after a login authorization request and turns it into an app
 * event. Each delivered intent, whether at creation or on re-delivery, goes to the SDK handle,
 * which calls back onResp. An authorization response is logged with a readable result, its code is
 * posted on the default EventBus as a LoginEvent, and the activity finishes. The SDK handle is
 * detached when the activity is destroyed.
 */
package com.dalmero.base.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalmero.comment.GameConfig;
import com.dalmero.comment.events.LoginEvent;
import com.dalmero.game.basic.utils.LogUtil;
import org.greenrobot.eventbus.EventBus;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录的回调Activity
 */

public class WXLoginEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("WXEntryActivity onCreate");
        super.onCreate(savedInstanceState);

        // The handle is created per activity instance with the configured app id. onNewIntent uses
        // it without a null check, so it must exist first.
        api = WXAPIFactory.createWXAPI(this, GameConfig.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.d("WXEntryActivity onNewIntent");
        super.onNewIntent(intent);

        // Replacing the stored intent keeps getIntent consistent with the intent just handed to
        // the SDK.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtil.d("WXEntryActivity onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        String result;

        LogUtil.d("onWXResp, errCode = " + baseResp.errCode);


            LogUtil.d("onWXResp, getType() = " + baseResp.getType());

            if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {

                // The switch only picks the log text. The code below is read and posted for every
                // outcome, including denial and cancel.
                switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = "微信授权被拒绝";
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "微信授权取消";
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    result = "微信授权完成";
                    break;
                default:
                    result = "微信授权失败 " + baseResp.errCode;
                    break;
                }

                String code = ((SendAuth.Resp) baseResp).code;
                LogUtil.d(result + "，授权码为：" + code);

                // 通过 EventBus 发送收到授权码的登录事件
                LoginEvent wxAuthCodeReceivedEvent = new LoginEvent(LoginEvent.Type.RECEIVE_WECHAT_AUTH_CODE, code);
                EventBus.getDefault().post(wxAuthCodeReceivedEvent);

            }
            // Finishing runs for any response type, so the activity closes after each response
            // callback.
            this.finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (api != null) {
            api.detach();
        }

    }
}
