/*
 * Lets the user pick WeChat or AcliPay for a prepared order, asks the presenter for that channel's
 * pay info, and hands the info back to the presenter to pay. Order data comes from fragment
 * arguments: prepayInfo for pay requests and cancellation, PRE_PAY_ID for status queries and
 * results, and title and feePay for display and statistics. Every ending, whether a queried status
 * or a failed query, goes through notifyPaymentDone. That method reports statistics, cancels the
 * order unless payment succeeded, posts a PaymentEvent carrying the status as JSON over EventBus,
 * and dismisses the dialog. Statistics calls are skipped when no IStatisticsService is registered.
 */
package com.dalmero.payment.native_pay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalmero.comment.component.ComponentRouter;
import com.dalmero.comment.events.ControlEvent;
import com.dalmero.comment.events.PaymentEvent;
import com.dalmero.game.R;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.basic.utils.ToastUtil;
import com.dalmero.game.basicres.fragment.BaseDialogFragment;
import com.dalmero.game.componentservice.statistics.IStatisticsService;
import com.dalmero.game.componentservice.statistics.StatisticsServiceConstants.GamePaymentType;
import com.dalmero.payment.bean.AcliPayInfo;
import com.dalmero.payment.bean.PayStatus;
import com.dalmero.payment.bean.WeChatPayInfo;
import com.dalmero.payment.data.PaymentModel;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.google.gson.Gson;

