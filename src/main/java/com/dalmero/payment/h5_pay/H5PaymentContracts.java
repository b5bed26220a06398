/*
 * Declares the contract between the H5 payment screen and its presenter. The view asks the
 * presenter to query or cancel a payment by prepay id. Outcomes come back through the view's show
 * methods: a status, a failure message, or a logout request.
 */
package com.dalmero.payment.h5_pay;

import com.dalmero.comment.mvp.CoreBasePresenter;
import com.dalmero.comment.mvp.CoreBaseView;
import com.dalmero.payment.bean.PayStatus;

public interface H5PaymentContracts {
    /**
     * <p>定义Presenter相关方法接口，业务操作方法。
     * <p>支付页面相关业务操作，主要有查询支付状态、取消订单
     */
    interface Presenter extends CoreBasePresenter {
        void cancelPayOrder(String prepayId);

        long getUserId();

        void queryPayStatus(String prepayId);
    }

    /**
     * <p>定义view端操作接口方法，主要是返回或显示model请求返回的数据操作。
     * <p>包括：显示数据，显示错误信息，显示加载框、进度条、空数据时的操作等。
     */
    interface View extends CoreBaseView<Presenter> {
        void showCancelPayOrderDone(PayStatus payStatus);

        void showCancelPayOrderFail(String msg);

        void showLogOut();

        void showPayStatus(PayStatus payStatus);

        void showQueryPayStatusFailed(String msg);
    }
}
