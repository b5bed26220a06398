/*
 * Runs a forgotten-password flow in a dialog that can't be cancelled, with a StateLayout that
 * switches among four screens: email entry, phone entry, new-password entry and a final
 * confirmation. On the email path the address goes to the presenter, and on success a confirmation
 * naming that address appears. On the phone path the user requests an SMS code, which starts a
 * countdown that blocks repeat requests. The code is then checked, a reset token comes back, and
 * the new password is sent with that token, ending on the same confirmation screen. After the
 * first choice, presenter callbacks drive each screen change. Closing stops the countdown and
 * posts a ControlEvent before dismissing.
 */
package com.dalmero.game.user.login;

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
import android.widget.Button;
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

public class FindPasswordDialogFragment extends BaseDialogFragment implements View.OnClickListener, PasswordContract.View {
    /**
     * Keys for registering and switching the StateLayout screens. Each value must stay distinct.
     */
    private static final int STATE_FIND_BY_EMAIL = 1;
    private static final int STATE_FIND_BY_PHONE = 2;
    private static final int STATE_FIND_PASSWORD_CONFIRM = 3;
    private static final int STATE_SET_NEW_PASSWORD = 4;
    private StateLayout stateLayout;
    private boolean isCancelable = false;
    private EditText etEmail;
    private EditText etPhone, etPhoneVerifyMsg;
    private TextView tvGetPhoneVerityMsg;
    private PasswordContract.Presenter mPresenter;
    Handler mHandler;
    private EditText etNewPassword;
    private EditText etConfirmNewPassword;
    /**
     * Set only by showVerifyPhoneSuccess. While it is empty, the new-password button shows an
     * expiry toast instead of resetting.
     */
    private String mResetToken = "";

    public static FindPasswordDialogFragment newInstance() {
        return new FindPasswordDialogFragment();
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
        View layout = inflater.inflate(R.layout.dialog_find_password, container, false);
        // Created on the thread that runs onCreateView, so countdown ticks posted to it update the
        // views on that thread.
        mHandler = new Handler();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(isCancelable);
        setCancelable(isCancelable);
        stateLayout = layout.findViewById(R.id.state_layout);
        layout.findViewById(R.id.iv_close).setOnClickListener(this);
        layout.findViewById(R.id.tv_find_password_by_mail).setOnClickListener(this);
        layout.findViewById(R.id.tv_find_password_by_phone).setOnClickListener(this);
        // The email and phone screens are added with addItemLayout, and their views are looked up
        // at once. The other two are added with addLazyInflateStateLayout, and their views are
        // looked up only after changeState switches to them, in showVerifyPhoneSuccess and
        // changeToConfirmLayout.
        addFindPasswordByEmailLayout();
        addFindPasswordByPhoneLayout();
        addSetNewPasswordLayout();
        addFindPasswordConfirmLayout();
        return layout;
    }

    private void addSetNewPasswordLayout() {
        stateLayout.addLazyInflateStateLayout(STATE_SET_NEW_PASSWORD, R.layout.layout_item_new_password_input);
    }

    private void addFindPasswordConfirmLayout() {
        stateLayout.addLazyInflateStateLayout(STATE_FIND_PASSWORD_CONFIRM, R.layout.layout_item_message_confirm);
    }

    private void addFindPasswordByEmailLayout() {
        stateLayout.addItemLayout(STATE_FIND_BY_EMAIL, R.layout.layout_item_mail_input);
        // These lookups work because addItemLayout has just put the email layout into stateLayout.
        etEmail = stateLayout.findViewById(R.id.et_email);
        Button btEmailConfirm = stateLayout.findViewById(R.id.bt_email_confirm);
        btEmailConfirm.setText(R.string.find_password);
        btEmailConfirm.setOnClickListener(this);
    }

