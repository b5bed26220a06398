/*
 * Shows a modal, untitled dialog where a signed-in user enters the old password and the new one
 * twice. It checks the fields on the device and then passes the change to a
 * PasswordContract.Presenter, which answers through the show... callbacks. The presenter is built
 * in onViewStateRestored unless setPresenter has already supplied one. Success shows a toast and
 * closes the dialog, while failure only shows a toast so the user can try again.
 */
package com.dalmero.game.user.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.dalmero.comment.events.ControlEvent;
import com.dalmero.game.R;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.basic.utils.ToastUtil;
import com.dalmero.game.basicres.fragment.BaseDialogFragment;
import com.dalmero.game.user.data.VerifyModel;
import org.greenrobot.eventbus.EventBus;

public class ChangePasswordDialogFragment extends BaseDialogFragment implements View.OnClickListener,PasswordContract.View {
    private EditText et_old_password;
    private EditText et_new_password;
    private EditText et_confirm_new_password;
    /**
     * Stays false, so the dialog closes neither on an outside touch nor on the back key. Only the
     * close icon or a callback can close it.
     */
    private boolean isCancelable = false;
    private PasswordContract.Presenter mPresenter;

    public static ChangePasswordDialogFragment newInstance() {
        return new ChangePasswordDialogFragment();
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
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(isCancelable);
        setCancelable(isCancelable);
        View v = inflater.inflate(R.layout.dialog_change_password, container, false);
        et_old_password = v.findViewById(R.id.et_old_password);
        et_new_password = v.findViewById(R.id.et_new_password);
        et_confirm_new_password = v.findViewById(R.id.et_confirm_new_password);
        Button changePasswordButton = v.findViewById(R.id.bt_change_password);
        changePasswordButton.setOnClickListener(this);
        v.findViewById(R.id.iv_close).setOnClickListener(this);
        // The root view gets 90% of the screen width and wraps its content height. For a
        // 1080-pixel-wide screen, the cast truncates 972.0 to 972.
        int width = (int)(getViewActivity().getResources().getDisplayMetrics().widthPixels * 0.9);
        v.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return v;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtil.d("ChangePasswordDialogFragment onViewStateRestored");
        // Builds a presenter only if none was injected through setPresenter. This runs while the
        // view is being set up, before the user can tap, so onClick can rely on mPresenter being
        // non-null.
        if (mPresenter == null) {
            mPresenter = new PasswordPresenter(new VerifyModel(), this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Fields are checked in order: old, new, confirm. The first empty one gets an inline error
        // and the click stops there, so each tap sets at most one error.
        int id = v.getId();
        if (id == R.id.bt_change_password) {
            String oldPassword = et_old_password.getText().toString();
            if (TextUtils.isEmpty(oldPassword)) {
                et_old_password.setError("密码不能为空");
                return;
            }
            String newPassword = et_new_password.getText().toString();
            if (TextUtils.isEmpty(newPassword)) {
                et_new_password.setError("密码不能为空");
                return;
            }
            String confirmNewPassword = et_confirm_new_password.getText().toString();
            if (TextUtils.isEmpty(confirmNewPassword)) {
                et_confirm_new_password.setError("密码不能为空");
                return;
            }
            // A mismatch is flagged on the confirm field. Past this check confirmNewPassword
            // equals newPassword, so passing it to the presenter sends the new password.
            if (!newPassword.equals(confirmNewPassword)) {
                et_confirm_new_password.setError("两次密码输入不一致");
                return;
            }
            mPresenter.changePassword(oldPassword, confirmNewPassword);
        } else if (id == R.id.iv_close) {
            closeDialog();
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

    /**
     * The phone, email and reset callbacks of the shared PasswordContract.View do nothing in this
     * dialog.
     */
    @Override
    public void showGetVerifyCodeFail(String msg) {

    }

    @Override
    public void showVerifyPhoneSuccess(String resetToken) {

    }

    @Override
    public void showVerifyPhoneFail(String msg) {

    }

    @Override
    public void showResetPasswordSuccess() {

    }

    @Override
    public void showResetPasswordFail(String msg) {

    }

    @Override
    public void showSendVerifyEmailSuccess() {

    }

    @Override
    public void showSendVerifyEmailFail(String msg) {

    }

    @Override
    public void showChangePasswordSuccess() {
        ToastUtil.showApplicationToast("账号密码修改成功, 请牢记新的登录密码");
        closeDialog();
    }

    @Override
    public void showChangePasswordFail(String msg) {
        // TextUtils.isEmpty treats null and "" alike, so either one shows the built-in retry text
        // instead of the server message.
        ToastUtil.showApplicationToast(TextUtils.isEmpty(msg)?"账号密码修改失败，请稍后重试":msg);
    }

    /**
     * The ControlEvent with code 804 and action CLOSED is posted before the dismiss.
     * dismissAllowingStateLoss lets the close go ahead even after the activity has saved its
     * state.
     */
    private void closeDialog() {
        ControlEvent controlEvent = new ControlEvent(804, ControlEvent.Action.CLOSED);
        EventBus.getDefault().post(controlEvent);
        dismissAllowingStateLoss();
    }

    @Override
    public void showLogOut() {
        // Unlike closeDialog, this dismisses first and then posts a ControlEvent with code 777 and
        // no CLOSED action.
        dismissAllowingStateLoss();
        ControlEvent controlEvent = new ControlEvent(777);
        EventBus.getDefault().post(controlEvent);
    }
}
