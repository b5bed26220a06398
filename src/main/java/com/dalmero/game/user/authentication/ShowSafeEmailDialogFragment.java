/*
 * Shows the email already bound to the account and lets the user unbind it or start changing it,
 * acting as the View side of an email presenter. onCreate supplies the presenter. onCreateView
 * builds a StateLayout with three states (email detail, unbind prompt, and a lazily added confirm
 * message) and opens on the detail state. Clicks either switch state or call the presenter, which
 * answers through the show* callbacks; the success callbacks switch to the confirm state and fill
 * it in. Closing through closeDialog or showLogOut posts a ControlEvent on the default EventBus as
 * well as dismissing.
 */
package com.dalmero.game.user.authentication;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
 * 已绑定邮箱后，显示邮箱地址的界面。
 */

public class ShowSafeEmailDialogFragment extends BaseDialogFragment implements EmailContract.View, View.OnClickListener {

    /**
     * Keys handed to StateLayout, one per inner layout; changeState with one of them picks which
     * layout is shown.
     */
    private static final int STATE_SHOW_EMAIL_DETAIL = 1;
    private static final int STATE_UNBIND_EMAIL = 2;
    private static final int STATE_CONFIRM_MESSAGE = 3;

    private EmailContract.Presenter mPresenter;

    private TextView mEmailNumber;
    private TextView mUnbindText;

    private StateLayout mStateLayout;

    /**
     * Never set to true, so onCreateView turns off both back-key and outside-touch cancelling; the
     * dialog only closes through its buttons or presenter callbacks.
     */
    private boolean isCancelable = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ShowSafeEmailDialogFragment.
     */
    public static ShowSafeEmailDialogFragment newInstance() {
        return new ShowSafeEmailDialogFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(null == mPresenter){
            // Create a default presenter only when none was injected through setPresenter. initView
            // calls mPresenter in onCreateView, so it is made here, before the view is created.
            mPresenter = new EmailPresenter(new VerifyModel(), this);
        }

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtil.d("ShowSafeEmailDialogFragment onViewStateRestored");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires dialog_show_safe_email to have a StateLayout as its root, otherwise it
        // throws ClassCastException.
        mStateLayout = (StateLayout) inflater.inflate(R.layout.dialog_show_safe_email, container, false);
        initView(mStateLayout);
        // Done here because a window feature can only be requested before the dialog's content
        // view is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(isCancelable);
        setCancelable(isCancelable);
        return mStateLayout;
    }

    private void initView(View view){
        // Read once and used for both texts; a later change of the presenter's email does not
        // refresh them.
        String emailStr = mPresenter.getUserEmail();
        mStateLayout.addItemLayout(STATE_SHOW_EMAIL_DETAIL, R.layout.safe_email_show_email);
        mEmailNumber = view.findViewById(R.id.show_email_number);
        // The email is inserted into the resource's format string, so bind_email_text must hold
        // exactly the placeholders this single argument can fill.
        mEmailNumber.setText(String.format(getString(R.string.bind_email_text), emailStr));
        view.findViewById(R.id.show_email_close).setOnClickListener(this);/**返回*/
        view.findViewById(R.id.show_email_unbind).setOnClickListener(this);/**解绑邮箱*/
        mStateLayout.addItemLayout(STATE_UNBIND_EMAIL, R.layout.safe_email_unbind_email);
        mUnbindText = view.findViewById(R.id.unbind_email_text);
        mUnbindText.setText(String.format(getString(R.string.alert_unbind_text), emailStr));
        view.findViewById(R.id.change_email).setOnClickListener(this);//更改邮箱
        view.findViewById(R.id.unbind_email_close).setOnClickListener(this);//返回
        view.findViewById(R.id.unbind_email_unbind).setOnClickListener(this);//解绑
        view.findViewById(R.id.unbind_email_keep_email).setOnClickListener(this);//保留邮箱
        // Being lazy, the confirm layout's views are not looked up here; the success callbacks
        // find them after switching to that state.
        mStateLayout.addLazyInflateStateLayout(STATE_CONFIRM_MESSAGE, R.layout.safe_email_confirm_message);
        mStateLayout.changeState(STATE_SHOW_EMAIL_DETAIL);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
      // bt_confirm and safe_email_confirm_close live in the lazy confirm layout and only get this
      // listener once a success callback has wired them.
      if(id == R.id.show_email_close||id == R.id.unbind_email_close||id == R.id.unbind_email_keep_email
          ||id == R.id.safe_email_confirm_close||id == R.id.bt_confirm){
          closeDialog();
      }else if(id == R.id.show_email_unbind){
          mStateLayout.changeState(STATE_UNBIND_EMAIL);//切换到解绑邮箱布局

      }else if(id == R.id.change_email){
          // The outcome comes back through showChangeEmailSuccess or showChangeEmailError.
          mPresenter.changeEmail();//换绑邮箱
      }else if (id == R.id.unbind_email_unbind){
          mPresenter.unbindEmail();//解绑邮箱
      }
    }

