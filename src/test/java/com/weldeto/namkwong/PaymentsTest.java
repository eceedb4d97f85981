/*
 * Robolectric tests drive the home screen's JavaScript pay bridge (X5JS) directly and check what
 * reaches the page. openHome starts HomeActivity and waits for its web view and the X5JS
 * interface. Each test then sets PaymentShadows fields to pick an SDK's answer, calls an X5JS pay
 * method, and checks the script last sent to the page together with the latest toast through
 * pageGets. The @After resets the shadows' static state and tears the activity down. Further tests
 * cover the web view client's handling of checkout links, ICBC pay against a local Backend, and
 * the aggregated pay screen.
 */
package com.weldeto.namkwong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.icbc.pay.function.aggregated.bean.AggregatedInfo;
import com.icbc.pay.function.aggregated.ui.AggregatedPayActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tfb.macau.tfbpaymentsdk.constant.RejectCode;
import com.weldeto.namkwong.api.RemoteApi;
import com.weldeto.namkwong.mainapp.CustomApplication;
import com.weldeto.namkwong.wxapi.WXPayEntryActivity;
import com.weldeto.namkwong.x5.X5JS;
import com.weldeto.namkwong.x5.X5WebViewSample;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The home page's pay bridge (X5JS) through each provider's SDK stand-in back to the page; the
 * answers of an installed or paying provider come from PaymentShadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PaymentShadows.ShadowPayTask.class, PaymentShadows.ShadowOpenSdk.class,
        PaymentShadows.ShadowDocPay.class, PaymentShadows.ShadowTFBPay.class, PaymentShadows.ShadowUePayApi.class,
        PaymentShadows.ShadowLusoPayManager.class, PaymentShadows.ShadowWXAPIFactory.class})
public class PaymentsTest {

    // PAY_BACK is the script the page gets after a paid or answered payment; CANCEL is the one it
    // gets after a cancel or failure.
    private static final String PAY_BACK = "javascript:window.payBack()";
    private static final String CANCEL = "javascript:window.cancelPay()";

    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private ShadowWebView web;
    private X5JS js;

