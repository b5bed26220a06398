/*
 * Shows the phone number bound to the account and lets the user unbind it, either on its own or as
 * the first step of changing numbers, after confirming an SMS code; it is the View side of a phone
 * presenter. Entering the verify state starts a countdown on the get-code button and asks the
 * presenter to send a code; submitting a code stops the countdown and calls unbindPhone.
 * isChangePhoneNumber carries which flow was chosen from the click to showUnbindPhoneSuccess,
 * which then either posts an OPEN event for rebinding or a CLOSED event. The timer is shared state
 * that every start first stops and onDestroy stops for good.
 */
package com.dalmero.game.user.authentication;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmero.comment.events.ControlEvent;
import com.dalmero.game.R;
import com.dalmero.game.basic.utils.ImprovedTimer;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.basic.utils.ToastUtil;
import com.dalmero.game.basicres.fragment.BaseDialogFragment;
import com.dalmero.game.basicres.view.StateLayout;
import com.dalmero.game.user.data.VerifyModel;
import org.greenrobot.eventbus.EventBus;

public class ShowSafePhoneDialogFragment extends BaseDialogFragment implements View.OnClickListener,PhoneContract.View{

    /**
     * StateLayout keys; all three layouts are added eagerly in onCreateView.
     */
    private static final int STATE_SHOW_PHONE = 1;
    private static final int STATE_UNBIND_PHONE = 2;
    private static final int STATE_UNBIND_PHONE_VERIFY = 3;

    private PhoneContract.Presenter mPresenter;

    private TextView mPhoneNumber;
    private TextView mUnbindText;

    private StateLayout mStateLayout;

    private TextView mTvUnbindPhoneTip;
    private EditText mEtUnbindPhoneVerifyCode;
    private TextView mTvGetPhoneVerifyCode;

    /**
     * Created in onCreateView, so it posts to that thread's looper; the countdown uses it to touch
     * views from timer ticks.
     */
    private Handler mHandler;


    private boolean isCancelable = false;
    /**
     * Chooses the outcome in showUnbindPhoneSuccess: true sends the user on to bind a new number,
     * false just closes.
     */
    private boolean isChangePhoneNumber = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ShowSafePhoneDialogFragment.
     */
    public static ShowSafePhoneDialogFragment newInstance() {
        return   new ShowSafePhoneDialogFragment();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(null == mPresenter){
            // Create a default presenter only when none was injected. initView needs mPresenter in
            // onCreateView, so it is made here, before the view is created.
            mPresenter = new PhonePresenter(new VerifyModel(), this);
        }
    }

    @Override
    public void onDestroy() {
        // Every way out of the dialog ends here, so no countdown outlives it.
        stopWaitPhoneVerifyMsg();
        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtil.d("ShowSafePhoneDialogFragment onViewStateRestored");

    }