    private void addFindPasswordByPhoneLayout() {
        stateLayout.addItemLayout(STATE_FIND_BY_PHONE, R.layout.layout_item_phone_input);
        etPhone = stateLayout.findViewById(R.id.et_phone);
        etPhoneVerifyMsg = stateLayout.findViewById(R.id.et_phone_verify_msg);
        Button btPhoneVerifyConfirm = stateLayout.findViewById(R.id.bt_phone_verify_confirm);
        btPhoneVerifyConfirm.setText(getString(R.string.verify_phone));
        tvGetPhoneVerityMsg = stateLayout.findViewById(R.id.tv_get_phone_verify_msg);
        btPhoneVerifyConfirm.setOnClickListener(this);
        tvGetPhoneVerityMsg.setOnClickListener(this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtil.d("FindPasswordDialogFragment onViewStateRestored");
        // Builds a presenter only if setPresenter has not supplied one. This happens before the
        // user can tap, so onClick can rely on mPresenter.
        if (mPresenter == null) {
            mPresenter = new PasswordPresenter(new VerifyModel(), this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_find_password_by_mail) {
            stateLayout.changeState(STATE_FIND_BY_EMAIL);
        } else if (id == R.id.tv_find_password_by_phone) {
            stateLayout.changeState(STATE_FIND_BY_PHONE);
        } else if (id == R.id.bt_email_confirm) {
            String email = etEmail.getText().toString();
            if (TextUtils.isEmpty(email)) {
                etEmail.setError("邮箱不能为空");
                return;
            }
            hideKeyboard();
            mPresenter.findPasswordByEmail(email);
        } else if (id == R.id.tv_get_phone_verify_msg) {
            String phone = etPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                etPhone.setError("手机号不能为空");
                return;
            }
            hideKeyboard();
            getPhoneVerifyMsg(phone);
        } else if (id == R.id.bt_phone_verify_confirm) {
            String phoneNumber = etPhone.getText().toString();
            if (TextUtils.isEmpty(phoneNumber)) {
                etPhone.setError("手机号不能为空");
                return;
            }
            String phoneVerifyMsg = etPhoneVerifyMsg.getText().toString();
            if (TextUtils.isEmpty(phoneVerifyMsg)) {
                etPhoneVerifyMsg.setError("验证码不能为空");
                return;
            }
            hideKeyboard();
            mPresenter.checkPhoneVerifyCode(phoneNumber, phoneVerifyMsg);
        } else if (id == R.id.bt_new_password_confirm) {
            // An empty token means no phone check has succeeded in this dialog, since
            // showVerifyPhoneSuccess is the only place that sets it.
            if (TextUtils.isEmpty(mResetToken)) {
                ToastUtil.showApplicationToast("重置密码操作过期，请重新开始");
            } else {
                String newPassword = etNewPassword.getText().toString();
                String confirmNewPassword = etConfirmNewPassword.getText().toString();
                if (TextUtils.isEmpty(newPassword)) {
                    etNewPassword.setError("新密码不能为空");
                    return;
                }
                // The check counts characters: "abc12" (5) is rejected and "abc123" (6) passes. A
                // mismatch error goes on the confirm field, not the new-password field.
                if (newPassword.length() < 6) {
                    etNewPassword.setError("密码长度不能少于6位");
                    return;
                }
                if (!newPassword.equals(confirmNewPassword)) {
                    etConfirmNewPassword.setError("两次密码输入不一致");
                    return;
                }
                mPresenter.resetNewPassword(newPassword, mResetToken);
            }
        } else if (id == R.id.bt_confirm) {
            findPasswordDone();
        } else if (id == R.id.iv_close) {
            findPasswordDone();
        }
    }

    private void findPasswordDone() {
        // The timer is stopped first so the countdown cannot tick after the dialog is gone. The
        // event carries code 805 and action CLOSED.
        stopWaitPhoneVerifyMsg();
        ControlEvent controlEvent = new ControlEvent(805, ControlEvent.Action.CLOSED);
        EventBus.getDefault().post(controlEvent);
        dismissAllowingStateLoss();
    }

    private void getPhoneVerifyMsg(String phone) {
        // The countdown starts before the request. If the request fails, showGetVerifyCodeFail
        // re-enables the button through resetGetVerifyCodeButtonState.
        startWaitPhoneVerifyMsg();
        mPresenter.getPhoneVerifyMsg(phone);
    }

    ImprovedTimer timer;
    int waitTime;
    // Disables the "get code" button and counts down once per second before it can be used again.
    private void startWaitPhoneVerifyMsg() {
        // Any running timer is shut down first, so repeated taps never leave two countdowns
        // running at once.
        stopWaitPhoneVerifyMsg();
        tvGetPhoneVerityMsg.setEnabled(false);
        waitTime = 60;
        timer = new ImprovedTimer();
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // waitTime is decremented even when the fragment is detached or the label
                        // is gone, and in that case nothing on screen changes.
                        waitTime--;
                        if (!isActive() || tvGetPhoneVerityMsg == null) {
                            return;
                        }
                        // Worked example: the first tick takes 60 to 59 and shows "59 s". When a
                        // tick brings waitTime to 1, the button is reset and the timer stopped, so
                        // "1 s" is never shown.
                        if (waitTime <= 1) {
                            resetGetVerifyCodeButtonState();
                        } else {
                            tvGetPhoneVerityMsg.setText(String.format("%d s", waitTime));
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void stopWaitPhoneVerifyMsg() {
        // Does nothing when no countdown is running. Setting the field to null lets later calls
        // see that no timer is running.
        if (timer != null) {
            timer.shutdown();
            timer = null;
        }
    }

    public void hideKeyboard() {
        // stateLayout is null before onCreateView, and then the method does nothing. Otherwise the
        // keyboard is hidden using the window token of the view that holds stateLayout.
        if (stateLayout != null) {
            InputMethodManager imm = (InputMethodManager)getViewActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(stateLayout.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void setPresenter(PasswordContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void showGetVerifyCodeFail(String msg) {
        ToastUtil.showApplicationToast(TextUtils.isEmpty(msg)?"获取手机验证码失败，请稍后重试":msg);
        resetGetVerifyCodeButtonState();
    }

    /**
     * Shared by the code-request failure, the verify failure and the end of the countdown. It
     * stops the timer and restores the button's label and enabled state.
     */
    private void resetGetVerifyCodeButtonState() {
        stopWaitPhoneVerifyMsg();
        tvGetPhoneVerityMsg.setText(getString(R.string.get_phone_verification_msg));
        tvGetPhoneVerityMsg.setEnabled(true);
    }

    @Override
    public void showVerifyPhoneSuccess(String resetToken) {
        // The token is stored before switching screens. The new screen's fields and button are
        // looked up and wired only after changeState, because they can be found only then.
        this.mResetToken = resetToken;
        stateLayout.changeState(STATE_SET_NEW_PASSWORD);
        etNewPassword = stateLayout.findViewById(R.id.et_new_password);
        etConfirmNewPassword = stateLayout.findViewById(R.id.et_confirm_new_password);
        stateLayout.findViewById(R.id.bt_new_password_confirm).setOnClickListener(this);
    }

    @Override
    public void showVerifyPhoneFail(String msg) {
        ToastUtil.showApplicationToast(TextUtils.isEmpty(msg)?"手机验证码校验失败，请稍后重试":msg);
        resetGetVerifyCodeButtonState();
    }

    @Override
    public void showResetPasswordSuccess() {
        changeToConfirmLayout(getString(R.string.reset_password_success_msg));
    }

    @Override
    public void showResetPasswordFail(String msg) {
        ToastUtil.showApplicationToast(TextUtils.isEmpty(msg)?"密码重置失败，请稍后重试":msg);
    }

    @Override
    public void showSendVerifyEmailSuccess() {
        // Formats the success string resource with the text still in etEmail, so that field must
        // keep the entered address until this callback runs.
        changeToConfirmLayout(String.format(getString(R.string.send_verify_mail_success), etEmail.getText()));
    }

    private void changeToConfirmLayout(String confirmMsg) {
        // Switches screens first so that tv_confirm_message and bt_confirm can be found. The
        // button's text and listener are set again on every call.
        stateLayout.changeState(STATE_FIND_PASSWORD_CONFIRM);
        TextView tvConfirmMessage = stateLayout.findViewById(R.id.tv_confirm_message);
        tvConfirmMessage.setText(confirmMsg);
        Button btConfirm = stateLayout.findViewById(R.id.bt_confirm);
        btConfirm.setText(R.string.confirm);
        btConfirm.setOnClickListener(this);
    }

    @Override
    public void showSendVerifyEmailFail(String msg) {
        // Unlike the other failure toasts, this one has no fallback text and always puts a fixed
        // prefix before msg.
        ToastUtil.showApplicationToast("密码找回失败：" + msg);
    }

    /**
     * The change-password callbacks do nothing in this dialog.
     */
    @Override
    public void showChangePasswordSuccess() {

    }

    @Override
    public void showChangePasswordFail(String msg) {

    }

    @Override
    public void showLogOut() {
        // Stops the countdown, dismisses the dialog, then posts a ControlEvent with code 777.
        stopWaitPhoneVerifyMsg();
        dismissAllowingStateLoss();
        ControlEvent controlEvent = new ControlEvent(777);
        EventBus.getDefault().post(controlEvent);
    }
}
