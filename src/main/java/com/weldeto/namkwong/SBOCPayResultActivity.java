/*
 * Shows a short result screen after returning to the app and reads a stored payment result string
 * from DocPay on each resume. It parses that string as JSON into SBOCResult, and when the result
 * carries an outTradeNo it posts an event-bus message for subscribers to react to. Whatever the
 * result, the screen finishes itself through mHandler 200 ms later. onDestroy clears any pending
 * handler messages so no finish runs after destruction.
 */
package com.weldeto.namkwong;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.weldeto.namkwong.api.MessageWrap;
import com.weldeto.namkwong.bean.SBOCResult;
import com.weldeto.namkwong.util.KLog;
import com.jaeger.library.StatusBarUtil;
import com.mo.doc.pay.util.DocPay;

import org.greenrobot.eventbus.EventBus;

public class SBOCPayResultActivity extends BaseNormalActivity {

    private boolean mIsFirstResume = true;

    /**
     * Launches the screen with no extras; the payment result is read from DocPay, not from the
     * intent.
     */
    public static void intoActivity(Context context){
        Intent intent = new Intent(context,SBOCPayResultActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        StatusBarUtil.setColor(this, Color.rgb(255, 255, 255), 0);
        setContentView(R.layout.activity_sboc_pay_result);
        KLog.i("SBOCPayResultActivityX","onCreate:");
    }

    @Override
    protected void onResume() {
        super.onResume();
        KLog.i("SBOCPayResultActivityX","onResume ");
        // Runs on every resume, not only the first, so each return to this screen reads DocPay
        // again and schedules another finish.
        checkSBOCResult();
    }

    /**
     * 检查sboc支付结果
     */
    private void checkSBOCResult() {
        String payResult = DocPay.getInstance().getPayResult(this);

        KLog.i("SBOC", "payResult:=" + payResult);
        // A null or empty result skips parsing and the event, but the delayed finish below still
        // runs.
        if (!TextUtils.isEmpty(payResult)) {
            // Only outTradeNo is read from the parsed SBOCResult.
            SBOCResult sbocResult = new Gson().fromJson(payResult, SBOCResult.class);
            String outTradeNo = sbocResult.getOutTradeNo();
            KLog.i("SBOC", "payResult:outTradeNo:=" +outTradeNo);
            // The bank app answers with the paid order's number; the page then checks the order.
            if (!TextUtils.isEmpty(outTradeNo)) {
                KLog.i("SBOCPayResultActivityX","Post eventBus ");
                EventBus.getDefault().post(MessageWrap.getInstance("com.weldeto.nkwong.Event_SBOC"));
            }
        }

        // Finishes after 200 ms regardless of outcome; what 0 is the only message sent, and any
        // message ends the activity.
        mHandler.sendEmptyMessageDelayed(0,200);
    }

    /**
     * The no-arg Handler uses the looper of the thread constructing the activity, and every
     * message it handles finishes the activity.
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
        // Drops a still-pending delayed finish so it does not fire after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
