/*
 * Shows a dialog with customer-service contacts and working hours that the user cannot cancel, and
 * reports its closing over EventBus. The fragment subscribes to the bus only between onStart and
 * onStop. The confirm button posts a CLOSED control event and dismisses the dialog. showLogOut,
 * called through the MVP view interface, dismisses the dialog and then posts a different control
 * event.
 */
package com.dalmero.game.user.support;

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

public class ContactServiceDialogFragment extends BaseDialogFragment implements View.OnClickListener, ContactServiceContracts.View {
    private ContactServiceContracts.Presenter mPresenter;
    /**
     * Stays false, so back presses and outside taps are ignored. In this code the dialog closes
     * only through the confirm button or showLogOut.
     */
    private boolean isCancelable = false;

    public static ContactServiceDialogFragment newInstance() {
        return new ContactServiceDialogFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must stay paired with the unregister in onStop, or the bus keeps a reference to a
        // stopped fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onControlEvent(ControlEvent event) {

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_contact_service, container, false);
        // The no-title feature has to be requested before the dialog's content is shown, which is
        // why it is done here.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().setCanceledOnTouchOutside(this.isCancelable);
        this.setCancelable(this.isCancelable);

        final String title = "联系客服";
        // Contact details come from string resources, while the other texts are fixed strings.
        String serviceContactOne = getActivity().getString(R.string.qq_contact_service_1);
        String serviceContactTwo = getActivity().getString(R.string.qq_contact_service_2);
        String serviceWorkTime = "工作时间：每天 10:00 - 19:00";
        String message = "非工作时间请留言或发送问题邮件至对应的 QQ 邮箱。";
        String buttonText = "知道了";

        ((TextView) layout.findViewById(R.id.tv_title)).setText(title);
        ((TextView) layout.findViewById(R.id.tv_service_message)).setText(message);
        ((TextView) layout.findViewById(R.id.tv_contact_one)).setText(serviceContactOne);
        ((TextView) layout.findViewById(R.id.tv_contact_two)).setText(serviceContactTwo);
        ((TextView) layout.findViewById(R.id.tv_service_time)).setText(serviceWorkTime);
        ((Button) layout.findViewById(R.id.bt_confirm_service)).setText(buttonText);
        layout.findViewById(R.id.bt_confirm_service).setOnClickListener(this);

        return layout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_confirm_service) {

            //事件发送
            ControlEvent controlEvent = new ControlEvent(806, ControlEvent.Action.CLOSED );
            // dismissAllowingStateLoss does not throw if the host activity has already saved its
            // state.
            EventBus.getDefault().post(controlEvent);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void setPresenter(ContactServiceContracts.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        // True only while the fragment is attached to an activity.
        return isAdded();
    }

    @Override
    public void showLogOut() {
        // Unlike onClick, this dismisses the dialog first and posts afterward, using code 777 with
        // no action.
        dismissAllowingStateLoss();
        ControlEvent controlEvent = new ControlEvent(777);
        EventBus.getDefault().post(controlEvent);
    }
}
