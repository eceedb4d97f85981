/*
 * Exposes methods that JavaScript in a WebView page can call, and passes them on to the host
 * activity. The page can finish the activity or go back, show share popups, open another web
 * activity or the login screen, write logs, and read or change the status bar. The activity is
 * given at construction and is shared by every method. Most methods send their UI work through
 * runOnUiThread, because JavaScript-interface calls arrive on a background thread. close,
 * postMessage and printLog act directly, and getStatusBarHeight returns its value to the page.
 */
package com.weldeto.namkwong.x5;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.gyf.immersionbar.ImmersionBar;
import com.weldeto.namkwong.ExternalWebActivity;
import com.weldeto.namkwong.LoginActivity;
import com.weldeto.namkwong.bean.TokenBean;
import com.weldeto.namkwong.ui.window.SharePopupWindow;
import com.weldeto.namkwong.util.KLog;
import com.jaeger.library.StatusBarUtil;

/**
 * 给外链H5页面提供的接口
 */
public class ExternalJS {

    protected WebView webView;
    private AppCompatActivity activity;

    /**
     * 构造方法
     */
    public ExternalJS(WebView webView, AppCompatActivity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    /**
     * 退出应用
     */
    @JavascriptInterface
    public void quitApp() {
        // finish is posted to the UI thread, so the page's call returns before the activity
        // closes.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    /**
     * The four strings go unchanged into a new SharePopupWindow, which is shown at the bottom of
     * the activity's decor view.
     */
    @JavascriptInterface
    public void share(String url, String img, String title, String content) {
        KLog.i("openBackCard:" + url);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharePopupWindow sharePopupWindow = new SharePopupWindow(activity);
                sharePopupWindow.setImg(img);
                sharePopupWindow.setUrl(url);
                sharePopupWindow.setTitle(title);
                sharePopupWindow.setContent(content);
                sharePopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * The base64 poster is decoded on the calling bridge thread before the UI hop. Only the
     * finished Bitmap reaches the popup, or null if decoding failed.
     */
    @JavascriptInterface
    public void sharePoster(String posterbase64) {
        Bitmap bitmap = stringToBitmap(posterbase64);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharePopupWindow sharePopupWindow = new SharePopupWindow(activity);
                sharePopupWindow.setImgData(bitmap);
                sharePopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * Expects data-URL text such as data:image/png;base64,AAAA and decodes the segment after the
     * first comma, up to any second comma. Null input, text without a comma, or bad base64 lands
     * in the catch and returns null. BitmapFactory also returns null for bytes it cannot decode.
     */
    public static Bitmap stringToBitmap(String string) {
        Bitmap bitmap = null;
        try {
            String[] substring = string.split(",");
            byte[] bitmapArray;
            bitmapArray = Base64.decode(substring[1], Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 外链页面退出按钮
     */
    @JavascriptInterface
    public void close() {
        // Unlike quitApp, this runs finish on the calling thread, and it does nothing once the
        // activity is destroyed.
        if (!activity.isDestroyed()) {
            activity.finish();
        }
    }

    /**
     * 出错时返回上一页
     */
    @JavascriptInterface
    public void errorToHomePager() {
        // onBackPressed goes through the activity's own back handling, so the outcome is the same
        // as a hardware back press.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        });
    }

    /**
     * H5外链页面使用打印日志
     */
    @JavascriptInterface
    public void printLog(final String msg) {
        KLog.i("JSPrinter", "JSLog:==" + msg);
    }

    /**
     * 获取全面屏状态栏高度
     */
    @JavascriptInterface
    public int getStatusBarHeight() {
        //获取status_bar_height资源的ID
        if (activity == null) return 48;
        // Looks up the system status_bar_height dimension by name. If the lookup returns 0,
        // getDimensionPixelSize throws instead of returning a default. When activity is null, the
        // fixed value 48 is returned instead.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        //根据资源ID获取响应的尺寸值
        int height = activity.getResources().getDimensionPixelSize(resourceId);
        KLog.i("StatusBatHeight", "StatusBatHeight:" + height);
        return height;
    }

    /**
     * 设置状态栏图标深色
     */
    @JavascriptInterface
    public void setDarkStatus() {
        // StatusBarUtil changes the status bar icon tone on the activity window, so the call, like
        // setLightStatus, is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StatusBarUtil.setDarkMode(activity);
            }
        });
    }

    /**
     * 设置状态栏图标淡色
     */
    @JavascriptInterface
    public void setLightStatus() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StatusBarUtil.setLightMode(activity);
            }
        });
    }

    /**
     * If isShow is true, ImmersionBar shows the status bar on the activity window; if it is false,
     * it hides it.
     */
    @JavascriptInterface
    public void showStatusBar(boolean isShow) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    ImmersionBar.showStatusBar(activity.getWindow());
                } else {
                    ImmersionBar.hideStatusBar(activity.getWindow());
                }
            }
        });
    }


    /**
     * Starts ExternalWebActivity from this activity with the page's url, title and homeTab, passed
     * through unchanged.
     */
    @JavascriptInterface
    public void displayOuterWeb(String url, String title,String homeTab) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ExternalWebActivity.Companion.intoActivity(activity, url, title,homeTab);
            }
        });
    }

    /**
     * Takes no arguments and starts LoginActivity on the calling thread. It is skipped if the
     * activity has been destroyed.
     */
    @JavascriptInterface
    public void postMessage() {
        Log.e(getClass().getSimpleName(), "postMessage: ");
            if (!activity.isDestroyed()) {
                Intent intent = new Intent(activity, LoginActivity.class);
                activity .startActivity(intent);
            }
    }

    public interface GetTokenListener{
        public void getTokenBean(TokenBean tokenBean);
    }
}
