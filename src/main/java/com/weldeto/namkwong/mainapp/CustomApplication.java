package com.weldeto.namkwong.mainapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.liulishuo.filedownloader.FileDownloader;
import com.mob.MobSDK;
import com.weldeto.namkwong.permission.PermissionManager;
import com.weldeto.namkwong.util.SharedPrefHelper;
import com.weldeto.namkwong.util.logtools.config.XLogConfig;
import com.weldeto.namkwong.util.logtools.logger.LogLevel;
import com.weldeto.namkwong.util.logtools.logger.LogUtil;

/**
 * The application: keeps the logged-in user's values, tracks whether the app is in the background
 * and sets up the libraries that may only start after the privacy policy is accepted.
 */
public class CustomApplication extends BaseApp {

    private static final String SP_NAME = "user_config";
    private static final String KEY_LOGIN_ID = "loginId";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TYPE = "enterType";
    private static final String KEY_NOTIFICATION = "notification";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_PHOTO = "photo";

    public static CustomApplication sInstances;
    /** 开屏广告图片, null when none is cached in memory. */
    public static Drawable advertise_drawable;
    /** Set by a successful login, read once by the page's first load after it. */
    public static boolean isLogin;
    /** True once the page has been told the app version. */
    public static boolean isSet;
    /** True while PDFDownloadService works through a file list. */
    public static boolean mIsDownloading;
    /** out_trade_no of the WeChat payment in progress. */
    public static String wxPayId;
    /** True while no activity of the app is started. */
    public static boolean sIsAppBackground;

    private String adWebUrl;
    private int mStartedActivities;

    @Override
    public void onCreate() {
        sInstances = this;
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mStartedActivities++;
                sIsAppBackground = false;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedActivities--;
                // A configuration change stops and restarts the activity; that is not leaving the app.
                if (mStartedActivities <= 0 && !activity.isChangingConfigurations()) {
                    mStartedActivities = 0;
                    sIsAppBackground = true;
                    SharedPrefHelper.getInstance().saveEntersBackgroundTime(System.currentTimeMillis());
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // A later start after the policy was accepted sets the services up at once.
        if (BaseApp.Companion.getPrivacyPolicy()) {
            initService();
        }
    }

    /**
     * Sets up what may only run after the privacy policy is accepted. JPush is started by
     * HomeActivity (initAlias).
     */
    public void initService() {
        FileDownloader.setup(this);
        MobSDK.init(this);
        PermissionManager.INSTANCE.init(this);
        boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        LogUtil.init(new XLogConfig(debuggable ? LogLevel.FULL : LogLevel.NONE));
    }

    public static Context getContext() {
        return sInstances;
    }

    public String getAdWebUrl() {
        return adWebUrl;
    }

    public void setAdWebUrl(String adWebUrl) {
        this.adWebUrl = adWebUrl;
    }

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return sp(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String getLoginId(Context context) {
        return get(context, KEY_LOGIN_ID);
    }

    public static void setLoginId(Context context, String loginId) {
        put(context, KEY_LOGIN_ID, loginId);
    }

    public static void saveToken(Context context, String token) {
        put(context, KEY_TOKEN, token);
    }

    public static String getToken_2(Context context) {
        return get(context, KEY_TOKEN);
    }

    /**
     * The server may send the type as "1" or "1.0"; both are kept as "1".
     */
    public static void setType(Context context, String type) {
        put(context, KEY_TYPE, type.endsWith(".0") ? type.substring(0, type.length() - 2) : type);
    }

    public static String getType(Context context) {
        return get(context, KEY_TYPE);
    }

    /** App version at which the notification prompt was answered, "" before that. */
    public static String getNotification(Context context) {
        return get(context, KEY_NOTIFICATION);
    }

    public static void saveNotification(Context context, String version) {
        put(context, KEY_NOTIFICATION, version);
    }

    /** App version at which the location warning was answered, "" before that. */
    public static String getLocation(Context context) {
        return get(context, KEY_LOCATION);
    }

    public static void saveLocation(Context context, String version) {
        put(context, KEY_LOCATION, version);
    }

    /** URL of the last fully downloaded opening-ad image. */
    public static String getPhoto(Context context) {
        return get(context, KEY_PHOTO);
    }

    public static void savePhoto(Context context, String url) {
        put(context, KEY_PHOTO, url);
    }
}