    /**
     * Must be called before onCreate to replace the default presenter; initView already reads the
     * presenter in onCreateView.
     */
    @Override
    public void setPresenter(EmailContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void showUnbindEmailSuccess() {
       // Switching first lets the lazily added confirm layout exist before its views are looked up
       // below.
       mStateLayout.changeState(STATE_CONFIRM_MESSAGE);
        TextView tvChangeEmailConfirm = mStateLayout.findViewById(R.id.tv_confirm_message);
        TextView tvChangeEmailConfirmTitle = mStateLayout.findViewById(R.id.safe_email_confirm_title);
        tvChangeEmailConfirmTitle.setText(getString(R.string.unbind_email));
        tvChangeEmailConfirm.setText(String.format(getString(R.string.send_unbind_mail_success), mPresenter.getUserEmail()));
        mStateLayout.findViewById(R.id.bt_confirm).setOnClickListener(this);/**确定按钮*/
        mStateLayout.findViewById(R.id.safe_email_confirm_close).setOnClickListener(this);/**关闭按钮*/

    }

    /**
     * 关闭窗口,并发送关闭事件
     */

    private void closeDialog(){
        // Posted before dismissing so subscribers learn that this dialog closed; id 1003 with
        // CLOSED is what they receive.
        ControlEvent controlEvent = new ControlEvent(1003,
                ControlEvent.Action.CLOSED);
        EventBus.getDefault().post(controlEvent);
        dismissAllowingStateLoss();
    }

    @Override
    public void showUnbindEmailError(String msg) {
         // A null or empty message falls back to a fixed failure text.
         ToastUtil.showApplicationToast(TextUtils.isEmpty(msg)?"解绑邮箱失败，请稍后重试" :msg);
    }

    @Override
    public void showChangeEmailSuccess() {
        // Reuses the confirm layout from showUnbindEmailSuccess with another title and message;
        // re-setting the listeners only replaces them.
        mStateLayout.changeState(STATE_CONFIRM_MESSAGE);
        TextView tvChangeEmailConfirm = mStateLayout.findViewById(R.id.tv_confirm_message);
        TextView tvChangeEmailConfirmTitle = mStateLayout.findViewById(R.id.safe_email_confirm_title);
        tvChangeEmailConfirmTitle.setText(getString(R.string.change_email));
        tvChangeEmailConfirm.setText(String.format(getString(R.string.please_verify_current_email),mPresenter.getUserEmail()
                ));
        mStateLayout.findViewById(R.id.bt_confirm).setOnClickListener(this);/**确定按钮*/
        mStateLayout.findViewById(R.id.safe_email_confirm_close).setOnClickListener(this);/**关闭按钮*/

    }

    @Override
    public void showChangeEmailError(String msg) {
        ToastUtil.showApplicationToast(TextUtils.isEmpty(msg)? "更换邮箱请求失败，请稍后重试":msg);

    }

    @Override
    public void showLogOut() {
        // Unlike closeDialog, dismisses first and then posts event 777 with no action, and no 1003
        // CLOSED event is sent.
        dismissAllowingStateLoss();//关闭对话框
        ControlEvent controlEvent =  new ControlEvent(777);
        EventBus.getDefault().post(controlEvent);
    }

    /**
     * Left empty: no part of this dialog shows verification-email results.
     */
    @Override
    public void showSendVerifyEmailSuccess() {

    }

    @Override
    public void showSendVerifyEmailFail(String msg) {

    }
}
