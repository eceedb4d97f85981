/*
 * Launch screen that waits one second, then gates startup on privacy consent. If consent is
 * already stored, it requests the opening ad and moves to HomeActivity after three seconds.
 * Otherwise it shows PrivacyDialog, which either saves consent and continues or finishes the
 * splash. A show-ad message on EventBus can jump to HomeActivity early. Timers are bound to the
 * DESTROY lifecycle event so they stop with the activity, and the EventBus registration made in
 * onCreate is undone in onDestroy.
 */
package com.weldeto.namkwong;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.amap.api.location.AMapLocationClient;
import com.gyf.immersionbar.ImmersionBar;
import com.weldeto.namkwong.api.MessageWrap;
import com.weldeto.namkwong.http.HttpManager;
import com.weldeto.namkwong.mainapp.BaseApp;
import com.weldeto.namkwong.mainapp.CustomApplication;
import com.weldeto.namkwong.ui.dialog.PrivacyDialog;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends RxAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Registered before any timer starts, so a show-ad message posted while the splash is
        // alive is received.
        EventBus.getDefault().register(this);
        ImmersionBar.with(this)
                .keyboardEnable(false)
                .transparentStatusBar() //透明状态栏
                .statusBarColorInt(Color.TRANSPARENT)
                .navigationBarWithEMUI3Enable(false) //EMUI3.x 及以上版本修改虚拟导航栏颜色的开关
                .navigationBarWithKitkatEnable(false) //非EMUI版本Android手机虚拟导航栏颜色的开关
                .navigationBarEnable(false) //是否修改导航栏颜色
                .init();
        // The timer is observed on the main thread because the dialog and navigation touch UI;
        // bindUntilEvent disposes it if the activity is destroyed first.
        Observable.timer(1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(o -> {
                        checkPrivacyPolicy();

                })
                .subscribe();
    }

    private void checkPrivacyPolicy(){
        // The boxed Boolean is unboxed by the if below, so a null value would throw.
        Boolean privacyPolicy = BaseApp.Companion.getPrivacyPolicy();
        if (privacyPolicy){
            // 隐私政策已经同意
            requestFindOpeningAd();
        }else {
            // 未同意隐私政策
            AMapLocationClient.updatePrivacyShow(this,true,true);

            // The dialog's choice decides the path: continue saves consent and initializes
            // services before the ad request, while cancel finishes without navigating.
            PrivacyDialog.newInstance("").setOnChooseListener(new PrivacyDialog.OnChooseListener() {
                @Override
                public void onContinue() {
                    // 同意隐私权政策
                    AMapLocationClient.updatePrivacyAgree(SplashActivity.this,true);
                    // Saved consent makes checkPrivacyPolicy take the first branch on later
                    // launches; initService runs only after consent is stored.
                    BaseApp.Companion.setPrivacyPolicy(true);
                    CustomApplication.sInstances.initService();
                    requestFindOpeningAd();
                }

                @Override
                public void onCancel() {
                    // 拒绝隐私权政策
                    AMapLocationClient.updatePrivacyAgree(SplashActivity.this,false);
                    finish();
                }
            }).show(getSupportFragmentManager(),"PrivacyDialog");
        }
    }

    private void requestFindOpeningAd(){
        // The ad request is sent with a callback that does nothing, so navigation waits on the
        // timer below or on a show-ad event, not on the response.
        HttpManager.INSTANCE.requestFindOpeningAd(dsl -> null);
        Observable.timer(3000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(o -> {
                    // Runs three seconds after the request unless the activity was destroyed
                    // first.
                    toHomeActivity();

                })
                .subscribe();
    }

    /**
     * Both the show-ad event and the timer can reach this; the finish leads to DESTROY, which
     * disposes the timer if it has not fired yet.
     */
    private void toHomeActivity(){
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showAd(MessageWrap message) {
        // Other messages are ignored; comparing from the literal side keeps a null message string
        // from throwing.
        if ("com.weldeto.nkwong.SHOW_AD".equals(message.message)){
            // 跳转首页
            toHomeActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
