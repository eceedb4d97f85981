/*
 * Full-screen QR scanner built on ZXingView that returns the scanned text to the caller through
 * setResult and then closes. onCreate sizes the scan box from the screen width and pushes the
 * bottom controls below it. onStart and onStop start and stop the camera, and onDestroy releases
 * the view. The flash toggle keeps its state in isOpenLight, and brightness callbacks add or strip
 * a low-light hint in the tip text. When launched with isBatteryScan, a manual-input button
 * returns an empty result through the same success path.
 */
package com.weldeto.namkwong;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.core.ScanBoxView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.weldeto.namkwong.util.KLog;
import com.icbc.pay.function.auto.utils.scroolview.ScreenUtil;
import com.jaeger.library.StatusBarUtil;

public class ScanActivity extends BaseNormalActivity implements QRCodeView.Delegate {
    private static final String TAG = "ScanActivity";


    private LinearLayoutCompat llBottomLayout;


    private ZXingView mZXingView;

    /**
     * Tracks flash state locally; toggleLight flips it after each open or close call without
     * checking whether that call succeeded.
     */
    public boolean isOpenLight = false;

    // 是否是电池扫描查询
    public boolean isBatteryScan ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the layout draw behind the status bar so the camera preview can fill the screen;
        // the status bar is then made transparent.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.activity_scan);

        StatusBarUtil.setDarkMode(this);
        StatusBarUtil.setColor(this, ContextCompat.getColor(this,R.color.transparent));

        ImageView imageView = findViewById(R.id.back);
        mZXingView = findViewById(R.id.zxingview);
        mZXingView.setDelegate(this);
        ScanBoxView scanBoxView = mZXingView.getScanBoxView();

        // 设备的屏幕宽度
        int screenWidth = getScreenWidth();
        // Box width comes from getScreenWidth, e.g. 1080*9/14 = 694 px on a 1080x1920 portrait
        // screen.
        scanBoxView.setRectWidth(screenWidth);
        KLog.i("screenWidth:=" + screenWidth);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 底部布局
        llBottomLayout = findViewById(R.id.ll_bottom_layout);
        // The cast requires the bottom layout's parent to be a ConstraintLayout. topMargin adds
        // the box top offset, the tip margin, four tip-line heights and the box width, so the
        // controls start below the box and its text when the box height is taken equal to its
        // width.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottomLayout.getLayoutParams();
        // 由于存在四行文字，所以需要留出四行的高度
        layoutParams.topMargin = scanBoxView.getTopOffset() + scanBoxView.getTipTextMargin() + scanBoxView.getTipTextSl().getHeight() * 4 + screenWidth;
        llBottomLayout.setLayoutParams(layoutParams);

        // 闪光灯
        View.OnClickListener listener = view-> toggleLight();

        // The icon and the label share one listener, so tapping either toggles the flash.
        AppCompatImageView mAppCompatImageView = findViewById(R.id.image_view_icon);
        AppCompatTextView textView = findViewById(R.id.open_light);
        mAppCompatImageView.setOnClickListener(listener);
        textView.setOnClickListener(listener);

        // 是否为电池扫描
        AppCompatButton btnManualInput = findViewById(R.id.btn_manual_input);
        // Defaults to false when the caller omits the extra, which hides the manual-input button.
        isBatteryScan = getIntent().getBooleanExtra("isBatteryScan",false);
        if (isBatteryScan){
            btnManualInput.setVisibility(View.VISIBLE);
            // Manual input reuses onScanQRCodeSuccess with an empty string, so the caller gets
            // scan "" together with isBatteryScan true.
            btnManualInput.setOnClickListener(v-> onScanQRCodeSuccess(""));
        }else {
            btnManualInput.setVisibility(View.GONE);
        }
    }

    // 获取屏幕的宽度
    private int getScreenWidth() {
        // Returns 9/14 of the width in portrait, multiplying before the integer division (720
        // gives 6480/14 = 462). Landscape, a square display or a missing WindowManager all fall
        // back to 230 dp converted by ScreenUtil.
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (windowManager != null) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
            int width = outMetrics.widthPixels;
            int height = outMetrics.heightPixels;
            if (width < height) {
                // 如果宽度小于高度，说明这是竖屏
                return width * 9 / 14;
            }
        }
        return ScreenUtil.dpToPx(230);
    }

    @Override
    protected void onStart() {
        super.onStart();

        mZXingView.startCamera();

        // Starts recognition and shows the scan rectangle; running on every onStart resumes
        // scanning after the screen returns from the background.
        mZXingView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // Stops the camera whenever the screen leaves view, pairing with startCamera in onStart.
        mZXingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases ZXingView before the base class tears the activity down.
        mZXingView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 ms; Android requires the VIBRATE permission for this call.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        KLog.i(TAG,"result:" + result);
        setTitle("扫描结果为：" + result);

        // 将扫描之后的结果返回
        Intent intent = new Intent();
        intent.putExtra("scan",result);
        intent.putExtra("isBatteryScan",isBatteryScan);
        // The result code is HomeActivity.SCAN_RESULT_CODE rather than RESULT_OK, so the caller
        // must match on that value.
        setResult(HomeActivity.SCAN_RESULT_CODE,intent);

        vibrate();
        mZXingView.startSpot();
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // 这里是通过修改提示文案来展示环境是否过暗
        String tipText = mZXingView.getScanBoxView().getTipText();
        // The hint starts with a newline so it shows as its own line under the existing tip; the
        // contains check keeps it from being appended twice.
        String ambientBrightnessTip = "\n環境過暗，請打開閃光燈";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                mZXingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // Cuts the tip at the hint's first index, dropping the hint and anything after it.
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mZXingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }



    /**
     * Called from both flash controls; it picks open or close from isOpenLight, then flips the
     * flag.
     */
    public void toggleLight(){
        if (isOpenLight){
            mZXingView.closeFlashlight();
        }else {
            mZXingView.openFlashlight();
        }

        isOpenLight = !isOpenLight;
    }
}
