// Stand-in for ImmersionBar (com.gyf.immersionbar.ImmersionBar): builder for status/navigation bar
// looks; init() applies the window flags and colours.
package com.gyf.immersionbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {
    private final Activity activity;
    private boolean keyboardEnable;
    private int statusBarColor = Color.TRANSPARENT;
    private boolean navigationBarEnable = true;
    private boolean navigationBarWithEMUI3Enable = true;
    private boolean navigationBarWithKitkatEnable = true;
    private boolean fullScreen;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call builds a fresh instance with default settings, whereas the library hands back one
     * kept per activity, so earlier chained settings carry over there but not here.
     */
    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        keyboardEnable = enable;
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        statusBarColor = Color.TRANSPARENT;
        return this;
    }

    public ImmersionBar statusBarColorInt(int color) {
        statusBarColor = color;
        return this;
    }

    /** EMUI 3 navigation bar colour switch; only kept (no EMUI 3 devices here). */
    public ImmersionBar navigationBarWithEMUI3Enable(boolean enable) {
        navigationBarWithEMUI3Enable = enable;
        return this;
    }

    /** KitKat navigation bar colour switch; only kept (API 19 is below the app's level). */
    public ImmersionBar navigationBarWithKitkatEnable(boolean enable) {
        navigationBarWithKitkatEnable = enable;
        return this;
    }

    public ImmersionBar navigationBarEnable(boolean enable) {
        navigationBarEnable = enable;
        return this;
    }

    public ImmersionBar fullScreen(boolean enable) {
        fullScreen = enable;
        return this;
    }

    /** Content is laid out under a coloured (default transparent) status bar. */
    public void init() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        int flags = window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (fullScreen) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        if (navigationBarEnable) {
            window.setNavigationBarColor(fullScreen ? Color.TRANSPARENT : Color.BLACK);
        }
        window.getDecorView().setSystemUiVisibility(flags);
        // Only the window's resize mode is set here; the library also watches the keyboard and
        // pads the content to keep inputs visible.
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public static void showStatusBar(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void hideStatusBar(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
