package com.dalmero.game.user.bean;

import com.dalmero.comment.bean.BaseResult;

import java.util.List;

/**
 * Reply of user/coupon: "result" is the list of the user's coupons.
 */
public class Promotion extends BaseResult {
    /**
     * Null, not an empty list, when the reply has no "result".
     */
    private List<CouponBean> result;

    public List<CouponBean> getResult() {
        return result;
    }
}