    /**
     * Non-null only while a countdown runs; waitTime holds the remaining count and is changed only
     * inside runnables posted to mHandler.
     */
    ImprovedTimer timer;
    int waitTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mStateLayout = (StateLayout) inflater.inflate(R.layout.dialog_show_safe_phone, container, false);
        mHandler = new Handler();
        // All layouts are added before initView so its findViewById calls reach views in every
        // state.
        mStateLayout.addItemLayout(STATE_SHOW_PHONE, R.layout.safe_phone_show_phone);//手机号默认已经绑定
        mStateLayout.addItemLayout(STATE_UNBIND_PHONE, R.layout.safe_phone_unbind_phone);
        mStateLayout.addItemLayout(STATE_UNBIND_PHONE_VERIFY, R.layout.safe_phone_unbind_phone_verify);
        mStateLayout.changeState(STATE_SHOW_PHONE);//默认显示已经绑定的手机号
        initView(mStateLayout);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(isCancelable);
        setCancelable(isCancelable);
        return mStateLayout;
    }

    private void initView(View view) {

        String phoneNumber = mPresenter.getPhoneNumber();
        mPhoneNumber = view.findViewById(R.id.show_phone_number);
        String bindStr = String.format(getString(R.string.bind_phone_text),
                phoneNumber);
        mPhoneNumber.setText(bindStr);
        mUnbindText = view.findViewById(R.id.unbind_phone_text);
        String unbindStr = String.format(getString(R.string.alert_unbind_text),
                phoneNumber);
        mUnbindText.setText(unbindStr);

        mTvUnbindPhoneTip  = view.findViewById(R.id.tv_unbind_phone_message);
        mTvUnbindPhoneTip.setText(String.format(getString(R.string.phone_verify_send_complete),phoneNumber));
        mEtUnbindPhoneVerifyCode = view.findViewById(R.id.et_unbind_phone_verify_msg);
        mTvGetPhoneVerifyCode = view.findViewById(R.id.tv_get_unbind_phone_verify_msg);

        view.findViewById(R.id.show_phone_close).setOnClickListener(this);/**返回*/
        view.findViewById(R.id.show_phone_unbind).setOnClickListener(this);/**解绑手机*/
        view.findViewById(R.id.show_phone_change_number).setOnClickListener(this);/**换绑手机*/
        view.findViewById(R.id.unbind_phone_close).setOnClickListener(this);/**返回*/
        view.findViewById(R.id.unbind_phone_unbind).setOnClickListener(this);/**解绑*/
        view.findViewById(R.id.unbind_phone_keep_number).setOnClickListener(this);/**保留手机号*/

        view.findViewById(R.id.bt_unbind_phone_verify_confirm).setOnClickListener(this);/**确认验证码*/
        view.findViewById(R.id.iv_unbind_phone_verify_close).setOnClickListener(this);/**关闭验证界面*/

        mTvGetPhoneVerifyCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // These close paths dismiss without posting any ControlEvent, unlike closeDialog.
        if(id == R.id.show_phone_close||id == R.id.unbind_phone_close
                ||id == R.id.unbind_phone_keep_number||id ==R.id.iv_unbind_phone_verify_close){
            dismissAllowingStateLoss();
        }else if(id == R.id.unbind_phone_unbind){
            //unbindPhone
            isChangePhoneNumber = false;
            // Confirmation from the unbind prompt goes straight to code verification.
            changeToVerifyPhoneState();

        }else if(id == R.id.show_phone_unbind){
            //切换到解绑布局
            if(mPresenter.checkUserCanUnbindPhone()){
                isChangePhoneNumber = false;
                mStateLayout.changeState(STATE_UNBIND_PHONE);//切换到解绑布局
            }else {
                ToastUtil.showApplicationToast("当前注册账号为手机号，不可进行解绑");
            }


        }else if(id == R.id.show_phone_change_number){
            //切换到更换手机
            isChangePhoneNumber= true;
            // Changing numbers skips the unbind prompt and goes directly to verifying the current
            // phone.
            ToastUtil.showApplicationToast("更换手机需要先认证之前绑定的手机");
            changeToVerifyPhoneState();
        }else if(id == R.id.tv_get_unbind_phone_verify_msg){
            // The button is disabled before the request goes out so repeated taps cannot send
            // several requests; showGetPhoneVerifyCodeFail re-enables it.
            startWaitPhoneVerifyMsg();
            mPresenter.getPhoneVerifyMsg(mPresenter.getPhoneNumber());
        }else if(id == R.id.bt_unbind_phone_verify_confirm){
            String phoneVerifyMsg = mEtUnbindPhoneVerifyCode.getText().toString();
            // An empty code only marks the field with an error; nothing is sent.
            if(TextUtils.isEmpty(phoneVerifyMsg)){
                mEtUnbindPhoneVerifyCode.setError("验证码不能为空");
            }else {

                hideKeyboard();
                // The button stays disabled with its last count until an error callback resets it
                // or the dialog closes.
                stopWaitPhoneVerifyMsg();
                mPresenter.unbindPhone(phoneVerifyMsg);
            }
        }
    }

    /**
     *切换到验证手机页面
     * 并获取验证码
     */
    private void changeToVerifyPhoneState(){
        // The state changes before the countdown starts because resetGetVerifyCodeState only acts
        // while the verify state is current.
        mStateLayout.changeState(STATE_UNBIND_PHONE_VERIFY);//切换到手机验证布局
        startWaitPhoneVerifyMsg();
        mPresenter.getPhoneVerifyMsg(mPresenter.getPhoneNumber());//获取手机验证码

    }

    @Override
    public void setPresenter(PhoneContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void showBindPhoneSuccess() {

    }

    @Override
    public void showBindPhoneError(String msg) {

    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void showLogOut() {
        dismissAllowingStateLoss();//关闭对话框
        ControlEvent controlEvent =  new ControlEvent(777);
        EventBus.getDefault().post(controlEvent);

    }

    @Override
    public void showGetPhoneVerifyCodeFail(String msg ) {
        ToastUtil.showApplicationToast(TextUtils.isEmpty(msg)? "获取手机验证码失败，请稍后重试":msg);
        // Frees the get-code button so the user can request again right away.
        resetGetVerifyCodeState();
        return;
    }

    @Override
    public void showUnbindPhoneError(String msg) {
        ToastUtil.showApplicationToast(TextUtils.isEmpty(msg)?"解绑手机失败":msg);
        // The countdown was stopped on submit, so the button is freed for a new code.
        resetGetVerifyCodeState();
    }

    @Override
    public void showUnbindPhoneSuccess() {
        // The change flow posts event 1000 with OPEN, apparently to open the bind step, and
        // dismisses without the 1002 CLOSED event.
        if(isChangePhoneNumber){
            ToastUtil.showApplicationToast("解绑已有手机完成，请绑定需要更换的新手机号");
            ControlEvent event = new ControlEvent(1000, ControlEvent.Action.OPEN);
            EventBus.getDefault().post(event);
            dismissAllowingStateLoss();
        }else {
            ToastUtil.showApplicationToast("解绑手机完成");
            closeDialog();
        }
    }

    private void closeDialog(){
        // Posted before dismissing so subscribers learn the phone dialog closed after an unbind.
        ControlEvent controlEvent = new ControlEvent(1002,
                ControlEvent.Action.CLOSED);
        EventBus.getDefault().post(controlEvent);
        dismissAllowingStateLoss();
    }

    private void startWaitPhoneVerifyMsg(){
        // Stopping first means two timers never run at once, which would lower waitTime twice per
        // period.
        stopWaitPhoneVerifyMsg();
        mTvGetPhoneVerifyCode.setEnabled(false);
        // Each tick lowers waitTime by one: the text shows "59 s", "58 s" down to "2 s", and the
        // tick that brings it to 1 resets the button instead, so 1 and 0 are never shown.
        waitTime = 60;
        timer = new ImprovedTimer();
        timer.schedule(new Runnable() {
            @Override
            public void run() {

                // Ticks come from the timer, so the decrement and the view updates are posted to
                // mHandler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        waitTime -- ;
                        // Ticks that arrive after the fragment is detached still count down but do
                        // not touch views.
                        if(isActive() && mTvGetPhoneVerifyCode!=null){
                            if(waitTime<=1){
                                resetGetVerifyCodeState();
                            }else {
                                mTvGetPhoneVerifyCode.setText(String.format("%d s", waitTime));

                            }
                        }
                    }
                });
            }
        },0L,1000L);
    }

    private void stopWaitPhoneVerifyMsg(){
        if(timer!=null){
            // Cleared after shutdown so a second stop call does nothing.
            timer.shutdown();
            timer = null;
        }
    }

    private void resetGetVerifyCodeState(){
        // Outside the verify state this does nothing, leaving both the timer and the button
        // unchanged.
        if(STATE_UNBIND_PHONE_VERIFY == mStateLayout.getCurrentState()){
            stopWaitPhoneVerifyMsg();
            mTvGetPhoneVerifyCode.setText(getString(R.string.get_phone_verification_msg));
            mTvGetPhoneVerifyCode.setEnabled(true);
        }

    }

    public void hideKeyboard(){
        if(STATE_UNBIND_PHONE_VERIFY == mStateLayout.getCurrentState() && mTvGetPhoneVerifyCode!=null){
            // Any view in the dialog's window supplies a usable token; the get-code view is used
            // because it is known to exist in this state.
            InputMethodManager imm = (InputMethodManager) getViewActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mTvGetPhoneVerifyCode.getWindowToken(), 0);
            }
        }

    }

}