    // The web view and the X5JS interface may not exist right after setup, so both are polled for.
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
        // Shadow state is cleared before teardown, so no provider answer set here carries into the
        // next test.
        PaymentShadows.reset();
        controller.pause().stop().destroy();
    }

    /** Waits until the page was last sent this script; answers the toast shown since the last check. */
    private String pageGets(String script) throws Exception {
        // Matches only the most recent script, so a script followed by another one before the poll
        // sees it would not count.
        TestSupport.waitFor(() -> script.equals(web.getLastEvaluatedJavascript()));
        String toast = ShadowToast.getTextOfLatestToast();
        // Clearing here lets the next pageGets for the same script wait for a new send instead of
        // matching the old one.
        resetPage();
        return toast;
    }

    private void resetPage() {
        // Evaluating an empty script makes the last evaluated JavaScript "", which is how the
        // previous script is forgotten.
        home.mWebView.evaluateJavascript("", null);
        ShadowToast.reset();
    }

    // The shadow IWXAPI.handleIntent turns this extra into a PayResp with the given errCode.
    private static Intent wxAnswer(int errCode) {
        return new Intent().putExtra(PaymentShadows.WX_ERR_CODE, errCode);
    }

    @Test
    public void weChatPaySendsTheOrderAndWeChatsAnswerReachesThePage() throws Exception {
        PaymentShadows.weChatInstalled = true;
        // The JSON carries no package field, yet packageValue is checked as "Sign=WXPay", so X5JS
        // fills it in. out_trade_no is kept in CustomApplication.wxPayId.
        js.weChatPay("{\"appId\":\"wx01\",\"partnerId\":\"p1\",\"prepayId\":\"pre1\",\"nonceStr\":\"n1\","
                + "\"timeStamp\":\"1700000000\",\"sign\":\"s1\",\"out_trade_no\":\"W1\"}");
        PayReq req = (PayReq) TestSupport.waitFor(() -> PaymentShadows.weChatReq);
        assertEquals("wx01 p1 pre1 n1 1700000000 Sign=WXPay s1", String.join(" ", req.appId, req.partnerId,
                req.prepayId, req.nonceStr, req.timeStamp, req.packageValue, req.sign));
        assertEquals("W1", CustomApplication.wxPayId);

        // create() alone is enough: the entry screen passes its intent to the shadow API, and
        // errCode 0 gives PAY_BACK.
        Robolectric.buildActivity(WXPayEntryActivity.class, wxAnswer(0)).create();
        pageGets(PAY_BACK);

        // A failing code also ends with PAY_BACK, but it shows a toast with the code and finishes
        // the entry screen.
        WXPayEntryActivity failed = Robolectric.buildActivity(WXPayEntryActivity.class, wxAnswer(-1)).create().get();
        assertEquals("参数错误-1", pageGets(PAY_BACK));
        assertTrue(failed.isFinishing());
    }

    @Test
    public void weChatMissingOrBadJsonToastsAndCancels() throws Exception {
        // weChatInstalled is unset, so the real factory's check fails. The page gets CANCEL, and
        // no request is recorded.
        js.weChatPay("{\"appId\":\"wx01\",\"out_trade_no\":\"W2\"}");
        assertEquals(home.getString(R.string.toast_none_wechat), pageGets(CANCEL));
        assertNull(PaymentShadows.weChatReq);

        js.weChatPay("not json");
        assertEquals("支付失败", pageGets(CANCEL));
    }

    @Test
    public void aliPayAnswersThePageWithTheOrderNumber() throws Exception {
        // biz_content is URL-encoded JSON with out_trade_no A1, and the page scripts carry that
        // number.
        String order = "{\"alipay\":\"app_id=1&biz_content=%7B%22out_trade_no%22%3A%22A1%22%7D&sign=s\"}";
        js.aliPay(order);
        // aliPaid is unset, so the real payV2 answers, and the page gets payFail with A1.
        assertEquals("支付失败", pageGets("javascript:payFail(\"A1\",'1')"));

        PaymentShadows.aliPaid = true;
        js.aliPay(order);
        // Only the script is checked here, because the paid path's toast is not part of this
        // check.
        TestSupport.waitFor(() -> "javascript:paySuccess(\"A1\",'1')".equals(web.getLastEvaluatedJavascript()));

        ShadowToast.reset();
        js.aliPay("{\"alipay\":\"app_id=1&sign=s\"}"); // an order string without biz_content
        assertEquals("支付失败", TestSupport.waitFor(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void aliPayReturnLinkOpensTheResultPage() throws Exception {
        // The path is stored first, and only the later view intent's arrival on resume loads it.
        js.aliPayResultPath("/order/result");
        home.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("szhyx://app.example/result")));
        // pause and resume make the activity handle its new intent. It then loads index.html with
        // the stored path as the fragment and clears the intent's data to "", so the link is not
        // handled twice.
        controller.pause().resume();
        TestSupport.waitFor(() -> "file:///android_asset/web/index.html#/order/result".equals(web.getLastLoadedUrl()));
        assertEquals("", home.getIntent().getDataString());
    }

    @Test
    public void h5CheckoutLinks() throws Exception {
        X5WebViewSample view = home.mWebView;
        android.webkit.WebViewClient client = web.getWebViewClient();
        // An alipays: scheme link is handed to another app through an ACTION_VIEW intent with the
        // same URL, and the web view does not load it.
        assertTrue(client.shouldOverrideUrlLoading(view, "alipays://platformapi/startapp?appId=1"));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("alipays://platformapi/startapp?appId=1", started.getDataString());

        // The page is loaded first because the Referer sent with the tenpay checkout link comes
        // from the current page: its scheme and host, with the path dropped.
        view.loadUrl("https://shop.example/cart");
        assertTrue(client.shouldOverrideUrlLoading(view, "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1"));
        assertEquals("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1", web.getLastLoadedUrl());
        assertEquals("https://shop.example", web.getLastAdditionalHttpHeaders().get("Referer"));

        // An ordinary https link is loaded in the same web view, and the method still returns
        // true.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://shop.example/next"));
        assertEquals("https://shop.example/next", web.getLastLoadedUrl());

        PaymentShadows.aliPaid = true;
        // With aliPaid set, ShadowPayTask answers on another thread with the decoded return_url,
        // which the view then loads; the test therefore polls.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://mclient.alipay.com/cashier?return_url=https%3A%2F%2Fshop.example%2Fdone"));
        TestSupport.waitFor(() -> "https://shop.example/done".equals(web.getLastLoadedUrl()));

        // WeChat missing: Android's ActivityNotFoundException names the intent.
        ShadowToast.reset();
        // A separate web view built on a context whose startActivity always throws, so the weixin:
        // link takes the not-installed branch.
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
        // mPayPaid is unset, so the real execute answers. The page gets cancelPay() without the
        // window. prefix that CANCEL has.
        js.mPay("{\"orderNo\":\"M1\"}");
        assertEquals("支付已取消!", pageGets("javascript:cancelPay()"));

        PaymentShadows.mPayPaid = true;
        js.mPay("{\"orderNo\":\"M1\"}");
        pageGets(PAY_BACK);
    }

    /**
     * Each reject (null: the stand-in's own) toasts its text and cancels; then the paid order's
     * result screen tells the page and closes.
     */
    private void rejectsToastAndCancelThenPaid(Object[][] rejects, Consumer<Object> answer, Runnable pay, Object paid,
            Class<? extends Activity> resultScreen) throws Exception {
        // Each row is {code to set, toast expected}. A null code leaves the real SDK to answer.
        for (Object[] reject : rejects) {
            answer.accept(reject[0]);
            pay.run();
            assertEquals(reject[1], pageGets(CANCEL));
        }
        answer.accept(paid);
        pay.run();
        // The result screen is started with the default intent only, so it relies on the result
        // the shadow recorded during the paid call.
        Activity result = Robolectric.buildActivity(resultScreen).setup().get();
        pageGets(PAY_BACK);
        // The result screen finishes on a delay, so the main looper is advanced 200 ms before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(result.isFinishing());
    }

    @Test
    public void bocPayRejectsToastAndCancelsAndThePaidResultReachesThePage() throws Exception {
        // A data value that is not a JSON string is refused: a toast starting "SBOC數據異常:" appears.
        js.bocPay("{\"data\":1}");
        assertTrue(TestSupport.waitFor(ShadowToast::getTextOfLatestToast).startsWith("SBOC數據異常:"));
        resetPage();

        Object[][] rejects = {{null, "未安裝“澳門中銀”APP，請安裝“澳門中銀”APP后重新發起支付！"},
                {"999998", "當前“澳門中銀”APP版本低，請升級到最新版本！"}, {"999997", "订单信息不符合标准！"}, {"999996", "支付控件未初始化！"}};
        // data is itself a JSON string inside the order. The paid step works only if the order
        // X5JS passes to doPay carries SdkTempPrepayId, which the shadow reads.
        String order = "{\"data\":\"{\\\"prepayId\\\":\\\"B1\\\",\\\"paySign\\\":\\\"s\\\"}\"}";
        rejectsToastAndCancelThenPaid(rejects, code -> PaymentShadows.bocRejCode = (String) code, () -> js.bocPay(order),
                "000000", SBOCPayResultActivity.class);
    }

    @Test
    public void tfbPayRejectsToastAndCancelsAndThePaidResultReachesThePage() throws Exception {
        // The null row lets the real TFBPay answer, and its toast matches the version-too-low
        // text.
        Object[][] rejects = {{RejectCode.ERROR_NO_INIT, "豐付寶初始化失敗"},
                {RejectCode.ERROR_VERSION_LOW, "手機當前安裝的豐付寶版本過低,請更新豐付寶至最新版本,再發起支付"},
                {null, "手機當前安裝的豐付寶版本過低,請更新豐付寶至最新版本,再發起支付"}, // ERROR_NO_INSTALLATION
                {RejectCode.ERROR_ORDER_PARAMETER, "支付參數錯誤"}};
        rejectsToastAndCancelThenPaid(rejects, code -> PaymentShadows.tfbRejectCode = (Integer) code,
                () -> js.tfbPay("{\"prepayId\":\"T1\",\"sign\":\"s\"}"), RejectCode.SUCCESS, TFBPayResultActivity.class);
    }

    @Test
    public void uePayMissingCancelledFailedOrPaid() throws Exception {
        String order = "{\"data\":{\"orderNo\":\"U1\",\"amount\":\"10.00\",\"sign\":\"s\"}}";
        // The first call has no flags set, so the real install check says missing. The second has
        // installed set but no result code, so the real sendPayReq gives a cancel. "05" and "00"
        // are then answered by the shadow.
        js.uePay(order);
        assertEquals("您未安裝極易付電子錢包APP", pageGets(CANCEL));

        PaymentShadows.uePayInstalled = true;
        js.uePay(order);
        assertEquals("支付已取消", pageGets(CANCEL));

        PaymentShadows.uePayResultCode = "05";
        js.uePay(order);
        assertEquals("支付失敗，用戶取消支付 Code:05", pageGets(CANCEL));

        PaymentShadows.uePayResultCode = "00";
        js.uePay(order);
        pageGets(PAY_BACK);
    }

    @Test
    public void lusoPayAnswersThePageOrDeclinesOtherOrders() throws Exception {
        // lusoPay returns true only for a parseable order whose bankCode is LUSO. The page scripts
        // carry orderNo L1, not data.platOrderId.
        String order = "{\"bankCode\":\"LUSO\",\"orderNo\":\"L1\",\"data\":{\"platOrderId\":\"P1\"}}";
        assertTrue(js.lusoPay(order));
        assertEquals("請安裝安裝澳門國際銀行APP", pageGets("javascript:payFail('L1','1')"));

        PaymentShadows.lusoRespCode = "2001";
        assertTrue(js.lusoPay(order));
        assertEquals("支付失敗，請稍後再試", pageGets("javascript:payFail('L1','1')"));

        PaymentShadows.lusoRespCode = "0000";
        assertTrue(js.lusoPay(order));
        pageGets("javascript:paySuccess('L1','1')");

        // Another bank code or unparseable text returns false, and nothing is checked on the page.
        assertFalse(js.lusoPay("{\"bankCode\":\"BOC\",\"orderNo\":\"L2\"}"));
        assertFalse(js.lusoPay("not json"));
    }

    @Test
    public void icbcPayGetsTheTokenAndItsStatusReachesThePage() throws Exception {
        // The local Backend serves SMS and login requests for the duration of the try block. The
        // saved token is what icbcPay sends to obtain its pay token.
        try (Backend backend = new Backend()) {
            RemoteApi api = RetrofitClient.getInstance().create(RemoteApi.class);
            api.sendSms("853", "66001111").blockingFirst();
            Map<String, Object> login = api.loginOrRegist("853", "66001111", backend.smsCode("853", "66001111"))
                    .blockingFirst().getData();
            CustomApplication.saveToken(home, (String) login.get("token"));

            js.icbcPay();
            // A dialog is shown while the token is fetched and is dismissed once the pay listener
            // exists.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            TestSupport.waitFor(() -> js.mIcbcPayListener);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // status 0 sends PAY_BACK, and status 1 sends cancelPay() without the window. prefix.
        js.mIcbcPayListener.status(0, "0", "");
        pageGets(PAY_BACK);
        js.mIcbcPayListener.status(1, "1", "");
        pageGets("javascript:cancelPay()");
    }

    @Test
    public void aggregatedPayScreenShowsTheOrder() {
        // Three payments with payMethod "0", "1" and "2". The asserts expect the "1" entry's title
        // in tv_pay_now_name, rl_e_pay visible and rl_mastercard_pay hidden.
        AggregatedInfo info = new Gson().fromJson("{\"orderCurr\":\"MOP\",\"orderAmt\":\"25.00\",\"tips\":\"請選擇支付方式\","
                + "\"payments\":[{\"payMethod\":\"0\",\"title\":\"pay0\"},{\"payMethod\":\"1\",\"title\":\"pay1\"},"
                + "{\"payMethod\":\"2\",\"title\":\"pay2\"}]}", AggregatedInfo.class);
        AggregatedPayActivity screen = Robolectric.buildActivity(AggregatedPayActivity.class,
                new Intent().putExtra("aggregatedInfo", info)).setup().get();

        assertEquals("MOP 25.00 請選擇支付方式", String.join(" ", text(screen, com.icbc.library.R.id.tv_cur_type),
                text(screen, com.icbc.library.R.id.tv_order_amt), text(screen, com.icbc.library.R.id.tv_tips)));
        assertEquals(View.VISIBLE, screen.findViewById(com.icbc.library.R.id.rl_e_pay).getVisibility());
        assertEquals("pay1", text(screen, com.icbc.library.R.id.tv_pay_now_name));
        assertEquals(View.GONE, screen.findViewById(com.icbc.library.R.id.rl_mastercard_pay).getVisibility());

        View goPay = screen.findViewById(com.icbc.library.R.id.tv_pay);
        // The go-pay button stays hidden until rl_pay_now is clicked.
        assertEquals(View.GONE, goPay.getVisibility());
        screen.findViewById(com.icbc.library.R.id.rl_pay_now).performClick();
        assertEquals(View.VISIBLE, goPay.getVisibility());
    }

    // Assumes that the view with this id is a TextView; otherwise the cast throws.
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
