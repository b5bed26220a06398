/*
 * Shows a non-cancellable dialog with fixed verify-email texts and one confirm button. Pressing it
 * posts ControlEvent 803 with action CLOSED on the default EventBus and dismisses the dialog.
 * While started, the dialog is also registered on that bus.
 */
package com.dalmero.game.user.authentication;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalmero.comment.events.ControlEvent;
import com.dalmero.game.R;
import com.dalmero.game.basicres.fragment.BaseDialogFragment;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 验证邮件弹窗
 */

public class ConfirmEmailDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    //设置是否能用外部按钮点击或返回键取消弹框
    private boolean isCancelable = false;

    public static ConfirmEmailDialogFragment newInstance() {
        return new ConfirmEmailDialogFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events reach onControlEvent only between
        // onStart and onStop and the bus drops its reference once the dialog stops.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called on the main thread for each ControlEvent posted while registered; the body takes no
     * action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onControlEvent(ControlEvent event) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_confirm_email, container, false);
        //设置点击dialog其他区域不能消失 点击返回键不能取消
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With isCancelable false, the back key and outside touches leave the dialog open, so the
        // confirm button is the way out offered here.
        getDialog().setCanceledOnTouchOutside(isCancelable);
        setCancelable(isCancelable);
        String title = getString(R.string.verify_email);
        String content = getString(R.string.confirm_email_content);
        String confirmText = getString(R.string.confirm);

        ((TextView) rootView.findViewById(R.id.tv_title)).setText(title);
        ((TextView) rootView.findViewById(R.id.tv_message)).setText(content);
        Button confirmEmail = rootView.findViewById(R.id.bt_confirm_email);
        confirmEmail.setText(confirmText);
        confirmEmail.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.bt_confirm_email) {
            // The event goes out before dismissAllowingStateLoss, which dismisses even if the host
            // has already saved its state.
            ControlEvent controlEvent = new ControlEvent(803, ControlEvent.Action.CLOSED);
            EventBus.getDefault().post(controlEvent);
            dismissAllowingStateLoss();
        }
    }
}
