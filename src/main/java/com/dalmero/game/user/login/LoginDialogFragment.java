/*
 * Shows a dialog with three exclusive sections (login, register by name and register by phone) and
 * forwards each validated input to a LoginContracts.Presenter, which reports back through the View
 * callbacks. Phone registration runs in steps: the get-code tap checks the number,
 * showVerifyRegisterPhone starts a 60-step countdown and requests the SMS code, and a failure
 * resets that countdown. WeChat login completes through an EventBus LoginEvent. Every success path
 * ends in loginDone, which posts the event and dismisses the dialog.
 */
package com.dalmero.game.user.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmero.comment.GameConfig;
import com.dalmero.comment.events.ControlEvent;
import com.dalmero.comment.events.LoginEvent;
import com.dalmero.game.R;
import com.dalmero.game.basic.utils.ImprovedTimer;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.basic.utils.ToastUtil;
import com.dalmero.game.basicres.fragment.BaseDialogFragment;
import com.dalmero.game.user.data.LoginModel;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Own-account login dialog: account + password login, register by name or by phone with an SMS
 * code, visitor, WeChat and QQ login. It cannot be closed; it goes away on login or register
 * success, which posts ControlEvent 666.
 */
public class LoginDialogFragment extends BaseDialogFragment implements View.OnClickListener, LoginContracts.View {
    private boolean isCancelable = false;
    private LoginContracts.Presenter mPresenter;
    /**
     * The three sections and the back link; showSection keeps exactly one section visible.
     */
    private View llLogin, llRegisterName, llRegisterPhone, tvBackLogin;
    private EditText etAccount, etPassword;
    private EditText etRegisterName, etRegisterNamePassword;
    private EditText etRegisterPhone, etRegisterVerifyCode, etRegisterPhonePassword;
    private TextView tvGetCode;
    /**
     * Seconds left on the get-code countdown, only changed on the main thread through mHandler.
     */
    int waitTime;
    /**
     * Non-null only while a countdown runs; showLoginFail checks this before resetting the
     * get-code view.
     */
    ImprovedTimer timer;
    /**
     * Created in onCreateView on the main thread, so timer ticks posted to it update views on that
     * thread.
     */
    Handler mHandler;

