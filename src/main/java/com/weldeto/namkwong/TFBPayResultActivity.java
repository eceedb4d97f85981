/*
 * Return screen for TFBPay that reuses the SBOC result layout. On each resume it reads the SDK's
 * PayResp and, if one exists, posts the TFB_PAY_RES event-bus message for subscribers to react to.
 * It then finishes itself 200 ms later through mHandler, whether or not a result was found.
 * onDestroy removes any finish still pending.
 */
package com.weldeto.namkwong;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.weldeto.namkwong.api.MessageWrap;
import com.weldeto.namkwong.util.KLog;
import com.jaeger.library.StatusBarUtil;
import com.tfb.macau.tfbpaymentsdk.android.TFBPay;
import com.tfb.macau.tfbpaymentsdk.model.PayResp;

import org.greenrobot.eventbus.EventBus;

public class TFBPayResultActivity extends BaseNormalActivity {


    public static void intoActivity(Context context){
        Intent intent = new Intent(context,TFBPayResultActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KLog.i("TFBPay","返回TFBPayResultActivity");
        StatusBarUtil.setDarkMode(this);
        StatusBarUtil.setColor(this, Color.rgb(255, 255, 255), 0);
        setContentView(R.layout.activity_sboc_pay_result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleTBFPayResult();
    }

    /**
     * 处理TBF支付结果
     */
    private void handleTBFPayResult() {
        PayResp payResp = TFBPay.getInstance().getPayResult(this);
        // A null result posts nothing, but the delayed finish below still runs.
        if (payResp != null) {
        KLog.i("TFBPay","丰付宝结果:" + payResp.toString());
        EventBus.getDefault().post(MessageWrap.getInstance("com.weldeto.nkwong.TFB_PAY_RES"));
        }

        // Each resume schedules another finish after 200 ms.
        mHandler.sendEmptyMessageDelayed(0,200);
    }

    /**
     * Any message this handler receives finishes the activity.
     */
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the pending finish so it cannot run on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }
}
