/*
 * Shows a list of coupons as rows of an Android list view. setData copies and sorts the coupons,
 * and getView binds each row's title, expiry, discount and spending-threshold texts, then picks a
 * usable or unusable look from the coupon's type. Rows are recycled, so each bind resets the
 * colors and backgrounds it uses through setUsableState or setUnusableState.
 */
package com.dalmero.game.user.promotions.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmero.game.R;
import com.dalmero.game.basic.utils.DataUtils;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.user.bean.CouponBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CouponsListAdapter extends BaseAdapter {
    /**
     * The adapter owns this list; setData copies into it, so later adds or removes on the caller's
     * list do not show here.
     */
    List<CouponBean> couponsList = new ArrayList<>();

    private Context context;

    public CouponsListAdapter(Context context){
        this.context = context;
    }

    /**
     * Null or empty input is only logged and leaves the previous coupons in place. Otherwise the
     * old contents are replaced and sorted by CouponBean's natural order.
     */
    public void setData(List<CouponBean> couponsList){
        if(couponsList != null && !couponsList.isEmpty()) {
            this.couponsList.clear();
            this.couponsList.addAll(couponsList);
            Collections.sort(this.couponsList);
        }
        else {
            LogUtil.d("CouponsListAdapter setData is empty.");
        }
    }

    @Override
    public int getCount() {
        return couponsList.size();
    }

    @Override
    public Object getItem(int position) {
        return couponsList.get(position);
    }

    /**
     * The position doubles as the id, so ids change whenever setData reorders the rows.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder itemViewHolder;
        View view;
        // A new row gets its ViewHolder attached as the tag, and a recycled row reads the holder
        // back, which saves repeating the findViewById lookups.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_coupons_list, parent, false);
            itemViewHolder = new ItemViewHolder(view);
            view.setTag(itemViewHolder);
        } else {
            view = convertView;
            itemViewHolder = (ItemViewHolder) view.getTag();
        }

        CouponBean couponBean =  couponsList.get(position);
        itemViewHolder.tvCouponsTitle.setText(couponBean.getTitle());
        itemViewHolder.tvCouponsExpirationTime.setText(couponBean.getExpire());

        // Font size shrinks as the formatted discount gets longer: over five characters gets 20,
        // four or five gets 26, up to three gets 32. For example, a six-character string gets 20
        // and a two-character one gets 32.
        String discountStr = DataUtils.doubleToShortString(couponBean.getDiscount());
        if(discountStr.length() > 5){
            itemViewHolder.tvCouponsAmount.setTextSize(20);
        } else if(discountStr.length() > 3) {
            itemViewHolder.tvCouponsAmount.setTextSize(26);
        } else {
            itemViewHolder.tvCouponsAmount.setTextSize(32);
        }

        itemViewHolder.tvCouponsAmount.setText(String.format("¥%s", discountStr));
        itemViewHolder.tvCouponLimit.setText(String.format("满 %s 可用", DataUtils.doubleToShortString(couponBean.getReached().doubleValue())));

        // Types 1 and 2 are usable with the mark hidden, and 4 is usable with an orange "expiring
        // soon" mark. Types 3 ("used") and 5 ("expired") take the grey unusable look. Any other
        // type keeps whatever the recycled row last showed.
        switch (couponBean.getType()){
            case 1:
            case 2:
                itemViewHolder.tvCouponsExpirationMark.setText("");
                itemViewHolder.tvCouponsExpirationMark.setVisibility(View.INVISIBLE);
                setUsableState(view, itemViewHolder);
                break;
            case 3:
                itemViewHolder.tvCouponsExpirationMark.setText("已使用");
                setUnusableState(view, itemViewHolder);
                break;
            case 4:
                itemViewHolder.tvCouponsExpirationMark.setText("即将到期");
                itemViewHolder.tvCouponsExpirationMark.setVisibility(View.VISIBLE);
                itemViewHolder.tvCouponsExpirationMark.setBackgroundColor(Color.parseColor("#FF5722"));
                setUsableState(view, itemViewHolder);
                break;
            case 5:
                itemViewHolder.tvCouponsExpirationMark.setText("已过期");
                setUnusableState(view,itemViewHolder);
                break;
            default:
                break;
        }

        return view;
    }

    /**
     * Leaves the mark's visibility and color to the caller, which sets them for each type.
     */
    private void setUsableState(View view, ItemViewHolder itemViewHolder){
        view.setBackgroundResource(R.drawable.bg_usable_coupons);
        itemViewHolder.tvCouponsTitle.setTextColor(Color.parseColor("#000000"));
        itemViewHolder.llCouponHead.setBackgroundColor(Color.parseColor("#0087d0"));
        itemViewHolder.llCouponDes.setBackgroundColor(Color.parseColor("#f4fcff"));
    }

    /**
     * Unlike setUsableState, this also shows the mark and greys it. The last color's 55 alpha
     * makes the description area partly transparent.
     */
    private void setUnusableState(View view, ItemViewHolder itemViewHolder){
        view.setBackgroundResource(R.drawable.bg_expired_coupons);
        itemViewHolder.tvCouponsExpirationMark.setVisibility(View.VISIBLE);
        itemViewHolder.tvCouponsExpirationMark.setBackgroundColor(Color.parseColor("#959596"));
        itemViewHolder.tvCouponsTitle.setTextColor(Color.parseColor("#959596"));
        itemViewHolder.llCouponHead.setBackgroundColor(Color.parseColor("#dbdbdb"));
        itemViewHolder.llCouponDes.setBackgroundColor(Color.parseColor("#55dbdbdb"));
    }

    private class ItemViewHolder{
        private final TextView tvCouponsTitle;
        private final TextView tvCouponsExpirationTime;
        private final TextView tvCouponsExpirationMark;
        private final TextView tvCouponsAmount;
        private final TextView tvCouponLimit;
        private final LinearLayout llCouponHead;
        private final LinearLayout llCouponDes;

        public ItemViewHolder(View itemView){
            tvCouponsTitle = itemView.findViewById(R.id.tv_coupons_title);
            tvCouponsExpirationTime = itemView.findViewById(R.id.tv_coupons_expiration_time);
            tvCouponsExpirationMark = itemView.findViewById(R.id.tv_coupons_expiration_mark);
            tvCouponsAmount = itemView.findViewById(R.id.tv_coupons_amount);
            tvCouponLimit = itemView.findViewById(R.id.tv_coupon_limit);
            llCouponHead = itemView.findViewById(R.id.ll_coupon_head);
            llCouponDes = itemView.findViewById(R.id.ll_coupon_des);
        }
    }
}
