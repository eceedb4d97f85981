/*
 * Test base that builds activities through Robolectric, records each controller it builds, and
 * after each test destroys those still alive. homeController waits until a home screen's web view
 * exists and has its X5JS bridge, which bridge reads back from the shadow web view.
 */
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
        // Only screens not yet destroyed go through pause, stop and destroy, so a test that
        // destroyed one itself does not break teardown.
        for (ActivityController<?> c : started) if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return startController(type, intent).get();
    }

    protected <T extends Activity> ActivityController<T> startController(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Recording the controller here is what lets closeScreens tear it down later.
        started.add(controller);
        return controller;
    }

    protected HomeActivity home() throws Exception {
        return homeController().get();
    }

    /** A home screen with its page's bridge, and the controller that moves it through its lifecycle. */
    protected ActivityController<HomeActivity> homeController() throws Exception {
        ActivityController<HomeActivity> controller = startController(HomeActivity.class, null);
        HomeActivity home = controller.get();
        // Waits for both the web view and its X5JS interface, so callers can use bridge at once.
        TestSupport.waitFor(() -> home.mWebView != null && bridge(home) != null);
        return controller;
    }

    protected static X5JS bridge(HomeActivity home) {
        return (X5JS) shadowOf(home.mWebView).getJavascriptInterface("X5JS");
    }
}
