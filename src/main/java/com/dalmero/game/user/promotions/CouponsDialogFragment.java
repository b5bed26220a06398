/*
 * Shows the coupon list as a dialog that the user cannot cancel by back press or outside touch.
 * The dialog builds its own CouponsPresenter, sizes the state container to a share of the screen
 * height, and requests the list once the activity is created. It then switches StateLayout between
 * loading, content and empty states as the presenter calls back. Closing and the logout path both
 * dismiss the dialog and post a ControlEvent on the default EventBus, on which the fragment is
 * registered from onStart to onStop. isActive maps to isAdded, so presenter results arriving after
 * the fragment detaches are dropped.
 */
package com.dalmero.game.user.promotions;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalmero.comment.GameConfig;
import com.dalmero.comment.events.ControlEvent;
import com.dalmero.game.R;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.basicres.fragment.BaseDialogFragment;
import com.dalmero.game.basicres.view.StateLayout;
import com.dalmero.game.user.bean.CouponBean;
import com.dalmero.game.user.data.CouponsModel;
import com.dalmero.game.user.promotions.adapter.CouponsListAdapter;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

//优惠券 Fragment
public class CouponsDialogFragment extends BaseDialogFragment implements CouponsContracts.View, View.OnClickListener {

    /**
     * Applied to both outside touches and the back key, so only the close icon or the logout path
     * dismisses the dialog.
     */
    private boolean isCancelable = false;
    private CouponsContracts.Presenter mPresenter;
    private CouponsListAdapter couponsListAdapter;
    private StateLayout stateLayout;

    public static CouponsDialogFragment newInstance() {
        return new CouponsDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_coupons, container, false);
        // requestWindowFeature must run before the dialog's content is set, which DialogFragment
        // does after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(isCancelable);
        setCancelable(isCancelable);

        // CouponsPresenter's constructor calls setPresenter(this), which assigns mPresenter as
        // well; the null check keeps a presenter injected earlier.
        if (mPresenter == null){
            mPresenter = new CouponsPresenter(new CouponsModel(), this);
        }

        ImageView ivCloseDialog = view.findViewById(R.id.iv_close);
        ivCloseDialog.setOnClickListener(this);
        stateLayout = view.findViewById(R.id.state_layout);
        // Must follow the stateLayout lookup, since setLayoutHeight sets params on that view.
        setLayoutHeight();
        couponsListAdapter = new CouponsListAdapter(getViewActivity());
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This request runs on every view creation, so recreating the view fetches the list again.
        // It waits until the dialog holds the view, as an expired login dismisses the dialog at once.
        mPresenter.getCouponsList(GameConfig.getAppId());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtil.d("CouponsDialogFragment onViewStateRestored");
        // onCreateView normally runs before this and has already created the presenter, so this
        // branch only acts when mPresenter is still null here.
        if (mPresenter == null) {
            mPresenter = new CouponsPresenter(new CouponsModel(), this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setPresenter(CouponsContracts.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        // The presenter checks this in every callback, so no StateLayout call reaches a detached
        // fragment.
        return isAdded();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events are received only while the dialog is
        // started.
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
    public void onClick(View v) {
        int vId = v.getId();

        if (vId == R.id.iv_close) {
            // The close event is posted before the dismiss, so subscribers hear of it while the
            // dialog is still attached.
            ControlEvent controlEvent = new ControlEvent(1005, ControlEvent.Action.CLOSED);
            EventBus.getDefault().post(controlEvent);
            dismissAllowingStateLoss();
        }
    }

    //显示 券码列表数据列表
    @Override
    public void showCouponList(List<CouponBean> couponBeanList) {
        // The ListView is found inside stateLayout on each call. Setting the adapter again
        // replaces whatever list was shown before.
        ListView lvCouponsList = stateLayout.findViewById(R.id.lv_coupons_list);
        couponsListAdapter.setData(couponBeanList);
        lvCouponsList.setAdapter(couponsListAdapter);
        stateLayout.showContent();
    }

    @Override //暂无可用优惠券
    public void showGetCouponsListFail() {
        // Reached both for a failed request and for an empty list, so the empty state covers both
        // cases.
        stateLayout.showEmptyContent();
    }

    @Override //退出登录
    public void showLoginOut() {
        // The presenter also calls this when no token is stored, before any request is made.
        dismissAllowingStateLoss();
        ControlEvent controlEvent = new ControlEvent(777);
        EventBus.getDefault().post(controlEvent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.d("onConfigurationChanged");
       // Runs only when the fragment survives the change; if the activity is recreated instead,
       // onCreateView sizes the new view.
       setLayoutHeight();
    }

    /**
     * The height is 50% of the screen height in portrait and 60% otherwise. For example, 1920 px
     * portrait gives 960, and 1080 px landscape gives 648. LinearLayout params are set, so they
     * apply only while state_layout's parent is a LinearLayout.
     */
    private void setLayoutHeight() {
        int height;
        if (getViewActivity().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            height = (int)(getViewActivity().getResources().getDisplayMetrics().heightPixels * 0.5);

        } else {
            height = (int)(getViewActivity().getResources().getDisplayMetrics().heightPixels * 0.6);
        }
        stateLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    @Override //显示数据加载中
    public void showLoading() {
        stateLayout.showLoading();
    }
}
