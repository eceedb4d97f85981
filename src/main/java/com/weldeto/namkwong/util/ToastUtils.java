package com.weldeto.namkwong.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.weldeto.namkwong.mainapp.CustomApplication;

/**
 * Toasts on the application context. The "Safe" ones may be called from any thread: they post to
 * the main thread.
 */
public class ToastUtils {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /** Main thread only. */
    public static void showShort(CharSequence text) {
        Toast.makeText(CustomApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showShortSafe(final CharSequence text) {
        sHandler.post(() -> showShort(text));
    }

    public static void showLongSafe(final CharSequence text) {
        sHandler.post(() -> Toast.makeText(CustomApplication.getContext(), text, Toast.LENGTH_LONG).show());
    }

    public static void showLongSafe(@StringRes final int resId) {
        sHandler.post(() -> Toast.makeText(CustomApplication.getContext(), resId, Toast.LENGTH_LONG).show());
    }
}
