/*
 * Pairs the payment dialog's view with its presenter. The presenter fetches WeChat or AcliPay pay
 * info for a prepay order, pays with it, queries the order status and cancels the order. The view
 * gets a success or failure callback for each step. The base types supply setPresenter and
 * isActive on the view and start on the presenter.
 */
package com.dalmero.payment.native_pay;

import com.dalmero.comment.mvp.CoreBasePresenter;
import com.dalmero.comment.mvp.CoreBaseView;
import com.dalmero.payment.bean.AcliPayInfo;
import com.dalmero.payment.bean.PayStatus;
import com.dalmero.payment.bean.WeChatPayInfo;

public interface NativePaymentContracts {
    interface View extends CoreBaseView<Presenter> {
        void showLogOut();

        void showGetWeChatPayInfoFail(String msg);

        void showGetWeChatInfoSuccess(WeChatPayInfo payInfo);

        void showGetAcliPayInfoFail(String msg);

        void showGetAcliPayInfoSuccess(AcliPayInfo payInfo);

        void showCancelPayOrderFail(String msg);//取消订单结果

        void showCancelPayOrderDone(PayStatus payStatus);//取消订单结果

        void payByWeChatNativeSDkFailed(String errorMessage);

        void payByAclipayNativeSDkFailed(String errorMessage);

        /**
         * Carries no data; the dialog's implementation reads title and fee from its own fragment
         * arguments.
         */
        void showPayInfo();

        void showPayStatus(PayStatus payStatus);

        void showQueryPayStatusFailed(String msg);
    }

    interface Presenter extends CoreBasePresenter {
        void getPayInfo();

        /**
         * The dialog always passes "app" as sdk_type.
         */
        void getWeChatPayInfo(String prepay, String sdk_type);

        void getAcliPayInfo(String prepay, String sdk_type);

        void payByWeChat(WeChatPayInfo payInfo);

        void payByAclipay(AcliPayInfo payInfo);

        void queryPayStatus(String prepayid);

        long getUserId();

        void cancelPayOrder(String prepay);
    }
}
