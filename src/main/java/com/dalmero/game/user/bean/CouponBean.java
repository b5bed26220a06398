package com.dalmero.game.user.bean;

/**
 * One coupon in the "result" list of user/coupon. Type codes: 1 new, 2 usable, 3 used, 4 soon to
 * expire, 5 expired; 1, 2 and 4 count as usable.
 */
public class CouponBean implements Comparable<CouponBean> {
    private int type;
    private String title;
    /**
     * Shown as sent by the server.
     */
    private String expire;
    /**
     * 0 when the JSON has no value.
     */
    private double discount;
    /**
     * Minimum amount for the coupon to apply. Boxed, as the caller calls doubleValue() on it.
     */
    private Double reached;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getExpire() {
        return expire;
    }

    public double getDiscount() {
        return discount;
    }

    public Double getReached() {
        return reached;
    }

    /**
     * Usable coupons sort before used and expired ones; the list sort is stable, so the server
     * order is kept within each group.
     */
    @Override
    public int compareTo(CouponBean other) {
        // The arguments are swapped so that usable sorts first. For this usable and other not,
        // compare(false, true) is negative. All usable coupons compare equal to each other.
        return Boolean.compare(other.isUsable(), isUsable());
    }

    private boolean isUsable() {
        return type == 1 || type == 2 || type == 4;
    }
}
