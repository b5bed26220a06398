package com.dalmero.game.user.promotions;

import com.dalmero.comment.mvp.CoreBasePresenter;
import com.dalmero.comment.mvp.CoreBaseView;
import com.dalmero.game.user.bean.CouponBean;

import java.util.List;

/**
 * MVP contract for the coupon list dialog.
 */
public interface CouponsContracts {

    interface View extends CoreBaseView<CouponsContracts.Presenter> {

        void showLoading();//显示 数据请求中 加载中

        /**
         * Called when the token is missing or the server reports error code 110.
         */
        void showLoginOut();//显示 退出登录 失败（获取优惠券列表的时候，token 验证失败 用户需退出登录）

        void showGetCouponsListFail();//显示 获取优惠券列表 失败

        void showCouponList(List<CouponBean> couponBeanList);//显示 券码列表数据
    }

    interface Presenter extends CoreBasePresenter {
        void getCouponsList(int appId);//获取优惠券列表接口
    }
}
