/*
 * Popup that shares the content held in its fields to Facebook, WeChat or WeChat Moments through
 * ShareSDK's OnekeyShare. Callers set the URL, image, bitmap, title and text through the setters
 * before showing. A button press builds one share request from whichever fields are set, and then
 * the window closes. While shown through showAtLocation it dims the host activity window, and it
 * restores the window on dismiss, so the Context must be an AppCompatActivity.
 */
package com.weldeto.namkwong.ui.window;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.weldeto.namkwong.R;
import com.mob.MobSDK;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * This is cast to AppCompatActivity for the dimming, so it must be one.
     */
    private final Context mContext;
    private String mUrl;
    private String mImg;
    private Bitmap mBitmap;
    private String mTitle;
    /**
     * The share fields start null and persist across shows; each keeps its value until a setter
     * replaces it.
     */
    private String mContent;

    public SharePopupWindow(Context context){
        // 透明背景
        Drawable mBackground = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(mBackground);
        // 获取焦点
        setFocusable(true);
        // 点击之外消失
        setOutsideTouchable(true);
        initView(context);

        mContext = context;
    }

    private void initView(Context context){
        View popupWindowView = LayoutInflater.from(context).inflate(R.layout.item_popup_share, null);
        popupWindowView.findViewById(R.id.tv_fb).setOnClickListener(this);
        popupWindowView.findViewById(R.id.tv_wx).setOnClickListener(this);
        popupWindowView.findViewById(R.id.tv_moments).setOnClickListener(this);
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
        setBackgroundAlpha(0.4f, (AppCompatActivity) mContext);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setBackgroundAlpha(1f, (AppCompatActivity) mContext);
    }

    @Override
    public void onClick(View v) {
        // Each platform button starts a share for that platform, while cancel and unknown ids
        // share nothing.
        switch (v.getId()){
            case R.id.tv_fb:
                showShare(Facebook.NAME);
                break;
            case R.id.tv_wx:
                showShare(Wechat.NAME);
                break;
            case R.id.tv_moments:
                showShare(WechatMoments.NAME);
                break;
            case R.id.tv_cancel:
                break;
            default:
        }
        // Runs after every click, so the popup closes whether or not a share was started, and only
        // after showShare has handed the request to the SDK.
        dismiss();
    }

    private void showShare(String platform){
        // A new request is built for every click. A null platform skips setPlatform.
        final OnekeyShare oks = new OnekeyShare();

        if(platform != null){
            oks.setPlatform(platform);
        }

        // Null fields are left unset on the request. Title and text pass through even when empty.
        if(mTitle != null){
            oks.setTitle(mTitle);
        }
        if(mContent != null){
            oks.setText(mContent);
        }

        // When both a bitmap and an image URL are set, both are passed. The URL must also be
        // non-empty, unlike the other fields.
        if(mBitmap != null){
            oks.setImageData(mBitmap);
        }

        if(!TextUtils.isEmpty(mImg)){
            oks.setImageUrl(mImg);
        }

        // The same URL serves as both the title link and the content link.
        if(mUrl != null){
            oks.setTitleUrl(mUrl);
            oks.setUrl(mUrl);
        }

        // 启动分享GUI
        oks.show(MobSDK.getContext());
    }

    private void setBackgroundAlpha(float bgAlpha, AppCompatActivity context){
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getImg() {
        return mImg;
    }

    public void setImg(String img) {
        mImg = img;
    }

    /**
     * The bitmap has no getter; it is read only in showShare.
     */
    public void setImgData(Bitmap bitmap){
        mBitmap = bitmap;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
