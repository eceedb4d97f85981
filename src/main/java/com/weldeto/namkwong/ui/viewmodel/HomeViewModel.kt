/*
 * Manages an ad overlay view on the home screen. showView starts a background coroutine that waits
 * about 3 seconds, then waits for any running ad countdown job, and finally hides the view on the
 * main thread. requestAd raises the mRequest flag before a network request. Its success callback
 * clears the flag and, while the activity is resumed and a main background exists, starts a
 * 3-second countdown job. Tapping the ad text hides that text and cancels the countdown, which
 * lets the wait end early.
 */
package com.weldeto.namkwong.ui.viewmodel

import android.arch.lifecycle.Lifecycle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.weldeto.namkwong.HomeActivity
import com.weldeto.namkwong.R
import com.weldeto.namkwong.bean.AdReqResult
import com.weldeto.namkwong.http.HttpManager
import com.weldeto.namkwong.mainapp.CustomApplication
import com.weldeto.namkwong.manager.FileManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class HomeViewModel(private val mActivity: HomeActivity, private val mView: View) {

    private var mTask: Job? = null
    /**
     * Countdown job that showView's second loop waits on; cancelling it ends that wait.
     */
    private var mShowAdvertiseTask: Job? = null
    private var mReqResult: AdReqResult? = null
    private var mRequest = true
    private var mCheckPerm = true
    private val TAG = javaClass.simpleName
    fun showView() {
        // A missing extra defaults to true.
        mCheckPerm = mActivity.intent.getBooleanExtra("checkPerm", true)
        mRequest = false

        mView.findViewById<TextView>(R.id.gg_text1).setOnClickListener {
            mView.findViewById<TextView>(R.id.gg_text1)?.visibility = View.GONE
            mShowAdvertiseTask?.cancel()
        }
        mTask = GlobalScope.launch {
            // 最多等待3秒，直到广告请求结束
            var startTime = System.currentTimeMillis()
            // Each pass delays 50 ms whether or not mRequest is set, so this loop ends only when
            // 3000 ms have passed or the job is cancelled.
            while (isActive && System.currentTimeMillis() - startTime < 3000) {
                if (mRequest) {
                    delay(50)
                    continue
                }
                if (System.currentTimeMillis() - startTime >= 3000) {
                    break
                }
                delay(50)
            }
            // 广告倒计时进行中，则等待其结束或被取消
            if (mShowAdvertiseTask?.isActive == true) {
                while (isActive && mShowAdvertiseTask != null
                    && !mShowAdvertiseTask!!.isCompleted && !mShowAdvertiseTask!!.isCancelled
                ) {
                    delay(50)
                }
            }
            // View visibility must change on the main thread, so the hide is posted to
            // Dispatchers.Main.
            launch(Dispatchers.Main) {
                hideView()
            }
        }
    }

    /**
     * 判断是否显示广告弹框
     */
    fun isShow(): Boolean {
        return mView.visibility == View.VISIBLE
    }

    fun hideView() {
        mView.visibility = View.GONE
    }

    private fun requestAd() {
        Log.e(TAG, "requestAd: ")
        mReqResult = AdReqResult()
        mRequest = true
        HttpManager.requestFindOpeningAd {
            onSuccess { openBean ->
                Log.e(TAG, "requestAd: call=" + openBean)
                mRequest = false
                // The countdown starts and the result is stored only in the RESUMED state; in any
                // other state only the flag is cleared.
                if (mActivity.lifecycle.currentState == Lifecycle.State.RESUMED) {
                    if (FileManager.getMainBackground() != null) {
                        // 广告显示3秒倒计时
                        mShowAdvertiseTask = GlobalScope.launch {
                            // Three 1000 ms delays, so the job completes about 3 s after it starts
                            // unless it is cancelled.
                            var second = 3
                            while (isActive && second > 0) {
                                delay(1000)
                                second--
                            }
                        }
                    }
                    mReqResult?.setAdOPenBean(openBean)
                }
            }
            onFail {
                // A failed request clears the cached drawable, the stored background and the web
                // URL, and it lowers the request flag.
                CustomApplication.advertise_drawable = null
                mRequest = false
                FileManager.cleraMainBackgound()
                FileManager.cleraMainBackgound()
                CustomApplication.sInstances.setAdWebUrl(null)
            }
        }
    }

}
