/*
 * Full-width popup offering three choices (photo, camera, cancel), each reported through its own
 * listener interface. While shown through showAtLocation it dims the host activity window to 0.4
 * alpha, and dismiss restores full alpha. The isSelect flag is cleared on each show and set before
 * a button dismisses. It decides whether dismiss itself reports a cancel: a button press reports
 * its own choice, while back or an outside tap ends in a single OnCancel from dismiss.
 */
package com.weldeto.namkwong.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.weldeto.namkwong.R;

public class SelectPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Set when one of the buttons closes the window, so dismiss() does not also report a cancel.
     * Back or an outside tap leaves it false, so a cancel is reported. Each show clears it.
     */
    private boolean isSelect = false;

    /**
     * Must be an AppCompatActivity, because it is cast to one to change the window alpha. Any
     * other Context fails with ClassCastException on show or dismiss.
     */
    private final Context mContext;

    private OnPhotoListener mPhotoListener;
    private OnCameraListener mCameraListener;
    private OnCancelListener mCancelListener;

    /**
     * Focus lets back close the popup, and outside touches dismiss it. All three listeners are
     * called without null checks, so each must be non-null.
     */
    public SelectPopupWindow(Context context, OnPhotoListener photoListener, OnCameraListener cameraListener, OnCancelListener cancelListener){
        // 透明背景
        Drawable mBackground = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(mBackground);
        // 获取焦点
        setFocusable(true);
        // 点击之外消失
        setOutsideTouchable(true);
        initView(context);

        mContext = context;
        mPhotoListener = photoListener;
        mCameraListener = cameraListener;
        mCancelListener = cancelListener;
    }

    private void initView(Context context){
        View popupWindowView = LayoutInflater.from(context).inflate(R.layout.widget_dialog_select, null);
        popupWindowView.findViewById(R.id.tv_photo).setOnClickListener(this);
        popupWindowView.findViewById(R.id.tv_camera).setOnClickListener(this);
        popupWindowView.findViewById(R.id.tv_cancel).setOnClickListener(this);

        // 设置自定义布局
         setContentView(popupWindowView);

        // 获取手机窗口
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(dm);
        }
        // Width fills the parent and height follows the inflated layout.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Cleared after showing, so a flag left true by the last button press doesn't hide the
        // next cancel.
        isSelect = false;
        setBackgroundAlpha(0.4f, (AppCompatActivity) mContext);
    }

    @Override
    public void dismiss() {
        if(!isSelect){
            // Reached for back, outside taps and any dismiss() call made while no button press is
            // pending.
            mCancelListener.OnCancel();
        }
        super.dismiss();
        setBackgroundAlpha(1f, (AppCompatActivity) mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_photo:
                // The flag is set before dismiss so dismiss skips its cancel report. The choice
                // callback runs afterwards, once the window is closed and the alpha restored.
                isSelect = true;
                dismiss();
                mPhotoListener.OnPhoto();
                break;
            case R.id.tv_camera:
                isSelect = true;
                dismiss();
                mCameraListener.OnCamera();
                break;
            case R.id.tv_cancel:
                isSelect = true;
                dismiss();
                // The cancel button reports through the same listener as back, once, after the
                // window has closed.
                mCancelListener.OnCancel();
                break;
            default:
        }
    }

    private void setBackgroundAlpha(float bgAlpha, AppCompatActivity context){
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // Alpha applies to the whole activity window: 0.4 while a popup is shown and 1 after it
        // closes.
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }

    public interface OnPhotoListener{
        void OnPhoto();
    }

    public interface OnCameraListener{
        void OnCamera();
    }

    public interface OnCancelListener{
        void OnCancel();
    }
}
