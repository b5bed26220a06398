/*
 * Shows a non-cancellable dialog where the user enters a phone number and an SMS code, then binds
 * the number through a PhonePresenter. Clicks are checked locally and forwarded to the presenter,
 * which reports back through the PhoneContract.View callbacks implemented here. Asking for a code
 * starts a countdown that disables the request link. The countdown ticks are posted to mHandler
 * and share waitTime and timer, so each path here that closes the dialog or resets the link stops
 * the timer first. Closing posts a ControlEvent on the default EventBus before dismissing.
 */
package com.dalmero.game.user.authentication;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmero.comment.events.ControlEvent;
import com.dalmero.game.R;
import com.dalmero.game.basic.utils.ImprovedTimer;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.basic.utils.ToastUtil;
import com.dalmero.game.basicres.fragment.BaseDialogFragment;
import com.dalmero.game.user.data.VerifyModel;
import org.greenrobot.eventbus.EventBus;

/**
 * 绑定手机弹框
 */

public class BindPhoneDialogFragment extends BaseDialogFragment implements View.OnClickListener, PhoneContract.View {
    private EditText etPhone;
    private EditText etPhoneVerifyMsg;
    private PhoneContract.Presenter mPresenter;
    private TextView tvGetPhoneVerityMsg;
    //设置是否能用外部按钮点击或返回键取消弹框
    private boolean isCancelable = false;
    /**
     * 验证码等待时间
     */
    int waitTime;
    /**
     * The running countdown timer, or null when none runs; stopWaitPhoneVerifyMsg is where it is
     * shut down and cleared.
     */
    ImprovedTimer timer;
    /**
     * Created in onCreateView on the main thread, so timer ticks posted to it update the views on
     * that thread.
     */
    Handler mHandler;

