/*
 * Shows an H5 payment page in a dialog-hosted WebView that the user cannot dismiss by touching
 * outside or pressing back. Through a JavaScript bridge it hands the page a login token and
 * payment data. It routes WeChat and Alipay scheme links to outside apps. When the user taps
 * close, or the page reports a result, it asks the presenter for the payment status. Both
 * showPayStatus and showQueryPayStatusFailed end in notifyPaymentDone, which reports statistics,
 * posts a PaymentEvent on EventBus and dismisses the dialog. The arguments bundle supplies the
 * page URL, the prepay id and the data passed to the page, and EventBus registration lasts from
 * onStart to onStop.
 */
package com.dalmero.payment.h5_pay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalmero.comment.Constants;
import com.dalmero.comment.NetConfig;
import com.dalmero.comment.component.ComponentRouter;
import com.dalmero.comment.events.ControlEvent;
import com.dalmero.comment.events.PaymentEvent;
import com.dalmero.game.R;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.basic.utils.ToastUtil;
import com.dalmero.game.basicres.fragment.BaseDialogFragment;
import com.dalmero.game.componentservice.statistics.IStatisticsService;
import com.dalmero.game.componentservice.statistics.StatisticsServiceConstants.GamePaymentType;
import com.dalmero.payment.bean.PayInfo;
import com.dalmero.payment.bean.PayStatus;
import com.dalmero.payment.data.PaymentModel;
import com.dalmero.payment.view.H5PayWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.google.gson.Gson;

import java.util.HashMap;

public class H5PaymentDialogFragment extends BaseDialogFragment implements View.OnClickListener, H5PaymentContracts.View {
    private FrameLayout frameLayoutH5Pay;
    private H5PaymentContracts.Presenter mPresenter;
    private H5PayWebView mPayWebView;
    private ProgressBar progressBarWeb;
    /**
     * WebChromeClient reports progress from 0 to 100, so this value marks a fully loaded page.
     */
    private final int WEBVIEW_MAX_PROGRESS = 100;
    /**
     * Never reassigned, so back presses and outside touches never dismiss the dialog. The close
     * icon is the way out, and it queries status before anything closes.
     */
    private boolean isCancelable = false;
    /**
     * The host of this URL also decides, in executePayInitJsCallback, whether the current page may
     * receive the token.
     */
    private String selectUrl;
    /**
     * prePayInfo, paySupportSdk and payInfoJson are read once from arguments in onCreateView and
     * pasted into the script sent to the page's Init callback.
     */
    private String prePayInfo;
    private String paySupportSdk;
    private String payInfoJson;

    /**
     * Keeps its default of 0 until the page sends Track("pay_start", ...). It is reused later by
     * reportPaymentDone.
     */
    int gamePaymentType;//上报支付相关，支付类型

    /**
     * Creates the fragment without arguments. The caller must call setArguments before showing it,
     * because onCreateView, the close path and the JS bridge all read the bundle.
     */
    public static H5PaymentDialogFragment newInstance() {
        return new H5PaymentDialogFragment();
    }

