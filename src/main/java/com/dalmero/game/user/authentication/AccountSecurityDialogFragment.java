/*
 * Account-security menu dialog offering to bind an email or a phone. It reads cached verification
 * flags, hides the options already completed and does not open the next dialog itself. It
 * dismisses itself and posts an OPEN ControlEvent on the EventBus so that a subscriber can show
 * the chosen dialog.
 */
package com.dalmero.game.user.authentication;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dalmero.comment.events.ControlEvent;
import com.dalmero.game.R;
import com.dalmero.game.basic.cache.DataCacheHelper;
import com.dalmero.game.basicres.fragment.BaseDialogFragment;
import org.greenrobot.eventbus.EventBus;

public class AccountSecurityDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Always false, so neither the back key nor a touch outside closes the dialog; only the close
     * icon does.
     */
    private boolean isCancelable = false;

    public static AccountSecurityDialogFragment newInstance() {
        return new AccountSecurityDialogFragment();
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
        // The flags default to false when nothing is cached, so both bind options show for a user
        // with no cached state.
        boolean isBoundEmail = DataCacheHelper.getInstance().getData("KEY_EMAIL_VERIFIED", false, Boolean.class);
        boolean isBoundPhone = DataCacheHelper.getInstance().getData("KEY_PHONE_VERIFIED", false, Boolean.class);

        View view = inflater.inflate(R.layout.dialog_account_security, container, false);
        // The title feature has to be requested before the dialog's content is shown, which is why
        // it is done in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(isCancelable);
        setCancelable(isCancelable);

        view.findViewById(R.id.iv_close).setOnClickListener(this);
        TextView bindEmail = view.findViewById(R.id.tv_account_security_bind_email);
        bindEmail.setOnClickListener(this);
        TextView bindPhone = view.findViewById(R.id.tv_account_security_bind_phone);
        bindPhone.setOnClickListener(this);
        // Hiding with GONE, rather than INVISIBLE, also removes the option's space from the
        // layout.
        if (isBoundEmail) bindEmail.setVisibility(View.GONE);
        if (isBoundPhone) bindPhone.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_account_security_bind_email) {
            // The dialog is dismissed before the event is posted, so this dialog is closing before
            // the next one is requested. dismissAllowingStateLoss avoids an exception if the state
            // has already been saved.
            dismissAllowingStateLoss();
            openBindEmailDialog();
        } else if (id == R.id.tv_account_security_bind_phone) {
            dismissAllowingStateLoss();
            openBindPhoneDialog();
        } else if (id == R.id.iv_close) {
            dismissAllowingStateLoss();
        }
    }
    private void openBindPhoneDialog() {
        // 1000: bind phone dialog
        ControlEvent controlEvent = new ControlEvent(1000, ControlEvent.Action.OPEN);
        EventBus.getDefault().post(controlEvent);
    }
    private void openBindEmailDialog() {
        // 1001: bind email dialog
        ControlEvent controlEvent = new ControlEvent(1001, ControlEvent.Action.OPEN);
        EventBus.getDefault().post(controlEvent);

    }
}
