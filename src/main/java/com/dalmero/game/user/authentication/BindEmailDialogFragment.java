package com.dalmero.game.user.authentication;

import android.content.Context;
import android.os.Bundle;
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
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.basic.utils.ToastUtil;
import com.dalmero.game.basicres.fragment.BaseDialogFragment;
import com.dalmero.game.basicres.view.StateLayout;
import com.dalmero.game.user.data.VerifyModel;
import org.greenrobot.eventbus.EventBus;

/**
 * Dialog where the user enters an email address to bind, acting as the EmailContract view. onClick
 * checks the input and calls mPresenter.bindEmail. The presenter then calls back
 * showSendVerifyEmailSuccess or showSendVerifyEmailFail, or showLogOut. On success, the
 * StateLayout switches to a confirm panel. Both that panel's confirm button and the close icon
 * post a CLOSED event and dismiss the dialog.
 */
public class BindEmailDialogFragment extends BaseDialogFragment implements View.OnClickListener, EmailContract.View {

    /**
     * Set by setPresenter, or created in onViewStateRestored if it is still null.
     */
    private EmailContract.Presenter mPresenter;

    private boolean isCancelable = false;
    private EditText etEmail;
    private StateLayout stateLayout;
    /**
     * State key under which the lazily inflated confirm layout is registered and later selected.
     */
    private static final int STATE_CONFIRM_BIND_EMAIL = 1;
    public static BindEmailDialogFragment newInstance() {
        return new BindEmailDialogFragment();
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

        View view = inflater.inflate(R.layout.dialog_change_email, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(isCancelable);
        setCancelable(isCancelable);

        stateLayout = view.findViewById(R.id.state_layout);
        etEmail = view.findViewById(R.id.et_email);
        view.findViewById(R.id.bt_change_email).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);

        // The confirm layout is only registered here. showSendVerifyEmailSuccess switches to it.
        stateLayout.addLazyInflateStateLayout(STATE_CONFIRM_BIND_EMAIL, R.layout.layout_item_message_confirm);
        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtil.d("BindEmailDialogFragment onViewStateRestored");

        // Makes sure a presenter exists after the view is restored, for example after recreation
        // when no factory has attached one.
        if (mPresenter == null) {
            mPresenter = new EmailPresenter(new VerifyModel(), this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_change_email) {
            String email = etEmail.getText().toString();
            // An empty address shows an inline error and stops; the presenter is not called.
            if (TextUtils.isEmpty(email)){
                etEmail.setError("邮箱地址不能为空");
                return;
            }
            // The keyboard is hidden before the request so the result panel or toast is not
            // covered.
            hideKeyboard();
            mPresenter.bindEmail(email);
        } else if (id == R.id.iv_close || id == R.id.bt_confirm) {
            // 1001: bind email dialog
            ControlEvent controlEvent = new ControlEvent(1001, ControlEvent.Action.CLOSED);
            EventBus.getDefault().post(controlEvent);
            dismissAllowingStateLoss();
        }
    }
    public void hideKeyboard() {
        if (etEmail != null) {
            InputMethodManager imm = (InputMethodManager) getViewActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void setPresenter(EmailContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        // isAdded lets the presenter avoid updating a fragment that is no longer attached.
        return isAdded();
    }

    @Override
    public void showSendVerifyEmailSuccess() {
        stateLayout.changeState(STATE_CONFIRM_BIND_EMAIL);
        TextView tvConfirmMsg = stateLayout.findViewById(R.id.tv_confirm_message);
        // The entered address is placed into the resource string's format placeholder.
        tvConfirmMsg.setText(String.format(getString(R.string.send_bind_mail_success), etEmail.getText()));
        // The confirm button is looked up only after the state switch, inside the confirm layout.
        // Its click goes to onClick, which treats it like the close icon.
        stateLayout.findViewById(R.id.bt_confirm).setOnClickListener(this);
    }

    @Override
    public void showSendVerifyEmailFail(String message) {
        String tip = "绑定邮箱邮箱失败，请稍后重试";
        // The server's message is preferred; the default text is shown only when it is null or
        // empty.
        if (!TextUtils.isEmpty(message)) tip = message;
        ToastUtil.showApplicationToast(tip);
    }

    @Override
    public void showLogOut() {
        // The dialog is dismissed before the event is posted, the same order as the close path.
        dismissAllowingStateLoss();
        // 777: log out
        ControlEvent controlEvent = new ControlEvent(777);
        EventBus.getDefault().post(controlEvent);
    }

    @Override
    public void showChangeEmailSuccess() {

    }

    @Override
    public void showChangeEmailError(String message) {

    }

    @Override
    public void showUnbindEmailSuccess() {

    }

    @Override
    public void showUnbindEmailError(String message) {

    }

}
