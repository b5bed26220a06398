/*
 * Payment service that is registered in the component router. It builds the H5 and native payment
 * dialogs, each wired by a presenter to a fresh PaymentModel. It also forwards WeChat pay results
 * to the request that WeChatPayAPI reports as current. The holder class creates the singleton on
 * the first getInstance call.
 */
package com.dalmero.payment;

import android.app.DialogFragment;

import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.componentservice.payment.IPaymentCenterService;
import com.dalmero.payment.data.PaymentModel;
import com.dalmero.payment.h5_pay.H5PaymentDialogFragment;
import com.dalmero.payment.h5_pay.H5PaymentPresenter;
import com.dalmero.payment.native_pay.NativePaymentDialogFragment;
import com.dalmero.payment.native_pay.NativePaymentPresenter;

public class PaymentCenterServiceImpl implements IPaymentCenterService {
    private static class PaymentCenterServiceHolder {
        private static final PaymentCenterServiceImpl INSTANCE = new PaymentCenterServiceImpl();
    }

    private PaymentCenterServiceImpl() {
    }

    public static PaymentCenterServiceImpl getInstance() {
        return PaymentCenterServiceHolder.INSTANCE;
    }

    @Override
    public DialogFragment createH5PaymentDialogFragment() {
        H5PaymentDialogFragment paymentDialogFragment = H5PaymentDialogFragment.newInstance();
        // 构建数据模型
        PaymentModel data = new PaymentModel();

        // presenter 与 view 相互绑定
        new H5PaymentPresenter(data, paymentDialogFragment);

        return paymentDialogFragment;
    }

    @Override
    public DialogFragment createNativePaymentDialogFragment() {
        NativePaymentDialogFragment paymentDialogFragment = NativePaymentDialogFragment.newInstance();
        // 构建数据模型
        PaymentModel data = new PaymentModel();

        // presenter 与 view 相互绑定
        new NativePaymentPresenter(data, paymentDialogFragment);

        return paymentDialogFragment;
    }

    @Override
    public void notifyWXPayResponse(int errCode) {
        // The code goes to whichever request WeChatPayAPI holds as current, and onResp there
        // treats 0 as success and any other value as failure. With no current request the code is
        // only logged.
        WeChatPayReq weChatPayReq = WeChatPayAPI.getInstance().getCurrentWeChatPayReq();
        if (weChatPayReq != null) {
            weChatPayReq.onResp(errCode);
        } else {
            LogUtil.e("onResp weChatPayReq is null.");
        }
    }
}