    public static LoginDialogFragment newInstance() {
        return new LoginDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole life of the fragment, not onStart/onStop: the WeChat answer
        // arrives while the WeChat app covers the host activity, i.e. while this fragment is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // The countdown is stopped first so no tick runs after the fragment is gone.
        stopWaitPhoneVerifyMsg();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_login, container, false);
        mHandler = new Handler();
        // getDialog() is not null here because DialogFragment builds its dialog before the view;
        // the no-title feature must be requested before this view becomes the dialog's content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(isCancelable);
        setCancelable(isCancelable);
        llLogin = v.findViewById(R.id.ll_login);
        llRegisterName = v.findViewById(R.id.ll_register_name);
        llRegisterPhone = v.findViewById(R.id.ll_register_phone);
        tvBackLogin = v.findViewById(R.id.tv_back_login);
        etAccount = v.findViewById(R.id.et_login_account);
        etPassword = v.findViewById(R.id.et_login_password);
        etRegisterName = v.findViewById(R.id.et_register_name);
        etRegisterNamePassword = v.findViewById(R.id.et_register_name_password);
        etRegisterPhone = v.findViewById(R.id.et_register_phone);
        etRegisterVerifyCode = v.findViewById(R.id.et_register_verify_code);
        etRegisterPhonePassword = v.findViewById(R.id.et_register_phone_password);
        tvGetCode = v.findViewById(R.id.tv_register_get_code);
        int[] clickIds = {R.id.bt_login, R.id.tv_register_by_name, R.id.tv_register_by_phone,
                R.id.tv_forget_password, R.id.tv_login_visitor, R.id.tv_login_wechat, R.id.tv_login_qq,
                R.id.bt_register_name, R.id.tv_register_get_code, R.id.bt_register_phone, R.id.tv_back_login};
        // Each id must exist in dialog_login; a missing one would make findViewById return null
        // and fail here.
        for (int id : clickIds) {
            v.findViewById(id).setOnClickListener(this);
        }
        return v;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtil.d("LoginDialogFragment onViewStateRestored");
        // A fragment recreated by the system has no presenter from UserCenterServiceImpl.
        if (mPresenter == null) {
            // Created after the view, so clicks always find a presenter; a presenter set earlier
            // through setPresenter is kept.
            mPresenter = new LoginPresenter(new LoginModel(), this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each action only checks for empty fields; the first empty one gets an inline error and
        // nothing is sent.
        if (id == R.id.bt_login) {
            String account = etAccount.getText().toString();
            if (TextUtils.isEmpty(account)) {
                etAccount.setError("账号不能为空");
                return;
            }
            String password = etPassword.getText().toString();
            if (TextUtils.isEmpty(password)) {
                etPassword.setError("密码不能为空");
                return;
            }
            // The presenter's third argument is the app id.
            mPresenter.login(account, password, GameConfig.getAppId());
        } else if (id == R.id.bt_register_name) {
            String name = etRegisterName.getText().toString();
            if (TextUtils.isEmpty(name)) {
                etRegisterName.setError("账号不能为空");
                return;
            }
            String password = etRegisterNamePassword.getText().toString();
            if (TextUtils.isEmpty(password)) {
                etRegisterNamePassword.setError("密码不能为空");
                return;
            }
            mPresenter.register(name, password, GameConfig.getAppId());
        } else if (id == R.id.tv_register_get_code) {
            String phone = etRegisterPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                etRegisterPhone.setError("手机号不能为空");
                return;
            }
            // The code is only requested once the phone is known to be free (showVerifyRegisterPhone).
            mPresenter.checkPhoneRegistered(phone);
        } else if (id == R.id.bt_register_phone) {
            String phone = etRegisterPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                etRegisterPhone.setError("手机号不能为空");
                return;
            }
            String code = etRegisterVerifyCode.getText().toString();
            if (TextUtils.isEmpty(code)) {
                etRegisterVerifyCode.setError("验证码不能为空");
                return;
            }
            String password = etRegisterPhonePassword.getText().toString();
            if (TextUtils.isEmpty(password)) {
                etRegisterPhonePassword.setError("密码不能为空");
                return;
            }
            // Phone registration passes the SMS code as a fourth argument, and the phone number
            // takes the place the name has in the three-argument call.
            mPresenter.register(phone, password, GameConfig.getAppId(), code);
        } else if (id == R.id.tv_login_visitor) {
            mPresenter.loginVisitor();
        } else if (id == R.id.tv_login_wechat) {
            mPresenter.sendAuthToWeChat(GameConfig.getWeChatAppId());
        } else if (id == R.id.tv_login_qq) {
            mPresenter.loginByQQ(GameConfig.QQ_APP_ID);
        } else if (id == R.id.tv_forget_password) {
            // Only posts ControlEvent 805 with OPEN; this dialog stays open and keeps its current
            // section.
            EventBus.getDefault().post(new ControlEvent(805, ControlEvent.Action.OPEN));
        } else if (id == R.id.tv_register_by_name) {
            showSection(llRegisterName);
        } else if (id == R.id.tv_register_by_phone) {
            showSection(llRegisterPhone);
        } else if (id == R.id.tv_back_login) {
            showSection(llLogin);
        }
    }

    private void showSection(View section) {
        // Example: showSection(llRegisterPhone) hides login and name registration, shows phone
        // registration and shows the back link, which is hidden only on the login section.
        llLogin.setVisibility(section == llLogin ? View.VISIBLE : View.GONE);
        llRegisterName.setVisibility(section == llRegisterName ? View.VISIBLE : View.GONE);
        llRegisterPhone.setVisibility(section == llRegisterPhone ? View.VISIBLE : View.GONE);
        tvBackLogin.setVisibility(section == llLogin ? View.GONE : View.VISIBLE);
    }

    /**
     * The WeChat auth code posted by WXLoginEntryActivity; it is posted whatever the WeChat result,
     * so an empty code (denied or cancelled) is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // Other event types are ignored here.
        if (event.getType() == LoginEvent.Type.RECEIVE_WECHAT_AUTH_CODE && !TextUtils.isEmpty(event.getCode())) {
            mPresenter.loginByWeChat(GameConfig.getAppId(), event.getCode());
        }
    }

    /**
     * Disables the get-code TextView and counts down once per second, as in BindPhoneDialogFragment.
     */
    private void startWaitPhoneVerifyMsg() {
        // Any earlier timer is shut down first so two countdowns never tick together.
        stopWaitPhoneVerifyMsg();
        tvGetCode.setEnabled(false);
        // Trace: each tick decrements before drawing, so the label shows 59 on the first tick and
        // 2 on the 58th; the 59th tick brings waitTime to 1 and resets the view.
        waitTime = 60;
        timer = new ImprovedTimer();
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        waitTime--;
                        // Once the fragment is detached, a tick only decrements and leaves the
                        // views alone.
                        if (!isActive() || tvGetCode == null) {
                            return;
                        }
                        if (waitTime <= 1) {
                            resetGetVerifyCodeState();
                        } else {
                            tvGetCode.setText(String.format("%d s", waitTime));
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void stopWaitPhoneVerifyMsg() {
        if (timer != null) {
            // Setting null after shutdown is what makes timer != null mean a countdown is running.
            timer.shutdown();
            timer = null;
        }
    }

    private void resetGetVerifyCodeState() {
        stopWaitPhoneVerifyMsg();
        // getString needs the fragment attached; the tick path reaches here only after the
        // isActive check.
        tvGetCode.setText(getString(R.string.get_phone_verification_msg));
        tvGetCode.setEnabled(true);
    }

    /**
     * Tells GameController the user is logged in (it then fetches the auth code for the game).
     */
    private void loginDone() {
        stopWaitPhoneVerifyMsg();
        // The event goes out before the dismiss, while the fragment is still added.
        EventBus.getDefault().post(new ControlEvent(666));
        // Allowing state loss lets the dismiss succeed even after the host has saved its state,
        // for example when the WeChat answer arrives while the host activity is stopped.
        dismissAllowingStateLoss();
    }

    @Override
    public void setPresenter(LoginContracts.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        // True while attached to an activity; the countdown ticks use it to skip view updates
        // after detachment.
        return isAdded();
    }

    @Override
    public void showLoginSuccess() {
        // Login and register success share loginDone.
        loginDone();
    }

    @Override
    public void showLoginFail(String msg) {
        ToastUtil.showApplicationToast(msg);
        // A failed code request also arrives here, so the get-code TextView is freed again.
        if (timer != null) {
            resetGetVerifyCodeState();
        }
    }

    @Override
    public void showRegisterSuccess() {
        loginDone();
    }

    @Override
    public void showRegisterFail(String msg) {
        // Unlike showLoginFail, this leaves a running countdown as it is.
        ToastUtil.showApplicationToast(msg);
    }

    @Override
    public void showVerifyRegisterPhone(String phone) {
        // The argument is the server's answer, not the number; the number is read from the field.
        startWaitPhoneVerifyMsg();
        // The countdown starts before the request, so the get-code view is already disabled while
        // the request runs.
        mPresenter.getPhoneVerifyMsg(etRegisterPhone.getText().toString());
    }

    @Override
    public void showPhoneAlreadyRegister(String msg) {
        // The argument is the server's message.
        etRegisterPhone.setError(msg);
    }
}
