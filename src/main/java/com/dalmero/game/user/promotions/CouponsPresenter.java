/*
 * Loads the coupon list for an app with the stored login token and tells the view whether to show
 * loading, the list, the empty state or logout. Each completed request also stores whether any
 * usable coupon exists under the HAVE_USABLE_COUPONS key in DataCacheHelper, so other code can
 * read the flag without fetching again. The constructor hooks the presenter into its view through
 * setPresenter.
 */
package com.dalmero.game.user.promotions;

import android.text.TextUtils;

import com.dalmero.game.basic.cache.DataCacheHelper;
import com.dalmero.game.basic.net.listener.CoreRequestListener;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.user.bean.CouponBean;
import com.dalmero.game.user.data.CouponsModel;

import java.util.List;

/**
 * 优惠券 Presenter
 */

public class CouponsPresenter implements CouponsContracts.Presenter {

    private final CouponsModel mModel;
    private final CouponsContracts.View mView;

    public CouponsPresenter(CouponsModel couponsModel, CouponsContracts.View couponsView) {
        mModel = couponsModel;

        mView = couponsView;
        mView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public String getToken() {
        return mModel.getToken();
    }

    @Override
    public void release() {

    }

    @Override //获取 券码列表
    public void getCouponsList(int appId) {
        // Without a token the view goes straight to logout; no loading state is shown, no request
        // is sent and the cached flag stays as it was.
        final String token = getToken();
        if (TextUtils.isEmpty(token)) {
            LogUtil.d("getCouponsList token isEmpty.");
            mView.showLoginOut();
            return;
        }

        mView.showLoading();

        mModel.getPromotionList(appId, token, new CoreRequestListener<List<CouponBean>>() {

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                LogUtil.d("getPromotionList onFailed " + errorMsg);
                // Written before the isActive check, so the cached flag resets to false even when
                // the dialog has already closed.
                DataCacheHelper.getInstance().saveData("HAVE_USABLE_COUPONS", false);
                if (mView.isActive()) {
                    // Code 110 leads to logout; every other failure code shows the empty state.
                    if (errorCode == 110) {
                        mView.showLoginOut();
                    } else {
                        mView.showGetCouponsListFail();
                    }
                }
            }

            @Override
            public void onSuccess(List<CouponBean> couponBeanList) {
                LogUtil.d("getPromotionList onSuccess ");
                // The flag comes from the whole list, but every coupon is displayed, whatever its
                // type.
                DataCacheHelper.getInstance().saveData("HAVE_USABLE_COUPONS", hasUsableCoupon(couponBeanList));
                if (mView.isActive()) {
                    if (couponBeanList.isEmpty()) {
                        mView.showGetCouponsListFail();
                    }else {
                        mView.showCouponList(couponBeanList);
                    }
                }
            }
        });
    }

    /**
     * Returns true at the first coupon of type 1, 2 or 4. For example, types [3, 2] give true on
     * the second item, while [3] or an empty list give false.
     */
    private boolean hasUsableCoupon(List<CouponBean> couponBeanList) {
        boolean hasUsable = false;
        if (!couponBeanList.isEmpty()) {
            for (CouponBean couponBean : couponBeanList) {
                int type = couponBean.getType();
                if (1 == type
                        || 2 == type
                        || 4 == type) {
                    hasUsable = true;
                    break;
                }
            }
        }
        return hasUsable;
    }
}