public class NativePaymentDialogFragment extends BaseDialogFragment
        implements View.OnClickListener, NativePaymentContracts.View {

    private CheckBox weChatCheckBox;
    private CheckBox aLiCheckBox;

    private NativePaymentContracts.Presenter mPresenter;

    /**
     * Stays false, so neither back press nor an outside tap dismisses the dialog; within this
     * class only showLogOut and notifyPaymentDone close it.
     */
    private boolean isCancelable = false;

    private TextView tradeNameText;
    private TextView amountText;
    /**
     * Set by reportPaymentStart when pay is pressed and reused by reportPaymentDone. An unknown
     * channel leaves its previous value, initially 0.
     */
    int gamePaymentType;

    public static NativePaymentDialogFragment newInstance() {
        return new NativePaymentDialogFragment();
    }


    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when the same subscriber is registered twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // While stopped, the fragment is unregistered and receives no events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        android.view.View layout = inflater.inflate(R.layout.dialog_payment, container, false);
        // Window features must be requested before the dialog's content is set, which is why this
        // happens during view creation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(isCancelable);
        setCancelable(isCancelable);

        // The null check keeps any presenter already supplied through setPresenter.
        if (mPresenter == null) {
            mPresenter = new NativePaymentPresenter(new PaymentModel(), this);
        }

        tradeNameText = layout.findViewById(R.id.tv_name_content);
        amountText = layout.findViewById(R.id.tv_money_content);
        weChatCheckBox = layout.findViewById(R.id.cb_wechat);
        aLiCheckBox = layout.findViewById(R.id.cb_ali);
        layout.findViewById(R.id.layout_payment_wechat).setOnClickListener(this);
        layout.findViewById(R.id.layout_payment_ali).setOnClickListener(this);
        layout.findViewById(R.id.btn_pay).setOnClickListener(this);
        layout.findViewById(R.id.iv_close).setOnClickListener(this);

        return layout;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtil.d("NativePaymentDialogFragment onViewStateRestored");
        if (mPresenter == null) {
            mPresenter = new NativePaymentPresenter(new PaymentModel(), this);
        }
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public void onViewCreated(android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreateView has already assigned mPresenter by now, so it is non-null here.
        mPresenter.start();
    }

    @Override
    public void onClick(android.view.View v) {
        int id = v.getId();
        // The two rows behave as a radio pair: checking one unchecks the other.
        if (id == R.id.layout_payment_wechat) {
            weChatCheckBox.setChecked(true);
            aLiCheckBox.setChecked(false);
        } else if (id == R.id.layout_payment_ali) {
            weChatCheckBox.setChecked(false);
            aLiCheckBox.setChecked(true);
        } else if (id == R.id.btn_pay) {
            // Without prepayInfo, the user sees a toast and no pay request or statistics report is
            // made.
            String prepay = getArguments().getString("prepayInfo");
            if (TextUtils.isEmpty(prepay)) {
                ToastUtil.showApplicationToast("支付数据异常，请退出后重试。");
                return;
            }
            String paymentType = "unknown";
            // If neither box is checked, no request is sent, but reportPaymentStart still runs
            // with "unknown", which only logs and leaves gamePaymentType unchanged.
            if (aLiCheckBox.isChecked()) {
                ToastUtil.showApplicationToast("支付宝");
                paymentType = "aclipay";
                mPresenter.getAcliPayInfo(prepay, "app");
            } else if (weChatCheckBox.isChecked()) {
                ToastUtil.showApplicationToast("微信支付");
                paymentType = "wechat";
                mPresenter.getWeChatPayInfo(prepay, "app");
            }

            reportPaymentStart(paymentType);

        } else if (id == R.id.iv_close) {
            // Closing does not dismiss directly. The dialog ends when the query result, or its
            // failure, reaches notifyPaymentDone.
            String prepay_id = getArguments().getString("PRE_PAY_ID");
            //这里是强制主动查询支付结果。
            mPresenter.queryPayStatus(prepay_id);
        }
    }

    @Override
    public void setPresenter(NativePaymentContracts.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        // Tied to attachment, so callbacks arriving after the fragment is removed are skipped by
        // presenters that check it.
        return isAdded();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentEvent(PaymentEvent event) {

    }

    /**
     * Posts a ControlEvent with code 777 for listeners elsewhere after closing the dialog.
     */
    @Override public void showLogOut() {
        dismissAllowingStateLoss();
        ControlEvent controlEvent = new ControlEvent(777);
        EventBus.getDefault().post(controlEvent);
    }

    @Override public void showGetWeChatPayInfoFail(String msg) {
        ToastUtil.showApplicationToast(msg);
    }

    @Override public void showGetWeChatInfoSuccess(WeChatPayInfo payInfo) {
        LogUtil.d("showGetWeChatInfoSuccess ");
        // The fetched info goes straight back to the presenter to carry out the payment.
        mPresenter.payByWeChat(payInfo);
    }

    @Override public void showGetAcliPayInfoFail(String msg) {
        ToastUtil.showApplicationToast(msg);
    }

    @Override public void showGetAcliPayInfoSuccess(AcliPayInfo payInfo) {
        LogUtil.d("showGetWeChatInfoSuccess ");
        mPresenter.payByAclipay(payInfo);
    }

    /**
     * Both cancellation callbacks do nothing. The cancel request is issued from notifyPaymentDone
     * just before the dialog is dismissed.
     */
    @Override public void showCancelPayOrderFail(String msg) {
    }

    @Override public void showCancelPayOrderDone(PayStatus payStatus) {
    }

    @Override public void payByWeChatNativeSDkFailed(String errorMessage) {
        ToastUtil.showApplicationToast(errorMessage);
    }

    @Override public void payByAclipayNativeSDkFailed(String errorMessage) {
        ToastUtil.showApplicationToast(errorMessage);
    }

    @Override public void showPayInfo() {
        String title = getArguments().getString("title");
        // getDouble yields 0.0 when feePay is missing. The format prints the boxed value, so 12.5
        // becomes "￥12.5" and 12 becomes "￥12.0".
        Double payFee = getArguments().getDouble("feePay");
        tradeNameText.setText(title);
        amountText.setText(String.format("￥%s", payFee));
    }

    @Override public void showPayStatus(PayStatus payStatus) {
        // A missing status or result is routed to the failure path, which still produces a result
        // for listeners.
        if (payStatus == null || payStatus.getResult() == null) {
            LogUtil.d("NativePaymentDialogFragment showPayStatus payStatus is null");
            showQueryPayStatusFailed("query payStatus response is null");
            return;
        }
        String prePayId = payStatus.getResult().getPrepay_id();
        LogUtil.d("NativePaymentDialogFragment showPayStatus " + prePayId);
        notifyPaymentDone(prePayId, payStatus);
    }

    @Override public void showQueryPayStatusFailed(String msg) {
        ToastUtil.showApplicationToast(msg);
        String prepay_id = getArguments().getString("PRE_PAY_ID");
        reportError("支付页面", " showQueryPayStatusFailed:" + msg + " prepay_id=" + prepay_id);
        //需要触发一个结果。
        PayStatus payStatus = new PayStatus();
        payStatus.setCode(4000);
        payStatus.setSuccess(false);
        payStatus.setMessage(msg);
        PayStatus.ResultBean resultBean = new PayStatus.ResultBean();
        resultBean.setPrepay_id(prepay_id);
        resultBean.setStatus("unknown");
        resultBean.setStatus_message(msg);
        payStatus.setResult(resultBean);
        notifyPaymentDone(prepay_id, payStatus);
    }

    private void notifyPaymentDone(String prepay_id, PayStatus payStatus) {
        PaymentEvent event = new PaymentEvent();
        event.setPrepay_id(prepay_id);
        // Statistics and the possible cancellation run before the event is posted and the dialog
        // dismissed.
        reportPaymentDone(prepay_id, payStatus);
        try {
            // If serialization throws, the error is logged and the event is still posted, without
            // a pay result.
            event.setPayResult(new Gson().toJson(payStatus, PayStatus.class));
        } catch (Exception e) {
            LogUtil.e(e);
        }
        EventBus.getDefault().post(event);
        dismissAllowingStateLoss();
    }

    private void reportPaymentStart(String payType) {
        // Maps "wechat" and "aclipay" to statistics constants; any other type only logs.
        switch (payType) {
            case "wechat":
                gamePaymentType = GamePaymentType.WECHAT_PAY;
                break;
            case "aclipay":
                gamePaymentType = GamePaymentType.ACLIPAY;
                break;
            default:
                LogUtil.e("未知支付类型： " + payType);
                break;
        }
        String prepay_id = getArguments().getString("PRE_PAY_ID");
        String userId = String.valueOf(mPresenter.getUserId());
        String title = getArguments().getString("title");
        Double payFee = getArguments().getDouble("feePay");
        IStatisticsService service = getStatisticsService();
        if (service != null) {
            service.onChargeRequest(userId, prepay_id, title, payFee, gamePaymentType);
        }
    }

    private void reportPaymentDone(String prepayId, PayStatus payStatus) {
        // All four conditions are needed for a success report. For example, isSuccess true with
        // status "unknown" leads to cancellation instead.
        if (payStatus != null &&
                payStatus.isSuccess() &&
                payStatus.getResult() != null &&
                "success".equals(payStatus.getResult().getStatus())) {
            LogUtil.d("report charge success");
            IStatisticsService service = getStatisticsService();
            if (service != null) {
                double payFee = payStatus.getResult().getFee_pay();
                double payDiscount = payStatus.getResult().getFee_discount();
                service.onChargeSuccess(String.valueOf(mPresenter.getUserId()), prepayId, payFee,
                        payDiscount, gamePaymentType);
            }
        } else {
            LogUtil.d("report payment done, payStatus not success.");
            // Cancellation uses the prepayInfo argument, not PRE_PAY_ID.
            String prepay = getArguments().getString("prepayInfo");
            mPresenter.cancelPayOrder(prepay);
        }
    }

    private void reportError(String event, String msg) {
        IStatisticsService service = getStatisticsService();
        if (service != null) {
            service.reportError(event, msg);
        }
    }

    /**
     * Looks the service up by the interface's simple name. Returns null when nothing is registered
     * or the object has the wrong type, and every caller checks for null.
     */
    private IStatisticsService getStatisticsService() {
        Object service = ComponentRouter.getInstance()
                .getService(IStatisticsService.class.getSimpleName());
        IStatisticsService statisticsService = null;
        if (service != null && service instanceof IStatisticsService) {
            statisticsService = (IStatisticsService) service;
        } else {
            LogUtil.e("LoginPresenter getStatisticsService error, not found available "
                    + "IStatisticsService.");
        }
        return statisticsService;
    }
}