    public static BindPhoneDialogFragment newInstance() {
        return new BindPhoneDialogFragment();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtil.d("BindPhoneDialogFragment onViewStateRestored");
        // The null check keeps a presenter injected through setPresenter; otherwise a new one is
        // made, and its constructor also calls setPresenter with itself. onClick relies on this
        // having run before any click.
        if (mPresenter == null) {
            mPresenter = new PhonePresenter(new VerifyModel(), this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_bind_phone, container, false);
        mHandler = new Handler();
        //设置点击dialog其他区域不能消失 点击返回键不能取消
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With isCancelable false, neither outside touches nor the back key close the dialog; the
        // dismiss paths in this class are the close icon, a successful bind and a logout.
        getDialog().setCanceledOnTouchOutside(isCancelable);
        setCancelable(isCancelable);
        etPhone = rootView.findViewById(R.id.et_phone);
        etPhoneVerifyMsg = rootView.findViewById(R.id.et_phone_verify_msg);
        tvGetPhoneVerityMsg = rootView.findViewById(R.id.tv_get_phone_verify_msg);
        Button btPhoneVerifyConfirm = rootView.findViewById(R.id.bt_phone_verify_confirm);
        btPhoneVerifyConfirm.setText(getString(R.string.bind_phone));
        btPhoneVerifyConfirm.setOnClickListener(this);
        tvGetPhoneVerityMsg.setOnClickListener(this);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Binding needs both fields non-empty, checked phone first, so with both empty only the
        // phone field gets an inline error.
        if (vId == R.id.bt_phone_verify_confirm) {
            String phone = etPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                etPhone.setError("手机号不能为空");
            } else {
                String phoneVerifyMsg = etPhoneVerifyMsg.getText().toString();
                if (TextUtils.isEmpty(phoneVerifyMsg)) {
                    etPhoneVerifyMsg.setError("验证码不能为空");
                } else {
                    hideKeyboard();
                    mPresenter.bindPhone(phone, phoneVerifyMsg);
                }
            }
        } else if (vId == R.id.tv_get_phone_verify_msg) {
            String phone = etPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                etPhone.setError("手机号不能为空");
            } else {
                hideKeyboard();
                // The countdown starts before the request so the link can't be tapped again
                // meanwhile; if the presenter reports failure, including its synchronous
                // no-network case, showGetPhoneVerifyCodeFail resets the link straight away.
                startWaitPhoneVerifyMsg();
                mPresenter.getPhoneVerifyMsg(phone);
            }
        } else if (vId == R.id.iv_close) {
            bindPhoneDone();
        }
    }

    /**
     * 进入等待获取短信验证码倒计时
     */
    private void startWaitPhoneVerifyMsg() {
        // Stopping any earlier timer first keeps two timers from decrementing waitTime at once.
        stopWaitPhoneVerifyMsg();
        tvGetPhoneVerityMsg.setEnabled(false);
        waitTime = 60;
        timer = new ImprovedTimer();
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                // Trace: waitTime starts at 60, the first tick makes it 59 and shows "59 s", and
                // the tick that brings it to 1 restores the link instead, so 59 ticks run in all.
                // Posting to mHandler moves each tick onto the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        waitTime--;
                        // Once the fragment is detached, a tick only decrements waitTime and
                        // leaves the views alone.
                        if (isActive()) {
                            if (tvGetPhoneVerityMsg != null) {
                                if (waitTime <= 1) {
                                    resetGetVerifyCodeState();
                                } else {
                                    tvGetPhoneVerityMsg.setText(String.format("%d s", waitTime));
                                }
                            }
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void stopWaitPhoneVerifyMsg() {
        if (timer != null) {
            timer.shutdown();
            timer = null;
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        if (etPhone != null) {
            // The keyboard is hidden using etPhone's window token, which covers the code field too
            // since both sit in the same window.
            InputMethodManager imm = (InputMethodManager) getViewActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void setPresenter(PhoneContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        // Presenter callbacks check this, so results that arrive after the fragment is removed are
        // dropped.
        return isAdded();
    }

    @Override
    public void showBindPhoneSuccess() {
        ToastUtil.showApplicationToast("绑定手机成功");
        bindPhoneDone();
    }

    @Override
    public void showBindPhoneError(String msg) {
        ToastUtil.showApplicationToast(TextUtils.isEmpty(msg) ? "绑定手机失败，请稍后重试" : msg);
    }

    @Override
    public void showUnbindPhoneSuccess() {

    }

    @Override
    public void showUnbindPhoneError(String msg) {

    }

    @Override
    public void showLogOut() {
        // Stops the countdown and dismisses with state loss allowed, so this also works after the
        // host has saved its state, then posts ControlEvent 777 for subscribers elsewhere.
        stopWaitPhoneVerifyMsg();
        dismissAllowingStateLoss();
        ControlEvent controlEvent = new ControlEvent(777);
        EventBus.getDefault().post(controlEvent);
    }

    @Override
    public void showGetPhoneVerifyCodeFail(String msg) {
        ToastUtil.showApplicationToast(TextUtils.isEmpty(msg) ? "获取手机验证码失败，请稍后重试" : msg);
        // Clears the countdown and re-enables the link so the user can request a new code.
        resetGetVerifyCodeState();
    }

    /**
     * 重置短信验证码获取状态
     */
    private void resetGetVerifyCodeState() {
        stopWaitPhoneVerifyMsg();
        tvGetPhoneVerityMsg.setText(getString(R.string.get_phone_verification_msg));
        tvGetPhoneVerityMsg.setEnabled(true);
    }

    /**
     * 绑定手机完成
     */
    private void bindPhoneDone() {
        stopWaitPhoneVerifyMsg();
        // The close event is posted before dismissal, for both the close icon and a successful
        // bind.
        ControlEvent controlEvent = new ControlEvent(1001, ControlEvent.Action.CLOSED);
        EventBus.getDefault().post(controlEvent);
        dismissAllowingStateLoss();
    }


}
