/*
 * Hosts an external web page in the X5 WebView from BaseX5WebActivity: it loads the url extra and
 * attaches an X5JS bridge. initView supplies the layout and wires the close controls, including a
 * back label that the user can drag vertically inside the web view's parent or tap to finish.
 * getmX5WebView hands the base class its view, and start loads the page.
 */
package com.weldeto.namkwong;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.weldeto.namkwong.util.AndroidBug5497Workaround;
import com.weldeto.namkwong.util.KLog;
import com.weldeto.namkwong.x5.BaseX5WebActivity;
import com.weldeto.namkwong.x5.X5JS;
import com.weldeto.namkwong.x5.X5WebViewSample;
import com.jaeger.library.StatusBarUtil;

public class ThirdPartyWebActivity extends BaseX5WebActivity {

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setLightMode(this);
        AndroidBug5497Workaround.assistActivity(this);

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_third_party_web);

        findViewById(R.id.third_party_close_iv).setOnClickListener((view) -> finish());

        findViewById(R.id.third_party_back_tv).setOnClickListener(v -> finish());
        FrameLayout parentView = findViewById(R.id.third_party_webview_parent_fl);
        // Makes the back label draggable; returning true consumes the gesture, so its click
        // listener fires only through performClick below.
        findViewById(R.id.third_party_back_tv).setOnTouchListener(new View.OnTouchListener() {
            private float startY, offsetY;
            private long downTime;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        startY = v.getY();
                        // offsetY keeps the distance between the finger and the view's top, so the
                        // view does not jump to the finger on the first move.
                        offsetY = startY - event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Clamped to 0 through parentHeight minus viewHeight, e.g. a 1600 px
                        // parent and a 100 px label keep y within 0 to 1500.
                        float y = event.getRawY() + offsetY;
                        if (y < 0)
                            y = 0;
                        if (y > (parentView.getHeight() - v.getHeight()))
                            y = (parentView.getHeight() - v.getHeight());
                        v.setY(y);
                        break;
                    case MotionEvent.ACTION_UP:
                        float endY = v.getY();
                        long upTime = System.currentTimeMillis();
                        //可以识别为onclick操作
                        if (Math.abs(startY - endY) < 10 && (upTime - downTime) <= 200) {
                            v.performClick();
                            break;
                        }else{
                            break;
                        }

                    default:
                        // Other actions are not consumed.
                        return false;
                }
                return true;
            }
        });
    }

    @Override
    protected X5WebViewSample getmX5WebView() {
        return findViewById(R.id.third_party_webview);
    }

    @Override
    protected void start() {
        // A missing extra leaves url null, and that value goes straight to loadUrl.
        url = getIntent().getStringExtra("url");
        KLog.i("ThirdPartyWebActivityUrl:" + url);
        mWebView.loadUrl(url);
            // Exposes X5JS to page scripts under the name from getX5JSPayName.
            mWebView.addJavascriptInterface(new X5JS(mWebView, this), mWebView.getX5JSPayName());
    }
}
