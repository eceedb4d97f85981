/*
 * Shows an aggregated payment order and lets the user pick a payment method. onCreate reads an
 * AggregatedInfo from the intent extra "aggregatedInfo", binds views, sets translated labels and
 * click listeners, then calls setUI to fill the order detail and payment lists and show or hide
 * the fixed method rows by payMethod code. A tap on a payment list row records payType, which
 * onClick later reads: the pay button opens PayNowActivity only when payType is "1". Scroll
 * height, back handling and teardown run in native calls.
 */
package com.icbc.pay.function.aggregated.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bangcle.andJni.JniLib1638760002;
import com.icbc.library.R;
import com.icbc.pay.common.base.BaseActivity;
import com.icbc.pay.function.aggregated.bean.AggregatedInfo;
import com.icbc.pay.language.utils.LanguageUtils;
import com.widget.MyListView;

import java.util.ArrayList;

/**
 * =====================================================================<br>
 *
 * 功能描述:聚合支付<br/>
 *  ======================================================================
 */
public class AggregatedPayActivity extends BaseActivity implements View.OnClickListener {

    ScrollView scrollView;
    LinearLayout ll_order_detail;
    ImageView iv_order_arrow;
    TextView tv_cur_type;
    TextView tv_order_amt;
    TextView tv_tips;
    MyListView list_pay_type;
    MyListView list_order_detail;
    RelativeLayout ePay;
    RelativeLayout payNow;
    RelativeLayout masterPay;
    /**
     * Order data taken from the launching intent; when it is null, setUI binds nothing and every
     * view keeps its layout state.
     */
    AggregatedInfo aggregatedInfo;
    LinearLayout ll_top_layout;
    TextView goPay;
    ImageView iv_epay;
    ImageView iv_paynow;
    ImageView iv_masterpay;
    /**
     * Position of the last tapped payment row, written by the list item listener in setUI.
     */
    int payTypePosition;
    /**
     * payMethod code of the last tapped payment row; it stays null until a row is tapped, so the
     * pay button does nothing before then.
     */
    String payType;
    TextView tv_pay_now_name;
    TextView tv_credit_card_name;
    /**
     * Created only when the payments list has at least one entry; the row click handler calls
     * notifyDataSetChanged on it so the radio images redraw.
     */
    PaymentAdapter paymentAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aggregated_pay);

        // getSerializableExtra returns null when the key is absent, the case setUI checks before
        // using the object.
        aggregatedInfo = (AggregatedInfo) getIntent().getSerializableExtra("aggregatedInfo");
        //1.初始化
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation is handled natively, with the anonymous listener and the clicked
                // view as arguments.
                JniLib1638760002.cV(this, v, 2530);
            }
        });
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        ll_order_detail = (LinearLayout) findViewById(R.id.ll_order_detail);
        iv_order_arrow = (ImageView) findViewById(R.id.iv_order_arrow);

        tv_cur_type = (TextView) findViewById(R.id.tv_cur_type);
        tv_order_amt = (TextView) findViewById(R.id.tv_order_amt);
        tv_tips = (TextView) findViewById(R.id.tv_tips);

        list_pay_type = (MyListView) findViewById(R.id.list_pay_type);

        TextView tvOrderInfo = (TextView) findViewById(R.id.tv_order_info);
        // Label text comes from LanguageUtils translation keys, so these views show whatever
        // language LanguageUtils currently holds.
        tvOrderInfo.setText(LanguageUtils.getTrans("80726P"));
        TextView tvtotal = (TextView) findViewById(R.id.tv_total);
        TextView tvOrderDetail = (TextView) findViewById(R.id.tv_order_detail);
        TextView tvSelectPayType = (TextView) findViewById(R.id.tv_select_pay_type);

        tvtotal.setText(LanguageUtils.getTrans("80727P"));
        tvOrderDetail.setText(LanguageUtils.getTrans("80728P"));
        tvSelectPayType.setText(LanguageUtils.getTrans("80729P"));

        ll_top_layout = (LinearLayout) findViewById(R.id.ll_top_layout);
        ePay = (RelativeLayout) findViewById(R.id.rl_e_pay);
        payNow = (RelativeLayout) findViewById(R.id.rl_pay_now);
        masterPay = (RelativeLayout) findViewById(R.id.rl_mastercard_pay);
        list_order_detail = (MyListView) findViewById(R.id.list_order_detail);
        iv_epay = (ImageView) findViewById(R.id.iv_epay);
        iv_paynow= (ImageView) findViewById(R.id.iv_paynow);
        iv_masterpay = (ImageView) findViewById(R.id.iv_masterpay);
        goPay = (TextView) findViewById(R.id.tv_pay);
        tv_pay_now_name = (TextView) findViewById(R.id.tv_pay_now_name);
        tv_credit_card_name = (TextView) findViewById(R.id.tv_credit_card_name);
        goPay.setText(LanguageUtils.getTrans("80730P"));
        //2.设置监听
        goPay.setOnClickListener(this);
        masterPay.setOnClickListener(this);
        payNow.setOnClickListener(this);
        ePay.setOnClickListener(this);
        ll_order_detail.setOnClickListener(this);
        //3.设置数据
        setUI();
    }

    /**
     * 设置UI
     */
    private void setUI() {
        if (aggregatedInfo != null) {
            if (aggregatedInfo.getOrderInfos() != null) {
                // The detail list is shown whenever the list object exists, even if it is empty;
                // the payment adapter below needs at least one entry.
                list_order_detail.setAdapter(new OrderDetailAdapter(this, aggregatedInfo.getOrderInfos()));
            }
            if (aggregatedInfo.getPayments() != null && aggregatedInfo.getPayments().size() != 0) {
                paymentAdapter = new PaymentAdapter(this, aggregatedInfo.getPayments());
                list_pay_type.setAdapter(paymentAdapter);
            }
            list_pay_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArrayList<AggregatedInfo.Payment> payments = aggregatedInfo.getPayments();
                    // 单选：先清除所有选中状态
                    for (int i = 0; i < payments.size(); i++) {
                        payments.get(i).setSeleted(false);
                    }
                    payTypePosition = position;
                    payType = payments.get(position).getPayMethod();
                    payments.get(position).setSeleted(true);
                    // Redraws the rows so each reads its isSeleted flag again, then reveals the
                    // pay button and readjusts the scroll height.
                    paymentAdapter.notifyDataSetChanged();
                    goPay.setVisibility(View.VISIBLE);
                    setScrollViewHeight();
                }
            });
            tv_cur_type.setText(aggregatedInfo.getOrderCurr());
            tv_order_amt.setText(aggregatedInfo.getOrderAmt());
            tv_tips.setText(aggregatedInfo.getTips());
            ArrayList<AggregatedInfo.Payment> payments = aggregatedInfo.getPayments();
            // All three fixed rows start hidden and are reshown only by a matching code: "0" ePay,
            // "1" PayNow with its title, "2" card with its title; other codes show nothing. If a
            // code repeats, the last matching title is the one left in the view.
            ePay.setVisibility(View.GONE);
            payNow.setVisibility(View.GONE);
            masterPay.setVisibility(View.GONE);
            if (payments != null) {
                for (int i = 0; i < payments.size(); i++) {
                    String payMethod = payments.get(i).getPayMethod();
                    if ("0".equals(payMethod)) {
                        ePay.setVisibility(View.VISIBLE);
                    } else if ("1".equals(payMethod)) {
                        payNow.setVisibility(View.VISIBLE);
                        tv_pay_now_name.setText(payments.get(i).getTitle());
                    } else if ("2".equals(payMethod)) {
                        masterPay.setVisibility(View.VISIBLE);
                        tv_credit_card_name.setText(payments.get(i).getTitle());
                    }
                }
            }
            // 信用卡支付入口始终隐藏
            masterPay.setVisibility(View.GONE);
        }
    }


    /**
     * 事件处理
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each fixed row click marks its own radio image selected, resets the other two and shows
        // the pay button. These rows leave payType unchanged, so only a payment list tap can
        // enable the PayNow path.
        if (id == R.id.rl_e_pay) {
            iv_paynow.setImageResource(R.drawable.pay_type_normal_shape);
            iv_masterpay.setImageResource(R.drawable.pay_type_normal_shape);
            goPay.setVisibility(View.VISIBLE);
            iv_epay.setImageResource(R.mipmap.selected_icon);
            setScrollViewHeight();
        } else if (id == R.id.rl_pay_now) {
            iv_epay.setImageResource(R.drawable.pay_type_normal_shape);
            iv_masterpay.setImageResource(R.drawable.pay_type_normal_shape);
            goPay.setVisibility(View.VISIBLE);
            iv_paynow.setImageResource(R.mipmap.selected_icon);
            setScrollViewHeight();
        } else if (id == R.id.rl_mastercard_pay) {
            iv_epay.setImageResource(R.drawable.pay_type_normal_shape);
            iv_paynow.setImageResource(R.drawable.pay_type_normal_shape);
            goPay.setVisibility(View.VISIBLE);
            iv_masterpay.setImageResource(R.mipmap.selected_icon);
            setScrollViewHeight();
        } else if (id == R.id.ll_order_detail) {
            // 展开/收起订单详情
            if (list_order_detail.getVisibility() == View.VISIBLE) {
                list_order_detail.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_top_layout.getLayoutParams();
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                ll_top_layout.setLayoutParams(layoutParams);
                iv_order_arrow.setImageResource(R.mipmap.pull_up_icon);
            } else {
                list_order_detail.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_top_layout.getLayoutParams();
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                ll_top_layout.setLayoutParams(layoutParams);
                iv_order_arrow.setImageResource(R.mipmap.pull_down_icon);
            }
        } else if (id == R.id.tv_pay && "1".equals(payType)) {
            Intent intent = new Intent(this, PayNowActivity.class);
            intent.putExtra("aggregatedInfo", aggregatedInfo);
            startActivity(intent);
        }
    }

    /**
     * 设置scrollview的高度
     */
    private void setScrollViewHeight() {
        // Height calculation runs natively with the activity as its only argument, and is called
        // after every selection change.
        JniLib1638760002.cV(this, 2532);
    }


    static class Detail{
        String titleName;
        String detail;
        public Detail(String title, String detail) {
            this.titleName = title;
            this.detail = detail;
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown runs natively with the activity as argument.
        JniLib1638760002.cV(this, 2531);
    }
}
