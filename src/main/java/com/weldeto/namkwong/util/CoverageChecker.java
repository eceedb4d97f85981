/*
 * Shows a short toast telling the user they have left the app when it stays in the background.
 * delayNotify sets the quit flag and schedules a check on the main thread one second later;
 * removeNotify clears the flag and cancels the check. The Runnable shows the hint only if the flag
 * is still set when it runs, so calling removeNotify within that second suppresses the toast. One
 * lazily created instance holds the application context, the main-looper Handler and the Runnable.
 */
package com.weldeto.namkwong.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

/**
 * 描述：应用是否被覆盖到桌面的检测
 */
public class CoverageChecker {
	private static final String TAG = "CoverageChecker";

	private static CoverageChecker INSTANCE;

	private Context mContext;
	private boolean isQuit = false;
	private Handler handler;
	private Runnable r;

	private CoverageChecker(Context context) {
		// Keeps the application context rather than the one passed in, so the shared instance does
		// not hold on to an Activity.
		mContext = context.getApplicationContext();

		handler = new Handler(Looper.getMainLooper());
		r = new Runnable() {
			@Override
			public void run() {
				if (isQuit()) {
					Log.d(TAG, "app is covered, show notify");
					showCoveredHint();
				}
			}
		};
	}

	/**
	 * 获取全局唯一实例的方法
	 * @param context 全局context即可
	 * @return 全局唯一实例
	 */
	public static CoverageChecker getInstance(Context context) {
		if (INSTANCE == null) {
			synchronized (CoverageChecker.class) {
				if (INSTANCE == null) {
					INSTANCE = new CoverageChecker(context);
				}
			}
		}
		if (INSTANCE.mContext == null) {
			INSTANCE.mContext = context.getApplicationContext();
		}

		return INSTANCE;
	}

	/**
	 * 判断是否需要提示app被覆盖了
	 */
	public boolean isQuit() {
		return isQuit;
	}

	/**
	 * 设置app被覆盖退出到桌面的状态
	 */
	public void setQuit(boolean isQuit) {
		this.isQuit = isQuit;
	}

	/**
	 * 实现延时提示
	 */
	public synchronized void delayNotify(Activity activity) {
		if (!isNeedNotify(activity)) {
			return;
		}
		//实现 Activity钱后台切换，告警
		setQuit(true);
		// Removing the pending check first leaves at most one queued. Repeated calls restart the
		// one-second delay instead of stacking toasts.
		handler.removeCallbacks(r);
		handler.postDelayed(r, 1000);
	}

	/**
	 * 移除提示
	 */
	public synchronized void removeNotify() {
		if (isQuit()) {
			setQuit(false);
			handler.removeCallbacks(r);
		}
	}

	/**
	 * 判断当前Activity是否需要提示
	 */
	public synchronized boolean isNeedNotify(Activity activity) {
		if (activity == null) {
			Log.w(TAG, "activity == null, not notify");
			return false;
		}

		if (TextUtils.isEmpty(activity.getClass().getName())) {
			Log.w(TAG, "activity name is null, not notify");
			return false;
		}
		return true;
	}

	public void showCoveredHint() {
		if (mContext == null) {
			Log.d(TAG,"showCoveredHint---mContext == null");
			return;
		}

		Toast.makeText(mContext, "您已離開南光通应用", Toast.LENGTH_SHORT).show();
	}
}
