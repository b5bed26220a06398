/*
 * Binds a list of ControlItem to rows of layout_controller_list_item and sends every row click
 * through one shared listener to an OnItemClickListener. setData swaps the list and refreshes the
 * rows, and getView fills a new or reused row view for each position.
 */
package com.dalmero.game.basicres.view.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmero.game.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the floating menu: icon, name and a red mark. Each row's tag is its Integer action tag,
 * which the click listener receives through the row view.
 */
public class ControllerListAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Never null: setData replaces a null argument with an empty list, so getCount can always read
     * its size.
     */
    private List<ControlItem> mData = new ArrayList<>();
    private OnItemClickListener mItemClickListener;

    /**
     * One instance serves all rows; clicks that come before setItemClickListener, or after it is
     * given null, are dropped.
     */
    private final View.OnClickListener mRowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v);
            }
        }
    };

    public ControllerListAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<ControlItem> data) {
        mData = data != null ? data : new ArrayList<ControlItem>();
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ControlItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled convertView is reused; every bound field below is set again on each call, so
        // no value from its previous row survives.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_controller_list_item, parent, false);
        }
        ControlItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.iv_controller_icon)).setImageResource(item.getIconId());
        ((TextView) view.findViewById(R.id.tv_controller_name)).setText(item.getName());
        view.findViewById(R.id.v_controller_mark).setVisibility(item.isHasMark() ? View.VISIBLE : View.GONE);
        // The tag must be reset on each bind because a recycled row still carries the tag of the
        // row it showed before.
        view.setTag(item.getActionTag());
        view.setOnClickListener(mRowClickListener);
        return view;
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }
}
