package com.weldeto.namkwong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.icbc.pay.function.aggregated.bean.AggregatedInfo;
import com.icbc.pay.function.aggregated.ui.AggregatedPayActivity;
import com.macau.pay.sdk.OpenSdk;
import com.mo.doc.pay.util.DocPay;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tfb.macau.tfbpaymentsdk.android.TFBPay;
import com.tfb.macau.tfbpaymentsdk.constant.RejectCode;
import com.uepay.sdk.UePayApi;
import com.weldeto.namkwong.api.RemoteApi;
import com.weldeto.namkwong.mainapp.CustomApplication;
import com.weldeto.namkwong.wxapi.WXPayEntryActivity;
import com.weldeto.namkwong.x5.X5JS;
import com.weldeto.namkwong.x5.X5WebViewSample;

import cn.com.xib.mf.lusopay.LusoPayManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

/** The home page's pay bridge (X5JS) through each provider's SDK stand-in back to the page. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    private static final String PAY_BACK = "javascript:window.payBack()";
    private static final String CANCEL = "javascript:window.cancelPay()";

    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private ShadowWebView web;
    private X5JS js;

    @Before
    public void openHome() throws Exception {
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        home = controller.get();
        X5WebViewSample view = TestSupport.waitFor(() -> home.mWebView);
        web = shadowOf(view);
        js = (X5JS) TestSupport.waitFor(() -> web.getJavascriptInterface("X5JS"));
    }

    @After
    public void reset() {
        WXAPIFactory.wxAppInstalled = false;
        WXAPIFactory.lastReq = null;
        PayTask.testPaid = false;
        OpenSdk.testPaid = false;
        DocPay.testPaid = false;
        DocPay.testRejCode = "999999";
        TFBPay.testPaid = false;
        TFBPay.testRejectCode = RejectCode.ERROR_NO_INSTALLATION;
        UePayApi.testInstalled = false;
        UePayApi.testPaid = false;
        UePayApi.testResultCode = "02";
        LusoPayManager.testPaid = false;
        LusoPayManager.testRespCode = "1002";
        controller.pause().stop().destroy();
    }

    /** Waits until the page was last sent this script; answers the toast shown since the last check. */
    private String pageGets(String script) throws Exception {
        TestSupport.waitFor(() -> script.equals(web.getLastEvaluatedJavascript()));
        String toast = ShadowToast.getTextOfLatestToast();
        resetPage();
        return toast;
    }

    private void resetPage() {
        home.mWebView.evaluateJavascript("", null);
        ShadowToast.reset();
    }

    private static Intent wxAnswer(int errCode) {
        return new Intent().putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, 5).putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode);
    }

    @Test
    public void weChatPaySendsTheOrderAndWeChatsAnswerReachesThePage() throws Exception {
        WXAPIFactory.wxAppInstalled = true;
        js.weChatPay("{\"appId\":\"wx01\",\"partnerId\":\"p1\",\"prepayId\":\"pre1\",\"nonceStr\":\"n1\","
                + "\"timeStamp\":\"1700000000\",\"sign\":\"s1\",\"out_trade_no\":\"W1\"}");
        PayReq req = (PayReq) TestSupport.waitFor(() -> WXAPIFactory.lastReq);
        assertEquals("wx01 p1 pre1 n1 1700000000 Sign=WXPay s1", String.join(" ", req.appId, req.partnerId,
                req.prepayId, req.nonceStr, req.timeStamp, req.packageValue, req.sign));
        assertEquals("W1", CustomApplication.wxPayId);

        Robolectric.buildActivity(WXPayEntryActivity.class, wxAnswer(0)).create();
        pageGets(PAY_BACK);

        WXPayEntryActivity failed = Robolectric.buildActivity(WXPayEntryActivity.class, wxAnswer(-1)).create().get();
        assertEquals("参数错误-1", pageGets(PAY_BACK));
        assertTrue(failed.isFinishing());
    }

    @Test
    public void weChatMissingToastsAndCancelsBadJsonDoesNothing() throws Exception {
        js.weChatPay("{\"appId\":\"wx01\",\"out_trade_no\":\"W2\"}");
        assertEquals(home.getString(R.string.toast_none_wechat), pageGets(CANCEL));
        assertNull(WXAPIFactory.lastReq);

        resetPage();
        js.weChatPay("not json");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", web.getLastEvaluatedJavascript());
    }

    @Test
    public void aliPayAnswersThePageWithTheOrderNumber() throws Exception {
        String order = "{\"alipay\":\"app_id=1&biz_content=%7B%22out_trade_no%22%3A%22A1%22%7D&sign=s\"}";
        js.aliPay(order);
        assertEquals("支付失败", pageGets("javascript:payFail(\"A1\",'1')"));

        PayTask.testPaid = true;
        js.aliPay(order);
        TestSupport.waitFor(() -> "javascript:paySuccess(\"A1\",'1')".equals(web.getLastEvaluatedJavascript()));
    }

    @Test
    public void aliPayReturnLinkOpensTheResultPage() throws Exception {
        js.aliPayResultPath("/order/result");
        home.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("szhyx://app.example/result")));
        controller.pause().resume();
        TestSupport.waitFor(() -> "file:///android_asset/web/index.html#/order/result".equals(web.getLastLoadedUrl()));
        assertEquals("", home.getIntent().getDataString());
    }

    @Test
    public void h5CheckoutLinks() throws Exception {
        X5WebViewSample view = home.mWebView;
        android.webkit.WebViewClient client = web.getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, "alipays://platformapi/startapp?appId=1"));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("alipays://platformapi/startapp?appId=1", started.getDataString());

        view.loadUrl("https://shop.example/cart");
        assertTrue(client.shouldOverrideUrlLoading(view, "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1"));
        assertEquals("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1", web.getLastLoadedUrl());
        assertEquals("https://shop.example", web.getLastAdditionalHttpHeaders().get("Referer"));

        assertTrue(client.shouldOverrideUrlLoading(view, "https://shop.example/next"));
        assertEquals("https://shop.example/next", web.getLastLoadedUrl());

        PayTask.testPaid = true;
        assertTrue(client.shouldOverrideUrlLoading(view, "https://mclient.alipay.com/cashier?return_url=https%3A%2F%2Fshop.example%2Fdone"));
        TestSupport.waitFor(() -> "https://shop.example/done".equals(web.getLastLoadedUrl()));

        // WeChat missing: Android's ActivityNotFoundException names the intent.
        ShadowToast.reset();
        X5WebViewSample lone = new X5WebViewSample(new android.content.ContextWrapper(home) {
            @Override
            public void startActivity(Intent intent) {
                throw new android.content.ActivityNotFoundException("No Activity found to handle " + intent);
            }
        }, null);
        assertTrue(shadowOf(lone).getWebViewClient().shouldOverrideUrlLoading(lone, "weixin://wap/pay?prepayid=1"));
        assertEquals(home.getString(R.string.uninstall_wx_app), TestSupport.waitFor(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void mPayCancelledOrPaid() throws Exception {
        js.mPay("{\"orderNo\":\"M1\"}");
        assertEquals("支付已取消!", pageGets("javascript:cancelPay()"));

        OpenSdk.testPaid = true;
        js.mPay("{\"orderNo\":\"M1\"}");
        pageGets(PAY_BACK);
    }

    @Test
    public void bocPayRejectsToastAndCancelsAndThePaidResultReachesThePage() throws Exception {
        String order = "{\"data\":\"{\\\"prepayId\\\":\\\"B1\\\",\\\"paySign\\\":\\\"s\\\"}\"}";
        String[][] rejects = {{"999999", "未安裝“澳門中銀”APP，請安裝“澳門中銀”APP后重新發起支付！"},
                {"999998", "當前“澳門中銀”APP版本低，請升級到最新版本！"}, {"999997", "订单信息不符合标准！"}, {"999996", "支付控件未初始化！"}};
        for (String[] reject : rejects) {
            DocPay.testRejCode = reject[0];
            js.bocPay(order);
            assertEquals(reject[1], pageGets(CANCEL));
        }

        resetPage();
        js.bocPay("{\"data\":1}");
        assertTrue(TestSupport.waitFor(ShadowToast::getTextOfLatestToast).startsWith("SBOC數據異常:"));

        DocPay.testPaid = true;
        js.bocPay(order);
        SBOCPayResultActivity result = Robolectric.buildActivity(SBOCPayResultActivity.class).setup().get();
        pageGets(PAY_BACK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(result.isFinishing());
    }

    @Test
    public void tfbPayRejectsToastAndCancelsAndThePaidResultReachesThePage() throws Exception {
        Object[][] rejects = {{RejectCode.ERROR_NO_INIT, "豐付寶初始化失敗"},
                {RejectCode.ERROR_VERSION_LOW, "手機當前安裝的豐付寶版本過低,請更新豐付寶至最新版本,再發起支付"},
                {RejectCode.ERROR_NO_INSTALLATION, "手機未安裝豐付寶,請安裝豐付寶後再發起支付"},
                {RejectCode.ERROR_ORDER_PARAMETER, "支付參數錯誤"}};
        for (Object[] reject : rejects) {
            TFBPay.testRejectCode = (Integer) reject[0];
            js.tfbPay("{\"prepayId\":\"T1\",\"sign\":\"s\"}");
            assertEquals(reject[1], pageGets(CANCEL));
        }

        TFBPay.testPaid = true;
        js.tfbPay("{\"prepayId\":\"T1\",\"sign\":\"s\"}");
        TFBPayResultActivity result = Robolectric.buildActivity(TFBPayResultActivity.class).setup().get();
        pageGets(PAY_BACK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(result.isFinishing());
    }

    @Test
    public void uePayMissingCancelledFailedOrPaid() throws Exception {
        String order = "{\"data\":{\"orderNo\":\"U1\",\"amount\":\"10.00\",\"sign\":\"s\"}}";
        js.uePay(order);
        assertEquals("您未安裝極易付電子錢包APP", pageGets(CANCEL));

        UePayApi.testInstalled = true;
        js.uePay(order);
        assertEquals("支付已取消", pageGets(CANCEL));

        UePayApi.testResultCode = "05";
        js.uePay(order);
        assertEquals("支付失敗，用戶取消支付 Code:05", pageGets(CANCEL));

        UePayApi.testPaid = true;
        js.uePay(order);
        pageGets(PAY_BACK);
    }

    @Test
    public void lusoPayAnswersThePageOrDeclinesOtherOrders() throws Exception {
        String order = "{\"bankCode\":\"LUSO\",\"orderNo\":\"L1\",\"data\":{\"platOrderId\":\"P1\"}}";
        assertTrue(js.lusoPay(order));
        assertEquals("請安裝安裝澳門國際銀行APP", pageGets("javascript:payFail('L1','1')"));

        LusoPayManager.testRespCode = "2001";
        assertTrue(js.lusoPay(order));
        assertEquals("支付失敗，請稍後再試", pageGets("javascript:payFail('L1','1')"));

        LusoPayManager.testPaid = true;
        assertTrue(js.lusoPay(order));
        pageGets("javascript:paySuccess('L1','1')");

        assertFalse(js.lusoPay("{\"bankCode\":\"BOC\",\"orderNo\":\"L2\"}"));
        assertFalse(js.lusoPay("not json"));
    }

    @Test
    public void icbcPayGetsTheTokenAndItsStatusReachesThePage() throws Exception {
        try (Backend backend = new Backend()) {
            RemoteApi api = RetrofitClient.getInstance().create(RemoteApi.class);
            api.sendSms("853", "66001111").blockingFirst();
            Map<String, Object> login = api.loginOrRegist("853", "66001111", backend.smsCode("853", "66001111"))
                    .blockingFirst().getData();
            CustomApplication.saveToken(home, (String) login.get("token"));

            js.icbcPay();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            TestSupport.waitFor(() -> js.mIcbcPayListener);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        js.mIcbcPayListener.status(0, "0", "");
        pageGets(PAY_BACK);
        js.mIcbcPayListener.status(1, "1", "");
        pageGets("javascript:cancelPay()");
    }

    @Test
    public void aggregatedPayScreenShowsTheOrder() {
        AggregatedInfo info = new AggregatedInfo();
        info.setOrderCurr("MOP");
        info.setOrderAmt("25.00");
        info.setTips("請選擇支付方式");
        ArrayList<AggregatedInfo.Payment> payments = new ArrayList<>();
        for (String method : new String[]{"0", "1", "2"}) {
            AggregatedInfo.Payment payment = new AggregatedInfo.Payment();
            payment.setPayMethod(method);
            payment.setTitle("pay" + method);
            payments.add(payment);
        }
        info.setPayments(payments);
        AggregatedPayActivity screen = Robolectric.buildActivity(AggregatedPayActivity.class,
                new Intent().putExtra("aggregatedInfo", info)).setup().get();

        assertEquals("MOP 25.00 請選擇支付方式", String.join(" ", text(screen, com.icbc.library.R.id.tv_cur_type),
                text(screen, com.icbc.library.R.id.tv_order_amt), text(screen, com.icbc.library.R.id.tv_tips)));
        assertEquals(View.VISIBLE, screen.findViewById(com.icbc.library.R.id.rl_e_pay).getVisibility());
        assertEquals("pay1", text(screen, com.icbc.library.R.id.tv_pay_now_name));
        assertEquals(View.GONE, screen.findViewById(com.icbc.library.R.id.rl_mastercard_pay).getVisibility());

        View goPay = screen.findViewById(com.icbc.library.R.id.tv_pay);
        assertEquals(View.GONE, goPay.getVisibility());
        screen.findViewById(com.icbc.library.R.id.rl_pay_now).performClick();
        assertEquals(View.VISIBLE, goPay.getVisibility());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
