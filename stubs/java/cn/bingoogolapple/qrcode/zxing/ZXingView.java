// Stand-in for BGAQRCode-ZXing (cn.bingoogolapple.qrcode.zxing.ZXingView): the ZXing-decoding
// scanner view; see QRCodeView for how a scan result arrives without a camera.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {
    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZXingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
