/*
 * Shows a full-screen splash screen while an opening ad is requested, then opens HomeActivity.
 * onCreate starts the request through requestAd and also starts a polling coroutine in mTask. The
 * success callback clears mRequest and may start the three-second mShowAdvertiseTask; the failure
 * callback only clears mRequest and the ad data. The coroutine waits on both flags before it
 * switches screens, and tapping gg_text1 cancels the ad wait.
 */
package com.weldeto.namkwong

import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.bumptech.glide.Glide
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

/**
 * 软件初始主页面，用做展示播放广告页面
 *
 */

class MainActivity : BaseNormalActivity() {


    /**
     * A new empty result is set on each request; the success response is stored only if the
     * activity is resumed when it arrives.
     */
    var mReqResult: AdReqResult? = null
    /**
     * Stays null unless a successful response arrives while resumed and a main background exists;
     * the splash coroutine waits on it, and a gg_text1 tap cancels it.
     */
    var mShowAdvertiseTask: Job? = null

    private var mTask: Job? = null //任务
    /**
     * Starts true so the splash coroutine waits even before requestAd runs; either callback sets
     * it false, and the coroutine checks it every 50 ms.
     */
    var mRequest = true
    /**
     * Read from the "checkPerm" extra, which defaults to true and is written by intoActivity.
     */
    private var mCheckPerm = true

    private val TAG = this.javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launcher intent that lands on a non-root copy means the app already has a task, so
        // this copy closes instead of showing a second splash.
        if (!isTaskRoot) {
            //如果这个Activity不是在Task的根结点，那么就判断：它原先应该就启动过了APP，因此应该关闭；
            val mainIntent = intent
            val action = mainIntent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                finish()
                return
            }

        }
        //全屏显示，隐藏状态栏和导航栏
        val lp: WindowManager.LayoutParams
        // Layout flags let content draw under the status and navigation bars, and the fullscreen
        // and hide-navigation flags hide both bars.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

        lp = window.attributes
        // Display cutout mode only exists from API 28, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        window.attributes = lp
        //设置页面布局
        setContentView(R.layout.activity_main)
        //修改主页背景图
        FileManager.getMainBackground()
        //获取检测权限的信息
        mCheckPerm = intent.getBooleanExtra("checkPerm", true)
        //请求广告数据
        requestAd()
        //停止广告界面
        findViewById<TextView>(R.id.gg_text1).setOnClickListener {
            val gg = findViewById<TextView>(R.id.gg_text1)
            gg?.run {
                gg.visibility = View.GONE
            }
            //停止显示广告请求事件
            mShowAdvertiseTask?.cancel()
        }
        //创建协程方法
        mTask = GlobalScope.launch {
            //获取当前时间戳
            val t1 = System.currentTimeMillis()
            //用来判断是否加载成功
            while (this.isActive && System.currentTimeMillis() - t1 < 3000) {
                //判断是否请求广告
                if (mRequest) {
                    //如果正在请求中，不跳转，等待请求结束
                    delay(50)
                    // While the request is pending the loop only sleeps. The while condition alone
                    // ends it at 3000 ms, so a request that never answers does not block the
                    // switch.
                    continue
                }
                //如果广告请求返回并且加载时间大于3秒，跳转页面。
                if (System.currentTimeMillis() - t1 >= 3000) {
                    break
                }
                //广告请求返回，但是加载时间小于3秒，继续等待。
                delay(50)
            }
            //判断是否正在显示广告
            if (mShowAdvertiseTask?.isActive == true) {
                //广告界面正在显示，等广告显示完再跳转页面
                while (this.isActive && mShowAdvertiseTask != null) {
                    //判断如果广告显示完毕后执行结束页面操作
                    if (mShowAdvertiseTask!!.isCompleted)
                        break

                    // A gg_text1 tap cancels the ad task, which ends this wait early.
                    if (mShowAdvertiseTask!!.isCancelled)
                        break
                    delay(50)
                }

            }
            // Example: the request succeeds at 1200 ms with a background, so the ad task runs
            // until about 4200 ms and the switch happens then. With a failed request, or one with
            // no answer, the switch happens at 3000 ms.
            launch(Dispatchers.Main) {
                //加载完毕后，跳转页面
                startActivity(Intent(this@MainActivity, HomeActivity::class.java))
                this@MainActivity.finish()
            }
        }

    }

    /**
     * = 请求显示图片
     *
     */
    private fun requestAd() {
        mReqResult = AdReqResult()
        mRequest = true
        // Both callbacks clear mRequest, so the splash loop stops waiting on the request either
        // way.
        HttpManager.requestFindOpeningAd() {
            onSuccess {
                //标记广告请求结束
                mRequest = false
                //判断Activity 是否在前台
                if (this@MainActivity.lifecycle.currentState == Lifecycle.State.RESUMED) {
                    //判断是否有背景文件
                    if (FileManager.getMainBackground() != null) {
                        //开始显示广告图片
                        mShowAdvertiseTask = GlobalScope.launch {
                            // The task counts down three one-second delays, so the ad shows for
                            // about 3 s unless it is cancelled.
                            var showTime = 3
                            //启用协程，进行等待三秒
                            while (this.isActive && showTime > 0) {
                                delay(1000)
                                showTime--
                            }
                        }
                    }
                    mReqResult?.adOPenBean = it
                }
            }
            // A failure clears the ad drawable, the main background and the ad web URL.
            onFail {
                //广告设置为空
                CustomApplication.advertise_drawable = null
                //标记广告请求结束
                mRequest = false
                //清除主页背景
                FileManager.cleraMainBackgound()
                FileManager.cleraMainBackgound()
                //清除广告跳转地址
                CustomApplication.sInstances.adWebUrl = null
            }

        }
    }


    companion object {
        //跳转Activity页面
        @JvmStatic
        fun intoActivity(context: Context, checkPerm: Boolean) {
            // Puts the "checkPerm" extra that onCreate reads into mCheckPerm.
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("checkPerm", checkPerm)
            context.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling mTask stops the polling and also its child navigation coroutine, if that
        // child has not run yet.
        mTask?.cancel()
        //Glide 暂停图片加载
        Glide.with(this.applicationContext).pauseRequests()
    }



	override fun onRequestPermissionsResult(requestCode:Int,
	                               permissions:Array<String>,
	                               grantResults:IntArray) {
        // Only logs the callback before passing the result to the superclass.
        Log.e(TAG,"onRequestPermissionsResult: " )
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}

}
