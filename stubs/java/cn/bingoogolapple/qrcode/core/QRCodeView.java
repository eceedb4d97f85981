// Stand-in for BGAQRCode (cn.bingoogolapple.qrcode.core.QRCodeView): the scanner view. There is no
// camera here: the camera/spot/flashlight calls only keep their state. A decoded camera frame is
// stood for by deliverScanResult(code), which hands the code to the Delegate while spotting.
// Layout attribute app:qrcv_qrCodeTipText (declared in stubs/res/values/attrs.xml) sets the tip.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    protected final ScanBoxView mScanBoxView;
    protected Delegate mDelegate;
    private boolean mCameraOpen;
    private boolean mSpotAble;
    private boolean mFlashlightOn;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScanBoxView = new ScanBoxView(context);
        int attr = context.getResources().getIdentifier("qrcv_qrCodeTipText", "attr", context.getPackageName());
        if (attrs != null && attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
            String tip = a.getString(0);
            a.recycle();
            if (tip != null && !tip.isEmpty()) mScanBoxView.setTipText(tip);
        }
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    public void startCamera() {
        mCameraOpen = true;
    }

    public void stopCamera() {
        stopSpot();
        mFlashlightOn = false;
        mCameraOpen = false;
    }

    public void startSpot() {
        mSpotAble = true;
    }

    public void stopSpot() {
        mSpotAble = false;
    }

    public void startSpotAndShowRect() {
        startSpot();
        mScanBoxView.setVisibility(VISIBLE);
    }

    public void openFlashlight() {
        mFlashlightOn = mCameraOpen;
    }

    public void closeFlashlight() {
        mFlashlightOn = false;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /** What a decoded camera frame does: while spotting, hands the code to the delegate once. */
    public boolean deliverScanResult(String code) {
        if (!mCameraOpen || !mSpotAble || mDelegate == null) return false;
        mSpotAble = false;
        mDelegate.onScanQRCodeSuccess(code);
        return true;
    }
}
