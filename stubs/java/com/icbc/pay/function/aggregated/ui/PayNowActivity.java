// Stand-in for the ICBC pay SDK (com.icbc.pay.function.aggregated.ui.PayNowActivity): the PayNow
// screen. The PayNow code comes from the bank; this one shows the order it is handed
// ("aggregatedInfo" extra). Needs a manifest entry.
package com.icbc.pay.function.aggregated.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.icbc.pay.common.base.BaseActivity;
import com.icbc.pay.function.aggregated.bean.AggregatedInfo;

public class PayNowActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AggregatedInfo info = (AggregatedInfo) getIntent().getSerializableExtra("aggregatedInfo");
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        list.setPadding(pad, pad, pad, pad);
        addLine(list, "PayNow 支付", 20).setGravity(Gravity.CENTER_HORIZONTAL);
        if (info == null) {
            addLine(list, "沒有訂單信息", 16);
        } else {
            addLine(list, "訂單金額：" + info.getOrderCurr() + " " + info.getOrderAmt(), 18);
            if (info.getOrderInfos() != null) {
                for (AggregatedInfo.OrderInfo orderInfo : info.getOrderInfos()) {
                    addLine(list, orderInfo.getTitle() + "：" + orderInfo.getValue(), 14);
                }
            }
            if (info.getTips() != null) addLine(list, info.getTips(), 14);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
    }

    private TextView addLine(LinearLayout list, String text, int sp) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(sp);
        tv.setPadding(0, 8, 0, 8);
        list.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return tv;
    }
}
