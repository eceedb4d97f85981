// Stand-in for BGAQRCode (cn.bingoogolapple.qrcode.core.ScanBoxView): the scan frame drawn over the
// camera picture, with a tip text laid out below it (getTipTextSl() is never null).
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

public class ScanBoxView extends View {
    static final String DEFAULT_TIP_TEXT = "將二維碼放入框內，即可自動掃描";
    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int mTopOffset;
    private int mRectWidth;
    private int mTipTextMargin;
    private String mTipText = DEFAULT_TIP_TEXT;
    private StaticLayout mTipTextSl;

    public ScanBoxView(Context context) {
        super(context);
        mTopOffset = dp(90);
        mRectWidth = dp(200);
        mTipTextMargin = dp(20);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(dp(2));
        mBoxPaint.setColor(Color.WHITE);
        mTipPaint.setColor(Color.WHITE);
        mTipPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        buildTipLayout();
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void buildTipLayout() {
        mTipTextSl = new StaticLayout(mTipText, mTipPaint, Math.max(mRectWidth, 1),
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0, true);
    }

    public void setRectWidth(int rectWidth) {
        mRectWidth = rectWidth;
        buildTipLayout();
        invalidate();
    }

    public int getTopOffset() {
        return mTopOffset;
    }

    public int getTipTextMargin() {
        return mTipTextMargin;
    }

    public StaticLayout getTipTextSl() {
        return mTipTextSl;
    }

    public String getTipText() {
        return mTipText;
    }

    public void setTipText(String tipText) {
        mTipText = tipText == null ? "" : tipText;
        buildTipLayout();
        invalidate();
    }

    /**
     * Draws only a plain white outlined square with the tip text below it, while the library's
     * scan box also draws a dimmed mask around the box, corner marks and a moving scan line.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float left = (getWidth() - mRectWidth) / 2f;
        canvas.drawRect(left, mTopOffset, left + mRectWidth, mTopOffset + mRectWidth, mBoxPaint);
        canvas.save();
        canvas.translate(left, mTopOffset + mRectWidth + mTipTextMargin);
        mTipTextSl.draw(canvas);
        canvas.restore();
    }
}
