package com.weldeto.namkwong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.weldeto.namkwong.x5.X5JS;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Screens started by a test, closed after it (EventBus outlives a test); the home page's bridge. */
public abstract class ScreenTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void closeScreens() {
        shadowOf(app).checkActivities(false);
        for (ActivityController<?> c : started) if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    protected HomeActivity home() throws Exception {
        HomeActivity home = start(HomeActivity.class, null);
        TestSupport.waitFor(() -> home.mWebView != null && bridge(home) != null);
        return home;
    }

    protected static X5JS bridge(HomeActivity home) {
        return (X5JS) shadowOf(home.mWebView).getJavascriptInterface("X5JS");
    }
}