    public H5PaymentDialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_h5_payment, container, false);
        frameLayoutH5Pay = root.findViewById(R.id.fl_h5_pay);
        progressBarWeb = root.findViewById(R.id.progress_web);

        // Reads the keys selectUrl, prepayInfo, supportNativeSDK and payInfoJsonString. PRE_PAY_ID
        // is read later, when status is queried.
        selectUrl = getArguments().getString("selectUrl");
        prePayInfo = getArguments().getString("prepayInfo");
        paySupportSdk = getArguments().getString("supportNativeSDK");
        payInfoJson = getArguments().getString("payInfoJsonString");
        // Window features must be requested before the dialog's content view is set, and
        // DialogFragment sets it only after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(isCancelable);
        setCancelable(isCancelable);

        // Created lazily, so a presenter already injected through setPresenter is kept.
        if (mPresenter == null) {
            mPresenter = new H5PaymentPresenter(new PaymentModel(), this);
        }

        mPayWebView = root.findViewById(R.id.webview_pay);
        // Must run after mPayWebView is assigned, because it replaces the WebView's layout params.
        setLayoutHeight();

        // The clients and bridge are installed before loadUrl, so the first page already sees the
        // GameboyPay object and the URL routing.
        initWebView();
        // With no URL nothing is loaded, so the user can only leave through the close icon.
        if (TextUtils.isEmpty(selectUrl)) {
            ToastUtil.showApplicationToast("支付链接异常，请关闭支付窗口后重试。");
            reportError("支付页面", "支付链接异常，请关闭支付窗口后重试。");
        } else {
            mPayWebView.loadUrl(selectUrl);
        }

        ImageView ivCloseDialog = root.findViewById(R.id.iv_close);
        ivCloseDialog.setOnClickListener(this);
        return root;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        LogUtil.d("H5PaymentDialogFragment onViewStateRestored");
        // onCreateView has normally created the presenter by this point, so this only fills it in
        // if it is still missing.
        if (mPresenter == null) {
            mPresenter = new H5PaymentPresenter(new PaymentModel(), this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            closeDialogAndReport();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus.register throws if the subscriber is already registered, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.d("onConfigurationChanged");
        // Re-applies the orientation-based height ratio after rotation.
        setLayoutHeight();
    }

    @Override
    public void onDestroyView() {
        dismissLoadingDialog();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Tear-down order: detach from the parent, drop child views, then destroy. Setting the
        // field to null lets the posted callback in executePayInitJsCallback see that the WebView
        // is gone.
        if (mPayWebView != null) {
            mPayWebView.setKeepScreenOn(false);
            ((ViewGroup) mPayWebView.getParent()).removeView(mPayWebView);
            mPayWebView.removeAllViews();
            mPayWebView.destroy();
            mPayWebView = null;
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentEvent(PaymentEvent event) {

    }

    @Override
    public void setPresenter(H5PaymentContracts.Presenter presenter) {
        mPresenter = presenter;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mPayWebView.setWebViewClient(webViewClient);
        // "GameboyPay" is the global name the page uses to call JSPayInterface. Only its
        // @JavascriptInterface methods are reachable from script.
        mPayWebView.addJavascriptInterface(new JSPayInterface(), "GameboyPay");// 添加js交互接口类

        mPayWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(getViewActivity());
                b.setTitle("提示");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                b.setCancelable(false);
                b.create().show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // onPageFinished also hides the spinner. showContent is idempotent, so whichever
                // fires first wins.
                if (newProgress == WEBVIEW_MAX_PROGRESS) {
                    showContent();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    WebViewClient webViewClient = new WebViewClient() {
        // One flag per client instance, shared by every URL for the dialog's lifetime. The
        // script-redirect workaround below therefore runs at most once.
        boolean firstVisit = true;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d("shouldOverrideUrlLoading " + url);
            // startActivity throws when no app handles the weixin scheme. The catch then toasts,
            // reports the error and shows an explanatory dialog.
            if (url.startsWith("weixin://")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    ToastUtil.showApplicationToast("该手机没有安装微信");
                    reportError("支付页面", "微信支付失败，该手机没有安装微信");
                    new AlertDialog.Builder(getViewActivity())
                            .setTitle("支付中心")
                            .setMessage("该手机没有安装微信客户端，请安装微信后重新完成支付，或换用支付宝进行支付")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    }).create().show();
                }
            } else if (url.startsWith("alipays://") || url.startsWith("alipay")) {
                try {
                    getViewActivity().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    LogUtil.d("启动支付宝失败，换成网页支付");
                }
            } else if (url.startsWith("http") || url.startsWith("https")) {
                if (url.contains(Constants.WX_PAY_HOST)) {
                    String referer;
                    if (!TextUtils.isEmpty(selectUrl)) {
                        // referer取支付页面链接的scheme与host
                        Uri uri = Uri.parse(selectUrl);
                        String scheme = uri.getScheme();
                        String host = uri.getHost();
                        referer = scheme + "://" + host;
                    } else {
                        referer = NetConfig.WX_H5_PAY_HOST;
                    }
                    LogUtil.d("referer=" + referer);
                    // On these two releases the first WX URL triggers a small HTML page, based at
                    // the referer, whose script navigates to the URL. That navigation comes back
                    // here with firstVisit false and simply returns false.
                    if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                        // 这两个系统版本以referer为baseUrl加载跳转脚本
                        if (firstVisit) {
                            view.loadDataWithBaseURL(referer, "<script>window.location.href=\"" + url + "\";</script>", "text/html", "utf-8", null);
                            firstVisit = false;
                        }
                        return false;
                    } else {
                        // On other releases the URL is loaded with an explicit Referer header.
                        // Returning true cancels the original load, which would go out without
                        // that header.
                        HashMap<String, String> map = new HashMap<>(1);
                        map.put("Referer", referer);
                        view.loadUrl(url, map);
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            String errorInfo = "onReceivedError failingUrl: " + failingUrl + "\nerrorCode: " + errorCode + " description: " + description;
            LogUtil.e(errorInfo);
            // Reports the failing URL, error code and description to statistics. The page itself
            // is left as the WebView shows it.
            reportError("支付WEB页面", "onReceivedError=" + errorInfo);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Hides the spinner even when the page that finished is an error page.
            showContent();
        }
    };

    private void showContent() {
        if (progressBarWeb != null && progressBarWeb.getVisibility() != View.GONE) {
            progressBarWeb.setVisibility(View.GONE);
        }
    }

    private void closeDialogAndReport() {
        // Closing does not dismiss directly. It queries status by the PRE_PAY_ID argument, and
        // dismissal happens in notifyPaymentDone once showPayStatus or showQueryPayStatusFailed
        // runs.
        String prepay_id = getArguments().getString("PRE_PAY_ID");
        mPresenter.queryPayStatus(prepay_id);
    }

    private void notifyPaymentDone(String prepay_id, PayStatus payStatus) {
        // Statistics, or the cancel request, go out before the event is posted and the dialog
        // closes.
        reportPaymentDone(prepay_id , payStatus);

        PaymentEvent event = new PaymentEvent();
        event.setPrepay_id(prepay_id);
        try {
            // The PayStatus travels as JSON in payResult. If serialization throws, the event is
            // still posted without it.
            event.setPayResult(new Gson().toJson(payStatus, PayStatus.class));
        } catch (Exception e) {
            LogUtil.e(e);
        }
        EventBus.getDefault().post(event);
        // Unlike dismiss(), this still works after the host's state has been saved, so a late
        // status reply can close the dialog.
        dismissAllowingStateLoss();
    }

    @Override
    public boolean isActive() {
        // Used by the Init bridge call to skip the callback once the fragment is detached.
        return isAdded();
    }

    @Override
    public void showLogOut() {
        dismissAllowingStateLoss();
        // The dialog closes first, then ControlEvent(777) goes to its EventBus subscribers.
        ControlEvent controlEvent = new ControlEvent(777);
        EventBus.getDefault().post(controlEvent);
    }

    @Override
    public void showCancelPayOrderFail(String msg) {
        LogUtil.d("showCancelPayOrderFail " + msg);
    }

    @Override
    public void showCancelPayOrderDone(PayStatus payStatus) {
        // Falls back to "unknown" when the status or its result is null.
        String msg = "unknown";
        if (payStatus != null && payStatus.getResult() != null) {
            msg = payStatus.getResult().getStatus_message();
        }
        LogUtil.d("showCancelPayOrderDone " + msg);
    }

    @Override
    public void showPayStatus(PayStatus payStatus) {
        if (payStatus != null && payStatus.getResult() != null) {
            // The prepay id comes from the server response, not from the arguments.
            String prePayId = payStatus.getResult().getPrepay_id();
            LogUtil.d("H5PaymentDialogFragment showPayStatus " + prePayId);
            notifyPaymentDone(prePayId, payStatus);
        } else {
            LogUtil.d("H5PaymentDialogFragment showPayStatus payStatus is null");
            // A null response is turned into a failure, so the dialog still closes through
            // notifyPaymentDone.
            showQueryPayStatusFailed("query payStatus response is null");
        }
    }

    @Override
    public void showQueryPayStatusFailed(String msg) {
        ToastUtil.showApplicationToast(msg);
        String prepay_id = getArguments().getString("PRE_PAY_ID");
        reportError("支付页面", " showQueryPayStatusFailed:" + msg + " prepay_id=" + prepay_id);

        // Builds a local failed status with code 4000 and status "unknown", keyed by the
        // PRE_PAY_ID argument. Because success is false, reportPaymentDone takes its cancel
        // branch.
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

    /**
     * 供H5支付页面调用的JS接口
     */
    public class JSPayInterface {

        @JavascriptInterface
        public void Init(String callbackFunctionName) {
            if (TextUtils.isEmpty(callbackFunctionName)) {
                reportError("PAY_JS_SDK", "Init callbackFunctionName is empty.");
            }
            LogUtil.d("JSPayInterface call Init() " + callbackFunctionName);
            // The callback name goes into a script, so only a plain function name is taken.
            if (isActive() && callbackFunctionName != null && callbackFunctionName.matches("[\\w$.]+")) {
                executePayInitJsCallback(callbackFunctionName);
            }
        }

        @JavascriptInterface
        public void Track(String payType, String value) {
            LogUtil.d("JSPayInterface call Track payType=" + payType + " value=" + value);
            if ("pay_start".equals(payType)) {
                reportPaymentStart(value);
            }
        }

        @JavascriptInterface
        public void SelectPay(String payType) {
            LogUtil.d("JSPayInterface call SelectPay() " + payType);
        }

        @JavascriptInterface
        public void PayResult(String prepayId, String result) {
            LogUtil.d("JSPayInterface call PayResult() prepayId=" + prepayId + " result=" + result);
            // JavaScript's undefined arrives as the string "undefined". Either that or an empty id
            // falls back to the PRE_PAY_ID argument.
            if (TextUtils.isEmpty(prepayId) || "undefined".equals(prepayId)) {
                reportError("PAY_JS_SDK", "JS PayResult prepayId is empty or undefined.");
                prepayId = getArguments().getString("PRE_PAY_ID");
            }
            // Called on the WebView's bridge thread; the query shows a dialog, so it runs on the main thread.
            final String queryId = prepayId;
            mPayWebView.post(new Runnable() {
                @Override
                public void run() {
                    mPresenter.queryPayStatus(queryId);
                }
            });
        }

    }

    private void executePayInitJsCallback(String callbackFunctionName) {
        // An empty token takes the logout path: a toast, dismissal and a ControlEvent.
        String token = mPresenter.getToken();
        if (TextUtils.isEmpty(token)) {
            ToastUtil.showApplicationToast("登录过期请重新登录");
            showLogOut();
        } else {
            // 调用Init传入的JS回调函数，传递参数：token、prepay、sdk、info
            String params = "{'token':'" + token + "', 'prepay':'" + prePayInfo + "', 'sdk':" + paySupportSdk + ", 'info':'" + payInfoJson + "'}";
            // A javascript: URL runs the named function in the currently loaded page.
            final String url = "javascript:" + callbackFunctionName + "(" + params + ")";
            LogUtil.d("invokeJsFunction: " + callbackFunctionName);
            // WebView methods must be called on the main thread, and Init arrives on the bridge
            // thread.
            mPayWebView.post(new Runnable() {
                @Override
                public void run() {
                    // The token goes only to a page of the pay page's own host, not to any page
                    // the pay page led to.
                    String pageUrl = mPayWebView == null ? null : mPayWebView.getUrl();
                    // Compares hosts only. If the page has moved from pay.example.com to another
                    // host, the callback is silently dropped.
                    if (pageUrl != null && TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(selectUrl).getHost())) {
                        mPayWebView.loadUrl(url);
                    }
                }
            });
        }
    }

    private void reportError(String event, String msg) {
        // Reporting is skipped silently when no statistics service is registered.
        IStatisticsService service = getStatisticsService();
        if (service != null) {
            service.reportError(event, msg);
        }
    }

    /**
     * 用户点击去充值后，上报支付请求数据
     */
    private void reportPaymentStart(String payType) {
        // An unknown type is logged and leaves gamePaymentType unchanged, which is 0 if no earlier
        // call set it.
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

        // The field is re-read from arguments, so the value used here matches the bundle.
        payInfoJson = getArguments().getString("payInfoJsonString");
        if(!TextUtils.isEmpty(payInfoJson)) {
            try {
                // Parse errors and a missing result all land in the catch, which logs and reports
                // that the charge request could not be sent.
                PayInfo payInfo = new Gson().fromJson(payInfoJson, PayInfo.class);
                String prePayId = payInfo.getResult().getPrepay_id();
                String title = payInfo.getResult().getTitle();
                double payFee = payInfo.getResult().getFee_pay();
                String userId = String.valueOf(mPresenter.getUserId());
                IStatisticsService service = getStatisticsService();
                if(service != null) {
                    service.onChargeRequest(userId, prePayId, title, payFee, gamePaymentType);
                }
            } catch (Exception e) {
                LogUtil.e(e);
                LogUtil.e("支付信息获取失败，无法上报支付数据");
                reportError("支付页面","支付信息获取失败，无法上报支付数据");
            }
        }
    }

    /**
     * 支付结束后，APP端上报数据
     */
    private void reportPaymentDone(String prepay_id, PayStatus payStatus) {
        // Anything except success=true with result status "success" counts as unpaid, including
        // the local status built by showQueryPayStatusFailed. The cancel request is sent with the
        // prepayInfo argument, not prepay_id.
        if(payStatus == null || !payStatus.isSuccess() || payStatus.getResult() == null || !"success".equals(payStatus.getResult().getStatus())){
            LogUtil.d("report payment done, pay status not success.");
            String prepay = getArguments().getString("prepayInfo");
            mPresenter.cancelPayOrder(prepay);
        } else {
            LogUtil.d("report charge success");
            IStatisticsService service = getStatisticsService();
            if(service != null){
                // Fee and discount come from the server result. gamePaymentType is whatever Track
                // last set, or 0 if it never ran.
                double payFee = payStatus.getResult().getFee_pay();
                double payDiscount = payStatus.getResult().getFee_discount();
                service.onChargeSuccess(String.valueOf(mPresenter.getUserId()), prepay_id, payFee, payDiscount, gamePaymentType);
            }
        }
    }

    /**
     * 根据当前手机屏幕横竖，动态设置webview高度
     */
    private void setLayoutHeight() {
        int currentOrientation = getViewActivity().getResources().getConfiguration().orientation;
        LogUtil.d("setLayoutHeight currentOrientation=" + currentOrientation);
        int height;
        // Landscape uses 80% of the screen height and portrait 65%, truncated by the cast. A 1080
        // px landscape height gives 864, and a 2340 px portrait height gives 1521.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏，动态更改webview的高度
            height = (int) (getViewActivity().getResources().getDisplayMetrics().heightPixels * 0.8);
        } else {
            height = (int) (getViewActivity().getResources().getDisplayMetrics().heightPixels * 0.65);
        }
        mPayWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    private IStatisticsService getStatisticsService() {
        IStatisticsService statisticsService = null;
        // Services are registered under the interface's simple class name. This returns null when
        // the entry is absent or of the wrong type, and every caller checks for null.
        Object service = ComponentRouter.getInstance().getService(IStatisticsService.class.getSimpleName());
        if (service != null && service instanceof IStatisticsService) {
            statisticsService = (IStatisticsService) service;
        } else {
            LogUtil.e("LoginPresenter getStatisticsService error, not found available IStatisticsService.");
        }
        return statisticsService;
    }
}
