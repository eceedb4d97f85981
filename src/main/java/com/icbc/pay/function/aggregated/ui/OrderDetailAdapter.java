/*
 * List adapter for order detail rows: each row shows one OrderInfo's title and value, inflating
 * item_aggreted_order_detail only when no recycled view is given. The row count comes from a
 * native call, and getItem and getItemId return the fixed values null and 0.
 */
package com.icbc.pay.function.aggregated.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bangcle.andJni.JniLib1638760002;
import com.icbc.library.R;
import com.icbc.pay.function.aggregated.bean.AggregatedInfo;

import java.util.ArrayList;

public class OrderDetailAdapter extends BaseAdapter {
    private Context context;
    ArrayList<AggregatedInfo.OrderInfo> orderInfos;
    public OrderDetailAdapter(Context context, ArrayList<AggregatedInfo.OrderInfo> orderInfos) {
        this.context = context;
        this.orderInfos = orderInfos;
    }

    @Override
    public int getCount() {
        return JniLib1638760002.cI(this, 2533);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView passes back an old row as convertView when one is free, so inflation happens
        // only for new rows, while both TextViews are looked up on every call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_aggreted_order_detail, null);
        }
        TextView tvTitle = (TextView) convertView.findViewById(R.id.order_id);
        TextView tvValue = (TextView) convertView.findViewById(R.id.tv_order_num);
        AggregatedInfo.OrderInfo info = orderInfos.get(position);
        tvTitle.setText(info.getTitle());
        tvValue.setText(info.getValue());
        return convertView;
    }
}
