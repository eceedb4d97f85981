/*
 * Adapter for the payment method list that picks a row layout by payMethod code: "0" uses the
 * e-pay layout, "2" the card layout, and any other code, including "1", empty or null, the PayNow
 * layout. Each row shows a selected or normal radio image taken from isSeleted, which the
 * activity's item click sets before calling notifyDataSetChanged. The row count and getItem come
 * from native calls.
 */
package com.icbc.pay.function.aggregated.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bangcle.andJni.JniLib1638760002;
import com.icbc.library.R;
import com.icbc.pay.function.aggregated.bean.AggregatedInfo;

import java.util.ArrayList;

public class PaymentAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<AggregatedInfo.Payment> payments;
    public PaymentAdapter(Context context, ArrayList<AggregatedInfo.Payment> payments) {
        this.context = context;
        this.payments = payments;
    }
    @Override
    public int getCount() {
        return JniLib1638760002.cI(this, 2540);
    }

    @Override
    public Object getItem(int position) {
        return JniLib1638760002.cL(this, position, 2541);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused; each call inflates a fresh row, so the radio image and the
        // divider always start from the layout default before being set.
        AggregatedInfo.Payment payment = payments.get(position);
        View itemView;
        if ("0".equals(payment.getPayMethod())) {
            itemView = View.inflate(context, R.layout.item_e_payment_detail, null);
        } else if ("2".equals(payment.getPayMethod())) {
            itemView = View.inflate(context, R.layout.item_mastercard_payment_detail, null);
        } else {
            itemView = View.inflate(context, R.layout.item_pay_now_payment_detail, null);
        }
        if ("0".equals(payment.getPayMethod())) {
            ImageView ivSelect = (ImageView) itemView.findViewById(R.id.iv_epay);
            if (payment.isSeleted()) {
                ivSelect.setImageResource(R.mipmap.selected_icon);
            } else {
                ivSelect.setImageResource(R.drawable.pay_type_normal_shape);
            }
        } else if ("2".equals(payment.getPayMethod())) {
            ImageView ivSelect = (ImageView) itemView.findViewById(R.id.iv_masterpay);
            if (payment.isSeleted()) {
                ivSelect.setImageResource(R.mipmap.selected_icon);
            } else {
                ivSelect.setImageResource(R.drawable.pay_type_normal_shape);
            }
            ((TextView) itemView.findViewById(R.id.tv_credit_card_name)).setText(payment.getTitle());
        } else {
            // This fallback covers "1", numeric codes above 2, and empty or null codes, all drawn
            // with the PayNow layout.
            ImageView ivPayNowLogo = (ImageView) itemView.findViewById(R.id.iv_pay_now);
            TextView tvPayNowName = (TextView) itemView.findViewById(R.id.tv_pay_now_name);
            ImageView ivSelect = (ImageView) itemView.findViewById(R.id.iv_paynow);
            if (payment.isSeleted()) {
                ivSelect.setImageResource(R.mipmap.selected_icon);
            } else {
                ivSelect.setImageResource(R.drawable.pay_type_normal_shape);
            }
            // Only code "1" shows the PayNow logo; for a code above 2, such as "3", the logo is
            // hidden and only the title is shown. Integer.parseInt throws NumberFormatException
            // for a non-numeric code.
            if ("1".equals(payment.getPayMethod())) {
                ivPayNowLogo.setVisibility(View.VISIBLE);
                ivPayNowLogo.setImageResource(R.mipmap.paynow_icon);
                tvPayNowName.setText(payment.getTitle());
            }
            // 其他支付方式不显示图标
            if (!TextUtils.isEmpty(payment.getPayMethod()) && Integer.parseInt(payment.getPayMethod()) > 2) {
                ivPayNowLogo.setVisibility(View.GONE);
                tvPayNowName.setText(payment.getTitle());
            }
            // Hides the divider on the last row inside this branch only; the two checks after the
            // branch apply the same rule to every layout.
            if (position == payments.size() - 1) {
                itemView.findViewById(R.id.view_line).setVisibility(View.GONE);
            }
        }
        // 最后一项不显示分割线
        if (payments.size() == 1) {
            itemView.findViewById(R.id.view_line).setVisibility(View.GONE);
        }
        if (payments.size() > 1 && position == payments.size() - 1) {
            itemView.findViewById(R.id.view_line).setVisibility(View.GONE);
        }
        return itemView;
    }
}
