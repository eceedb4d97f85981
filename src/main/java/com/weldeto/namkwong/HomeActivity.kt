package com.weldeto.namkwong

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.ViewModelProvider
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.content.FileProvider
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ValueCallback
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.weldeto.namkwong.api.MessageWrap
import com.weldeto.namkwong.api.RemoteApi
import com.weldeto.namkwong.bean.LifecycleState
import com.weldeto.namkwong.bean.OpenBean
import com.weldeto.namkwong.http.HttpManager
import com.weldeto.namkwong.mainapp.BaseApp
import com.weldeto.namkwong.mainapp.CustomApplication
import com.weldeto.namkwong.manager.FileManager
import com.weldeto.namkwong.permission.PermissionManager
import com.weldeto.namkwong.permission.PermissionResult
import com.weldeto.namkwong.permission.Result
import com.weldeto.namkwong.push.ExampleUtil
import com.weldeto.namkwong.push.PushDataParser
import com.weldeto.namkwong.receiver.ConnectivityReceiver
import com.weldeto.namkwong.ui.viewmodel.HomeViewModel
import com.weldeto.namkwong.ui.viewmodel.MainViewModel
import com.weldeto.namkwong.ui.window.SelectPopupWindow
import com.weldeto.namkwong.util.AndroidBug5497Workaround
import com.weldeto.namkwong.util.GsonUtils
import com.weldeto.namkwong.util.KLog
import com.weldeto.namkwong.util.MD5
import com.weldeto.namkwong.util.PermissionUtil
import com.weldeto.namkwong.util.SharedPrefHelper
import com.weldeto.namkwong.util.SystemIntentUtils
import com.weldeto.namkwong.util.ToastUtils
import com.weldeto.namkwong.util.buildSignString
import com.weldeto.namkwong.x5.BaseX5WebActivity
import com.weldeto.namkwong.x5.JSMethodInterface
import com.weldeto.namkwong.x5.X5JS
import com.weldeto.namkwong.x5.X5Utils
import com.weldeto.namkwong.x5.X5WebViewJsUtils
import com.weldeto.namkwong.x5.X5WebViewSample
import com.macau.pay.sdk.base.PayResult
import com.macau.pay.sdk.interfaces.OpenSdkInterfaces
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * mWebView is assigned only inside initMainView's addView, so it stays null until the first
 * deferred block has run on the main thread; for that reason every use below goes through a safe
 * call or a null check.
 */
class HomeActivity : BaseX5WebActivity(), OpenSdkInterfaces, View.OnClickListener {
    companion object {
        private const val EXTRA_AD = "EXTRA_AD"
        private const val TAG = "HomeActivity"
        const val MESSAGE_RECEIVED_ACTION =
            "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION"
        const val KEY_MESSAGE = "message"
        const val KEY_EXTRAS = "extras"
        const val KEY_TITLE = "title"
        const val KEY_LAUNCH = "key_launch"

        /**
         * Puts the optional OpenBean in the intent under EXTRA_AD and starts the activity from the
         * given context. No FLAG_ACTIVITY_NEW_TASK is set, so a caller that passes a non-activity
         * context has to be able to start activities from that context.
         */
        @JvmStatic
        fun intoActivity(context: Context, openBean: OpenBean?) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra(EXTRA_AD, openBean)
            context.startActivity(intent)
        }

        /**
         * A static flag, exposed as a plain JVM field, that is true from the start of onResume
         * until onPause of a HomeActivity instance, so other code can read it without holding a
         * reference to the activity.
         */
        @JvmField
        var isForeground = false

        private const val TIME_LENGTH = 3L

        /**
         * Draws bmp scaled to one eighth of each side into a new ARGB_8888 bitmap and writes it to
         * file as a PNG; for example a 4000x3000 source becomes 500x375. A width or height below 8
         * gives a zero dimension, and createBitmap then throws before the try block is reached.
         */
        fun sizeCompress(bmp: Bitmap, file: File?) {
            // 缩小为原图宽高的 1/8
            val bitmap = Bitmap.createBitmap(bmp.width / 8, bmp.height / 8, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawBitmap(
                bmp,
                null,
                Rect(0, 0, bmp.width / 8, bmp.height / 8),
                null
            )
            // PNG is lossless, so the quality value of 100 has no effect on the output; the whole
            // encoded image is held in memory before the file is opened.
            val s = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, s)
            try {
                // use closes the stream even if write throws. A null file makes the
                // FileOutputStream constructor throw, and the catch below only prints the stack
                // trace, so the caller gets no sign of failure.
                FileOutputStream(file).use { fos ->
                    fos.write(s.toByteArray())
                    fos.flush()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Request codes passed to startActivityForResult; onActivityResult picks its branch from
         * them.
         */
        const val SCAN_RESULT_CODE = 10011
        const val CAMERAFILE_CHOOSER_RESULT_CODE1 = 130
        const val CAMERAFILE_CHOOSER_RESULT_CODE = 140
        const val FILE_CHOOSER_RESULT_CODE = 150
        const val GPS_CHOOSER_RESULT_CODE = 160
        const val PAY_CHOOSER_RESULT_CODE = 170
        /**
         * Markers that are queued in mDelayTasks while the splash ad is showing; closeAd runs the
         * matching action for each queued marker.
         */
        const val TASK_ENABLE_NOTIFY = 0x2001
        const val TASK_LOCATION = 0x2002
    }

    /**
     * Path of the camera output file chosen by goCamera. onActivityResult reads this file's length
     * to tell a taken photo from a cancelled capture.
     */
    private var PATH_PHOTO: String = ""
    /**
     * Time of the last back press on the root route. onKeyDown compares against it for the
     * two-second double-press exit, and 0 means there has been no press yet.
     */
    private var exitTime: Long = 0
    /**
     * True between onPause and onResume. The EventBus file-chooser handler ignores requests while
     * it is set.
     */
    private var isOnPause = false
    /**
     * Hash route that onResume appends to the bundled page after a payment return link; it is set
     * through aliPayResultPath.
     */
    private var mAliResultPath: String? = null
    private var mFl_ad_container: FrameLayout? = null
    internal var mTv_skip: TextView? = null
    private var mLl_skip: LinearLayout? = null
    /**
     * Countdown coroutine of the splash ad; startAd cancels any previous one before it starts a
     * new one, and closeAd cancels it.
     */
    private var mAdTask: Job? = null
    /**
     * Filled with TASK_* markers while the ad is showing and emptied by closeAd once they have
     * run.
     */
    private var mDelayTasks: MutableList<Int>? = null
    private var mTask: Job? = null
    private var mLocalTask: Job? = null
    private var mRequestLocalTask: Job? = null
    /**
     * Collects permission results from mViewModel.data and is cancelled in onDestroy.
     */
    private var mPermissionResultTask: Job? = null
    /**
     * Makes the page-load-finished message in onGetMessage trigger location() only once for each
     * activity instance.
     */
    private var mInitLocal = false

    /**
     * Default job list for initMainView. onStop cancels and clears it, so blocks queued from
     * onStart, onResume, onNewIntent or start that have not run yet are dropped when the activity
     * stops.
     */
    private val mTaskList = ArrayList<Job>()
    /** The blocks that creating the screen waits to run: they run once, so only destroy cancels them. */
    private val mCreateTaskList = ArrayList<Job>()
    /**
     * With replay of 1, a load-finished signal sent before onCreate's waiter subscribes is still
     * seen by first(). The extra buffer of 5 with DROP_OLDEST means tryEmit in onHomeFinish never
     * fails.
     */
    private val mWebViewLoadCompile =
        MutableSharedFlow<Boolean>(1, 5, BufferOverflow.DROP_OLDEST)

    /**
     * Called first in onCreate, ahead of super.onCreate, so the delayed-task list exists before
     * any base-class setup runs.
     */
    private fun beforeInitView() {
        mDelayTasks = mutableListOf()
    }

    /**
     * Created on first access through the application-wide AndroidViewModelFactory and scoped to
     * this activity's ViewModelStore, so the same instance survives configuration changes.
     */
    private val mViewModel by lazy {
        ViewModelProvider(
            this, ViewModelProvider.AndroidViewModelFactory(
                CustomApplication.sInstances
            )
        ).get(
            MainViewModel::class.java
        )
    }

    /**
     * Built directly rather than through ViewModelProvider, so each activity instance gets its
     * own. It looks up main_view, so first access has to come after the layout holding that view
     * is set, or findViewById returns null.
     */
    private val mHomeViewModel by lazy {
        HomeViewModel(this, findViewById<ConstraintLayout>(R.id.main_view))
    }

    /**
     * A launch with ACTION_MAIN shows mHomeViewModel's view, and initMainView then waits for it to
     * be hidden. Any other action, such as a push or a link, hides it at once, so deferred blocks
     * can attach the web view without waiting.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        beforeInitView()
        super.onCreate(savedInstanceState)
        if (intent.action == Intent.ACTION_MAIN) {
            mHomeViewModel.showView()
        } else {
            mHomeViewModel.hideView()
        }
        Log.e("HomeActivity", "onCreate: aaaaaaaaaaa=" + intent.action)
        // The posted runnable runs once the decor view's message queue is processed after
        // creation. Setting mHashUi there lets initMainView's first polling loop stop.
        window.decorView.post {
            mHashUi = true
        }
        // This block runs on the main thread only after the home view is hidden. It is kept in
        // mCreateTaskList, so an onStop before that moment does not drop the one-time setup.
        initMainView(mCreateTaskList) {
            AndroidBug5497Workaround.assistActivity(this)
            // Registration happens only when this deferred block runs, so MessageWrap events
            // posted before then are not delivered to this activity.
            EventBus.getDefault().register(this@HomeActivity)
            init()
            initNotification()
            watchNetWork()
            checkRoot()
            mViewModel.setActivity(this)
            lifecycle.addObserver(mViewModel)
            GlobalScope.launch { delayProhibitRequestPermission() }
            // Forwards each permission result from the view model to startLocation on the main
            // thread.
            mPermissionResultTask = GlobalScope.launch(Dispatchers.Main) { mViewModel.data.collect { startLocation(it) } }
            requestPermission()
            // 冷启动带来的推送 / 外链: 首页加载完后再处理
            val launchIntent = intent
            // The launch intent is captured now, but it is parsed only after the first
            // load-finished signal from onHomeFinish. That way push or link navigation acts on a
            // page that has loaded. Because of replay, a signal already emitted is taken at once.
            mCreateTaskList.add(GlobalScope.launch(Dispatchers.Main) { mWebViewLoadCompile.first(); handlerNotification(launchIntent) })
        }
    }

    /**
     * Sets the layout and the transparent status bar. The deferred block then loads the page,
     * sizes the fake status bar and sets up the splash ad.
     */
    override fun initView() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.activity_home)
        ImmersionBar.with(this)
            .keyboardEnable(true)
            .transparentStatusBar()
            .statusBarColorInt(Color.TRANSPARENT)
            .navigationBarWithEMUI3Enable(false)
            .navigationBarWithKitkatEnable(false)
            .navigationBarEnable(false)
            .init()
        // Each initMainView call starts its own poller, so this block and the one in onCreate run
        // in whichever order their pollers see that the home view is hidden.
        initMainView(mCreateTaskList) {
            start()
            initFakeBar()
            initDisplayAd()
        }
    }

    fun openChooseFile(hashCamera: Boolean, hashAllPhone: Boolean, type: String) {
        Log.e("HomeActivity", "openChooseFile: $hashAllPhone,$hashAllPhone,$type")
        if (type == "*/*") {
            X5Utils.openFileChooseProcess(this)
        } else if (hashCamera) {
            PermissionUtil.requestPermission(
                this, PermissionUtil.PermissionInfo.CAMERA
            ) { result ->
                if (result) {
                    goCamera(CAMERAFILE_CHOOSER_RESULT_CODE)
                } else {
                    // Camera permission was refused: the pending chooser callback is answered with
                    // null.
                    uploadMessageAboveL?.onReceiveValue(null)
                    uploadMessageAboveL = null
                }
            }
        } else {
            // The three lambdas, in order, handle the gallery choice after storage permission, the
            // camera choice after camera permission, and dismissal, which answers the pending
            // chooser with null.
            SelectPopupWindow(this,
                {
                    PermissionUtil.requestPermission(
                        this, PermissionUtil.PermissionInfo.EXTERNAL_STORAGE,
                        ChooseFilePhotoCallback(
                            this, type, hashAllPhone
                        )
                    )
                },
                {
                    PermissionUtil.requestPermission(
                        this, PermissionUtil.PermissionInfo.CAMERA,
                        ChooseFileCameraCallback(this)
                    )
                }, {
                    uploadMessageAboveL?.onReceiveValue(null)
                    uploadMessageAboveL = null
                }).showAtLocation(
                window.decorView,
                Gravity.BOTTOM,
                0,
                0
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openChooseFile(message: MessageWrap) {
        if ("com.weldeto.nkwong.WEB_CHOOSE_FILE" == message.message) {
            Log.e("HomeActivity", "openChooseFile: ")
            if (!isOnPause) {
                openChooseFile(message.argInt == 1, false, "")
            }
        }
    }


    /**
     * Pending chooser callback, stored by the file-choose listener in start(). Each consumer calls
     * it once and then sets it to null.
     */
    var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null

    /**
     * Hands gallery picking to MainViewModel and passes its Uri array, or null, to the pending
     * callback.
     */
    fun startPhoto(type: String, hashAllPhone: Boolean) {
        mViewModel.startPhoto(this, hashAllPhone) {
            uploadMessageAboveL?.onReceiveValue(it)
            uploadMessageAboveL = null
        }
    }

    /**
     * Uri of the camera output that goCamera passed to the camera app; the
     * CAMERAFILE_CHOOSER_RESULT_CODE branch hands it to the page.
     */
    var mImageUri: Uri? = null


    /**
     * Opens the dialer with the number filled in, but only when the SIM reports READY; otherwise
     * nothing happens and no message is shown. ACTION_DIAL only fills in the number, so no call
     * permission is involved.
     */
    fun telephone(phone: String) {
        Log.e("HomeActivity", "telephone: 打电话")
        val tm = getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        if (tm?.simState == TelephonyManager.SIM_STATE_READY) {
            val intent = Intent(Intent.ACTION_DIAL)
            val data = Uri.parse("tel:$phone")
            intent.data = data
            startActivity(intent)
        }
    }

    /**
     * Always reuses temp.png in the app-specific pictures directory, or in the external storage
     * root when that directory is unavailable. Any earlier file is deleted first, so a length of
     * zero after the camera returns means no photo was written.
     */
    fun goCamera(code: Int) {
        //系统常量， 启动相机, 并拍摄照片的Action
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        val path = getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: Environment
            .getExternalStorageDirectory()
        PATH_PHOTO = path.path + "/temp.png"
        val cameraFile = File(PATH_PHOTO)
        var mCameraUri: Uri? = null
        val folder = cameraFile.parentFile
        if (folder?.exists() != true) {
            folder?.mkdirs()
        }
        if (cameraFile.exists()) {
            cameraFile.delete()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //踩坑：在大于7.0的设备上需要将传进来的Uri转换成一个共享文件的形式进行操作
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            mCameraUri = FileProvider.getUriForFile(this, "com.weldeto.namkwong.fileProvider", cameraFile)
        } else {
            mCameraUri = Uri.fromFile(cameraFile)
        }
        mImageUri = mCameraUri
        //为拍摄的图片指定一个存储的路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri)
        startActivityForResult(intent, code)
    }


    /**
     * Set once by the runnable posted in onCreate and read by initMainView's polling loop.
     */
    private var mHashUi = false

    //检测root
    private fun checkRoot() {
        // 创建并启动线程
        val myThread = CheckRootThread()
        myThread.start()
    }

    private var mConnectivityReceiver: ConnectivityReceiver? = null

    /**
     * 监听网络状态
     */
    private fun watchNetWork() {
        // The receiver is kept in a field so onDestroy can unregister it. It is registered only
        // when onCreate's deferred block runs, which is why onDestroy checks it for null.
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        mConnectivityReceiver = ConnectivityReceiver()
        registerReceiver(
            mConnectivityReceiver,
            filter
        )
    }

    /**
     * Neither super nor setIntent is called here, so getIntent() still returns the original
     * intent. The new intent goes to NewIntentAction once the main view is ready, and it is queued
     * on mTaskList, so an onStop first drops it.
     */
    override fun onNewIntent(intent: Intent?) {
        KLog.i(TAG, "onNewIntent")
        initMainView(call = NewIntentAction(intent, this))
    }

    private var mParser: PushDataParser? = null
    var mLocationClient: AMapLocationClient? = null

    /**
     * Only a result with errorCode 0 is logged; any other location result is ignored.
     */
    var mAMapLocationListener: AMapLocationListener = AMapLocationListener { location ->
        if (location != null && location.errorCode == 0) {
            KLog.d(TAG, "onLocationChanged: " + location.address)
        }
    }

    /**
     * Each call makes a new PushDataParser that replaces any earlier one. The parser is kept so
     * onHomeFinish can read its argMap when the matching page finishes loading.
     */
    fun handlerNotification(intent: Intent) {
        mParser = PushDataParser(mWebView, 50)
        mParser?.parse(this, intent)
    }

    /**
     * Lets code outside this class replace or clear the parser that onHomeFinish consults.
     */
    fun setParser(parser: PushDataParser?) {
        mParser = parser
    }

    /**
     * 弹出通知提示
     */
    private fun popuNotification() {
        Log.e("HomeActivity", "popuNotification: " + lifecycle.currentState)
        if (lifecycle.currentState != Lifecycle.State.RESUMED) {
            return
        } else {
            val dialog: AlertDialog = AlertDialog.Builder(this)
                .setTitle("提示").setMessage("請在“通知”中打開通知權限")
                .setNegativeButton(
                    "取消"
                ) { di, i ->
                    CustomApplication.saveNotification(CustomApplication.getContext(), "2.9.10")
                    di.cancel()
                }
                .setPositiveButton(
                    "去設置"
                ) { dialog, which ->
                    CustomApplication.saveNotification(CustomApplication.getContext(), "2.9.10")
                    dialog.cancel()
                    startActivity(SystemIntentUtils.getNotificationSettingIntent(this))
                }
                .create()
            dialog.show()
            // getButton returns null until the dialog has been shown, so the button colours are
            // set after show().
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(Color.BLACK)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK)
        }
    }

    /**
     * 初始化消息通知
     */
    fun initNotification() {
        Log.e("HomeActivity", "initNotification: start "+mProhibitRequestPermission+",")
        val stop = {
            Log.e("HomeActivity", "initNotification: stop loginId"+CustomApplication.getLoginId(this) )
            val notificationManagerCompat = NotificationManagerCompat.from(this)
            val isEnabled = notificationManagerCompat.areNotificationsEnabled()
            val no = CustomApplication.getNotification(CustomApplication.getContext())
            Log.e("HomeActivity", "initNotification: stop no=" + no + ",isEnabled=" + isEnabled)
            if (!isEnabled) {
                if (no.isBlank()) {
                    popuNotification()
                } else {
                    // The versions are compared part by part. A saved "2.9.9" reaches index 2,
                    // where 10 > 9, so the prompt is shown. A saved "2.9.10" has no larger part,
                    // so there is no prompt. A saved "2.9" runs out at index 2, so the prompt is
                    // shown. A non-numeric part throws, is swallowed, and the loop moves on to the
                    // next part.
                    var isAdd = false
                    var nos: Array<String> = no.split(".").toTypedArray()
                    for ((index, no) in "2.9.10".split(".").toTypedArray().withIndex()) {
                        try {
                            if (index < nos.size) {
                                if (no.toInt() > nos[index].toInt()) {
                                    isAdd = true
                                    break
                                }
                            } else {
                                isAdd = true
                                break
                            }
                        } catch (e: Exception) {
                        }
                    }
                    if (isAdd) {
                        popuNotification()
                    }
                }
            }
        }
        // Each condition that is not yet met re-checks every 200 ms. The loop also exits without
        // prompting once the lifecycle reaches DESTROYED.
        GlobalScope.launch {
            while (isActive) {
                if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                    return@launch
                }
                //如果需要请求权限
                if (!mProhibitRequestPermission) {
                    delay(200)
                    continue
                }
                if (!BaseApp.privacyPolicy) {
                    delay(200)
                    continue
                }
                //如果在展示广告时不弹窗提醒
                if (mIsPayingAd) {
                    delay(200)
                    continue
                }
                break
            }
            launch(Dispatchers.Main) { callIfResumed(stop) }
        }
    }

    /**
     * Polls on IO every 200 ms until the privacy policy is accepted, then runs initAlias on the
     * main thread. Polling stops early once mState is DESTORY.
     */
    private fun init() {
        GlobalScope.launch(Dispatchers.IO) {
            while (true) {
                if (BaseApp.privacyPolicy) {
                    launch(Dispatchers.Main) { initAlias() }
                    break
                }
                delay(200)
                if (mState == LifecycleState.DESTORY) {
                    break
                }
            }
        }
    }

    override fun AliPayInterfaces(payResult: PayResult) {
    }

    override fun WeChatPayInterfaces(payResult: PayResult) {
    }

    /**
     * The one status string compared here is handled as a cancellation: a toast and the page's
     * cancel script. Every other status is reported to the page through payBack.
     */
    override fun MPayInterfaces(payResult: PayResult) {
        if ("6001" == payResult.resultStatus) {
            ToastUtils.showShortSafe("支付已取消!")
            mWebView?.evaluateJavascript(JSMethodInterface.cancelPay(), null)
        } else {
            X5WebViewJsUtils.payBack(mWebView)
        }

    }

    /**
     * Shows the result text as a toast and logs all three fields; nothing is sent to the page from
     * this callback.
     */
    override fun OpenSDKInterfaces(payResult: PayResult) {
        val resultStatus = payResult.resultStatus
        val result = payResult.result
        val memo = payResult.memo
        ToastUtils.showShort(result)
        KLog.i(
            "MPayCallBack",
            "MPayInterfaces MPay " + "resultStatus:=" + resultStatus + " result:=" + result + " memo:=" + memo
        )
    }

    fun intoDAct() {
        DActivity.intoActivity(this)
    }

    /**
     * The flags are set before super.onResume. The deferred block handles a payment return link
     * and starts the location wait on every resume.
     */
    override fun onResume() {
        isForeground = true
        isOnPause = false
        super.onResume()

        initMainView {
            val btn_debug = findViewById<Button>(R.id.btn_debug)
            btn_debug.setOnClickListener { }
            val intent = this.intent
            val scheme = intent.scheme
            val uri = intent.data
            Log.e("HomeActivity", "onResume: $uri")
            if (uri != null) {
                val host = uri.host
                val path = uri.path
                // All three of scheme, host and path must match before the link is treated as a
                // payment return.
                val isPay = "szhyx" == scheme && "app.example" == host && "/result" == path
                Log.e("HomeActivity", "onResume: $isPay")
                if (isPay) { // 支付结果跳转
                    // Steps the web history back two entries. About 800 ms later, on the main
                    // thread, it loads the bundled page at the mAliResultPath route. The Rx
                    // subscription is not kept, so nothing disposes it if the activity goes away.
                    mWebView?.goBackOrForward(-2)
                    val observable = Observable.timer(800, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io()).observeOn(
                            AndroidSchedulers.mainThread()
                        )
                    observable.doOnNext {
                        mWebView?.loadUrl("file:///android_asset/web/index.html#$mAliResultPath")
                    }.subscribe()
                    // Replacing the data with an empty Uri keeps a later onResume with this same
                    // intent from repeating the return handling.
                    intent.data = Uri.parse("")
                }
            }
            getLocation()
        }
    }

    /**
     * Stored for the next payment return link that onResume handles.
     */
    fun aliPayResultPath(path: String?) {
        mAliResultPath = path
        KLog.i("mAliResultPath:=$path")
    }

    override fun onPause() {
        isForeground = false
        isOnPause = true
        super.onPause()
    }

    /**
     * The ad container is shown only when adWebUrl is non-empty. The skip row is pushed below the
     * status bar by the status bar height plus 25 px. The layoutParams cast needs the skip row to
     * sit directly in a FrameLayout, and a missing view makes the cast throw.
     */
    fun initDisplayAd() {
        mFl_ad_container = findViewById(R.id.fl_ad_container)
        mTv_skip = findViewById(R.id.tv_skip)
        mLl_skip = findViewById(R.id.ll_skip)
        mLl_skip?.setOnClickListener(this)
        val adWebUrl = CustomApplication.sInstances.adWebUrl
        val btnClickArea = findViewById<ConstraintLayout>(R.id.advertise_bt)
        btnClickArea?.visibility = View.GONE
        if (TextUtils.isEmpty(adWebUrl)) {
            mFl_ad_container?.visibility = View.GONE
        } else {
            //不能改母布局FrameLayout
            val params = mLl_skip?.layoutParams as FrameLayout.LayoutParams
            params.topMargin = getTitleBarHeight() + 25
            mFl_ad_container?.setOnClickListener(this)
            findViewById<ConstraintLayout>(R.id.advertise_bt)?.setOnClickListener(this)
            startAd()
        }
    }

    /**
     * Returns without showing anything when no background bitmap is saved or when it has been
     * recycled. The ad button is visible only when HttpManager.openBean has a non-blank url.
     */
    fun startAd() {
        val bitmap = FileManager.getMainBackground() ?: return
        val bd = BitmapDrawable(bitmap)
        if (bd.bitmap.isRecycled) {
            return
        }
        mFl_ad_container?.background = bd
        mFl_ad_container?.visibility = View.VISIBLE
        val openBean = HttpManager.openBean
        val btnClickArea = findViewById<ConstraintLayout>(R.id.advertise_bt)
        btnClickArea?.visibility = if (openBean?.url.isNullOrBlank()) View.GONE else View.VISIBLE
        // While this is true, initNotification keeps waiting and location() queues TASK_LOCATION
        // instead of asking for permission.
        mIsPayingAd = true
        mAdTask?.cancel()
        mTv_skip?.text = "6"
        // Countdown trace: time goes 6, 5, 4, 3, 2, 1, with an update posted and a one-second wait
        // at each value. Once time reaches 0, closeAd runs on the main thread, about six seconds
        // after the start, unless the job was cancelled first.
        mAdTask = GlobalScope.launch() {
            var time = 6
            while (isActive && time > 0) {
                launch(Dispatchers.Main) { startAdCountdownTask(this@HomeActivity) { time } }
                delay(1000)
                time--
            }
            launch(Dispatchers.Main) { closeAd() }
        }
    }

    private var mIsPayingAd = false
    /**
     * Hides the ad, runs the queued TASK_* actions in the order they were added, then empties the
     * queue. Clearing adWebUrl makes initDisplayAd hide the container on any later creation. A
     * second call finds the queue empty and only repeats the hide and cancel.
     */
    fun closeAd() {
        mIsPayingAd = false
        mFl_ad_container?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.advertise_bt)?.visibility = View.GONE
        mAdTask?.cancel()
        mDelayTasks?.forEach { task ->
            if (task == TASK_ENABLE_NOTIFY) {
                initNotification()
                KLog.d("DelayTasks", "TASK_ENABLE_NOTIFY")
            }
            if (task == TASK_LOCATION) {
                // location() checks mIsPayingAd again, and it is now false, so the permission
                // request goes ahead instead of being queued again.
                location()
                KLog.d("DelayTasks", "TASK_LOCATION")
            }
        }
        mDelayTasks?.clear()
        CustomApplication.sInstances.adWebUrl = null
    }

    private var mFake_bar: View? = null
    /**
     * Sizes the fake status bar view to the system status bar height. The !! means the layout must
     * contain fake_status_bar.
     */
    private fun initFakeBar() {
        val titleBarHeight = getTitleBarHeight()
        KLog.i("StatusBatHeight", "StatusBatHeight:$titleBarHeight")
        mFake_bar = findViewById(R.id.fake_status_bar)
        val params = mFake_bar!!.layoutParams as ConstraintLayout.LayoutParams
        params.height = titleBarHeight
        mFake_bar!!.layoutParams = params
    }

    /**
     * Reads the platform dimension status_bar_height by name. If the lookup returns 0,
     * getDimensionPixelSize throws Resources.NotFoundException.
     */
    private fun getTitleBarHeight(): Int {
        val resources: Resources = this.resources
        val resid: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(resid)
    }

    /**
     * Returns null until initMainView has attached the web view.
     */
    public override fun getmX5WebView(): X5WebViewSample? = mWebView

    /**
     * start runs inside initView's deferred block but defers again, on mTaskList. Since the home
     * view is already hidden, the block runs shortly afterwards. It loads the page with the
     * current language, sets up location and the JavaScript bridge, and stores each file-chooser
     * callback.
     */
    override fun start() {
        initMainView {
            val webView = mWebView ?: return@initMainView
            webView.loadUrl("file:///android_asset/web/index.html?lg=${BaseApp.language}")
            initLocation()
            webView.addJavascriptInterface(X5JS(webView, this), webView.x5JSName)
            webView.webChromeClient.setFileChooseListener { callBack ->
                uploadMessageAboveL = callBack
            }
            webView.requestFocus()
        }
    }

    /**
     * Does nothing until the privacy policy is accepted, and creates the client at most once;
     * start() is its only caller in this class. The AMap privacy flags are set before the client
     * is constructed. Its options ask for a single high-accuracy fix with GPS preferred.
     */
    private fun initLocation() {
        Log.e("HomeActivity", "initLocation:${BaseApp.privacyPolicy} ")
        if (!BaseApp.privacyPolicy) {
            return
        } else {
            if (mLocationClient == null) {
                AMapLocationClient.updatePrivacyAgree(CustomApplication.sInstances, true)
                AMapLocationClient.updatePrivacyShow(CustomApplication.sInstances, true, true)
                mLocationClient = AMapLocationClient(this)
                //设置定位回调监听
                mLocationClient?.setLocationListener(mAMapLocationListener)
                val option = AMapLocationClientOption()
                option.isGpsFirst = true
                option.isOnceLocation = true
                option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                mLocationClient?.setLocationOption(option)
                mLocationClient?.startAssistantLocation(mWebView)
            }
        }
    }

    /**
     * initNotification waits until this is true. mNeedShowAd is set by onStop when the app has
     * gone to the background, and onStart reads it.
     */
    var mProhibitRequestPermission = false
    var mNeedShowAd = false
    /**
     * Cancels any earlier run, waits on IO for the privacy policy, then continues on the main
     * thread. While the ad shows, it queues TASK_LOCATION for closeAd. Otherwise it requests
     * permission if neither location permission is held, or stops a started client if one is held.
     * The or operator evaluates both checks.
     */
    fun location() {
        mRequestLocalTask?.cancel()
        mRequestLocalTask = GlobalScope.launch(Dispatchers.IO) {
            while (!BaseApp.privacyPolicy) {
                delay(200)
            }
            window.decorView.post {
                KLog.i("NPermission location:")
                if (mIsPayingAd) {
                    Log.e("HomeActivity", "location: stop ")
                    mDelayTasks?.add(TASK_LOCATION)
                    return@post
                }
                val isLocation = PermissionManager.checkPermission(
                    this@HomeActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) or  //定位权限
                        PermissionManager.checkPermission(
                            this@HomeActivity,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) //定位权限
                if (!isLocation) {
                    PermissionUtil.requestLocationPermission(
                        this@HomeActivity,
                        LocationStartListener(this@HomeActivity)
                    )
                } else {
                    if (mLocationClient?.isStarted == true) {
                        mLocationClient?.stopLocation()
                    }
                }
            }
        }
    }

    /**
     * On Grant it stops a started client. On Deny it shows the settings dialog at most once for
     * each activity instance, and only if no marker is saved or the saved marker is older.
     */
    fun startLocation(result: PermissionResult?) {
        if (result == null) {
            return
        }
        Log.e(
            "HomeActivity",
            "startLocation: " + result.mResult + ";" + mLocationClient?.isStarted
        )
        when (result.mResult) {
            Result.Grant -> {
                if (mLocationClient?.isStarted == true) {
                    mLocationClient?.stopLocation()
                }
                KLog.i("NPermission location:Grant")
            }
            Result.Deny -> {
                KLog.i("NPermission location:Deny")
                if (mShowLocationDialog) {
                    mShowLocationDialog = false
                    val location = CustomApplication.getLocation(CustomApplication.getContext())
                    if (location.isBlank()) {
                        showWaringDialog("請前往設定->應用->示例應用->許可權中打開定位許可權，否則部分功能可能會受到影響", true)
                    } else {
                        val currentData = "2.9.10"
                        val curVers = currentData.split(".").toTypedArray()
                        val oldVers = location.split(".").toTypedArray()
                        // The dots are removed and the digits compared as integers. A saved
                        // "2.9.9" becomes 299, and 2910 > 299, so the dialog is shown. A saved
                        // "2.9.10" equals 2910, so it is not. The saved value has to be
                        // dot-separated digits, because anything else makes toInt throw.
                        val currentVersion =
                            currentData.replace(".", "").toInt()
                        val old =
                            location.replace(
                                ".",
                                ""
                            ).toInt()
                        Log.e("HomeActivity", "startLocation: 2.9.10==$currentVersion,$location==$old")
                        if (currentVersion > old) {
                            showWaringDialog("請前往設定->應用->示例應用->許可權中打開定位許可權，否則部分功能可能會受到影響", true)
                        }
                    }
                }
            }
            Result.Rationale -> {
                KLog.i("NPermission location:Rationale")
            }
        }
    }


    /**
     * Waits on IO for the privacy policy, then until both the coarse and the fine location
     * permission are held, polling every 200 ms. It then asks the view model to refresh location
     * on the main thread. onStop cancels it, and each onResume starts a new one.
     */
    private fun getLocation() {
        mLocalTask = GlobalScope.launch(Dispatchers.IO) {
            Log.e("HomeActivity", "getLocation: start")
            while (!BaseApp.privacyPolicy) {
                if (!isActive) {
                    break
                }
                delay(200)
            }
            while (isActive && !(
                        PermissionManager.checkPermission(
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) && PermissionManager.checkPermission(
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                        )) {
                delay(200)
            }
            Log.e("HomeActivity", "getLocation: end ")
            window.decorView.post {
                mViewModel.refreshLocation()
            }
        }
    }


    /**
     * Once camera permission is granted, opens the scanner, which reports back under
     * SCAN_RESULT_CODE with the isBatteryScan flag. If permission is refused, nothing happens.
     */
    fun intoScanQR(isBatteryScan: Boolean) {
        Log.e("HomeActivity", "intoScanQR: ")
        PermissionUtil.requestPermission(
            this,
            PermissionUtil.PermissionInfo.CAMERA
        ) { result ->
            if (result) {
                val intent = Intent(this, HuaWeiMultiModeScanActivity::class.java)
                intent.putExtra("isBatteryScan", isBatteryScan)
                startActivityForResult(
                    intent,
                    SCAN_RESULT_CODE
                )
            }
        }

    }

    /**
     * Cleared the first time startLocation handles a Deny, so the location dialog appears at most
     * once for each instance.
     */
    private var mShowLocationDialog = true
    fun showFakeBar(isShow: Boolean) {
        if (isShow) {
            if (mFake_bar?.visibility == View.GONE) {
                mFake_bar?.visibility = View.VISIBLE
            }
        } else {
            if (mFake_bar?.visibility == View.VISIBLE) {
                mFake_bar?.visibility = View.GONE
            }
        }
    }

    /**
     * Routes results back to the page by request code. Separately, for any request code, a
     * pay_result extra is reported to the page. The payResult text is only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        KLog.d(TAG, "onActivityResult: $requestCode")
        super.onActivityResult(requestCode, resultCode, data)
        var payResult = ""
        when (requestCode) {
            SCAN_RESULT_CODE -> {
                if (data != null) {
                    val isBatteryScan = data.getBooleanExtra("isBatteryScan", false)
                    var result = data.getStringExtra("scan")
                    KLog.d(TAG, "onActivityResult: $result")
                    if (result != null) {
                        // Newlines and tabs are removed, so a scan of "AB\n12\t" becomes "AB12".
                        result = result.replace("\n".toRegex(), "").replace("\t".toRegex(), "")
                        if (isBatteryScan) {
                            // For a battery scan, type is 1 when there is content and 2 when the
                            // scan is blank, so "AB12" is sent as
                            // batteryScanResult('{"type":1,"message":"AB12"}').
                            val map = HashMap<String, Any>()
                            if (result.isBlank()) {
                                map["type"] = 2
                            } else {
                                map["type"] = 1
                            }
                            map["message"] = result
                            mWebView?.evaluateJavascript("javascript:batteryScanResult('${Gson().toJson(map)}')") {
                                // 不做处理
                            }
                        } else {
                            // 调用本页面的js方法
                            mWebView?.evaluateJavascript("javascript:getScanMsg(${Gson().toJson(result)})") {
                                // 不做处理
                            }
                        }
                    }
                }
            }
            FILE_CHOOSER_RESULT_CODE -> {
                if (uploadMessageAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, data)
                }
            }
            // Any settings page started by goSetUp returns here, and the bundled root page is
            // reloaded.
            GPS_CHOOSER_RESULT_CODE -> mWebView?.loadUrl("file:///android_asset/web/index.html")
            PAY_CHOOSER_RESULT_CODE -> {
                X5WebViewJsUtils.payBack(mWebView)
            }
            // A missing or empty file has length 0, which the page receives as null; otherwise it
            // receives mImageUri, which goCamera set before starting the capture.
            CAMERAFILE_CHOOSER_RESULT_CODE -> {
                val cameraFile = File(PATH_PHOTO)
                if (cameraFile.length() > 0) uploadMessageAboveL?.onReceiveValue(arrayOf(mImageUri!!)) else uploadMessageAboveL?.onReceiveValue(
                    null
                )
                uploadMessageAboveL = null
            }
        }


        // success and fail both report to the page through payBack, cancel runs the page's cancel
        // script, and any other value is ignored.
        if (data?.extras != null) {
            val extras = data.extras
            val str = extras?.getString("pay_result") ?: ""
            KLog.i("str=：$str")
            if (str.isNotBlank()) {
                if (str.equals("success", ignoreCase = true)) {
                    X5WebViewJsUtils.payBack(mWebView)
                    payResult = "支付成功！"
                } else if (str.equals("fail", ignoreCase = true)) {
                    X5WebViewJsUtils.payBack(mWebView)
                    payResult = "支付失败！"
                } else if (str.equals("cancel", ignoreCase = true)) {
                    mWebView?.evaluateJavascript(JSMethodInterface.cancelPay(), null)
                    payResult = "用户取消了支付"
                }
            }
        }
        KLog.i("PayResult:=$payResult")
    }

    /**
     * Collects the picked Uris only on RESULT_OK. If a dataString is present, it replaces the
     * clipData items, so a three-item multi-select that has no dataString yields three Uris. Any
     * other outcome answers the page with null.
     */
    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) return
        var results: Array<Uri>? = null
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                val dataString = intent.dataString
                val clipData = intent.clipData
                if (clipData != null) {
                    results = Array(clipData.itemCount) {
                        val item = clipData.getItemAt(it)
                        item.uri
                    }
                }
                if (dataString != null) results = arrayOf(Uri.parse(dataString))
            }
        }

        results?.forEach { uri ->
            Log.e("HomeActivity", "onActivityResultAboveL: aaaaaa $uri,${uri?.path}")
        }
        uploadMessageAboveL?.onReceiveValue(results)
        uploadMessageAboveL = null
    }

    /**
     * Logs each touch event with its coordinates and action before normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        Log.e("HomeActivity", "dispatchTouchEvent: ${ev?.x}==${ev?.y}==${ev?.action}")
        return super.dispatchTouchEvent(ev)
    }

    /**
     * While mHomeViewModel's view is shown, every key event is consumed here, including back, so
     * onKeyDown never sees it.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (mHomeViewModel.isShow()) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Back from any of the four listed routes returns to the root page. On the root route, two
     * presses within 2000 ms close the activity. Elsewhere, a history of exactly two entries
     * reloads the root page and a longer history goes back. No history off the root also reloads
     * the root. Back is always consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        Log.e("HomeActivity", "onKeyDown: $keyCode")
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            val url: String? = mWebView?.url
            Log.e("HomeActivity", "onKeyDown: url=$url")
            if (url == "file:///android_asset/web/index.html#/gasOilZone"
                || url == "file:///android_asset/web/index.html#/shoppingCart"
                || url == "file:///android_asset/web/index.html#/catering"
                || url == "file:///android_asset/web/index.html#/my"
            ) {
                mWebView?.loadUrl("file:///android_asset/web/index.html")
            } else if ("file:///android_asset/web/index.html#/" == url) { /*  System.currentTimeMillis()无论何时调用，肯定大于2000  */
                // Presses at t and t+1500 ms close the activity, while a second press at t+2500 ms
                // shows the toast again and restarts the window.
                if (System.currentTimeMillis() - exitTime <= 2000) {
                    finish()
                    return super.onKeyDown(keyCode, event)
                } else {
                    Toast.makeText(applicationContext, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                    exitTime = System.currentTimeMillis()
                }
            } else if (mWebView?.canGoBack() == true) {
                val backForwardList = mWebView?.copyBackForwardList()
                if (backForwardList?.size == 2) {
                    mWebView?.post { mWebView?.loadUrl("file:///android_asset/web/index.html") }
                } else {
                    mWebView?.post { mWebView?.goBack() } //goBack()表示返回webView的上一页面
                }
            } else if (mWebView?.canGoBack() == false && "file:///android_asset/web/index.html#/" != url) {
                mWebView?.post { mWebView?.loadUrl("file:///android_asset/web/index.html") }
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun requestPermission() {
    }

    /**
     * When lac is true, either button saves the "2.9.10" marker, which keeps startLocation from
     * showing this dialog again until that marker is surpassed. The positive button also opens the
     * settings.
     */
    private fun showWaringDialog(message: String, lac: Boolean) {
        AlertDialog.Builder(this)
            .setTitle("权限申请").setMessage(message)
            .setPositiveButton(
                "前往設定",
                DialogInterface.OnClickListener { dialogInterface, i ->
                    if (lac) {
                        CustomApplication.saveLocation(CustomApplication.getContext(), "2.9.10")
                    }
                    goSetUp()
                })
            .setNegativeButton(
                "取消"
            ) { dialogInterface, i ->
                if (lac) {
                    CustomApplication.saveLocation(CustomApplication.getContext(), "2.9.10")
                }
            }
            .show()
    }

    /**
     * 去设置
     */
    private fun goSetUp() {
        // Chooses a settings page by the lowercased Build.BRAND, falling back to the app details
        // page. Every page is started with GPS_CHOOSER_RESULT_CODE, so coming back reloads the
        // root page.
        if (TextUtils.equals(
                Build.BRAND.lowercase(),
                "redmi"
            ) || TextUtils.equals(
                Build.BRAND.lowercase(),
                "xiaomi"
            )
        ) {
            gotoMiuiPermission()
        } else if (TextUtils.equals(Build.BRAND.lowercase(), "meizu")) {
            gotoMeizuPermission()
        } else if (TextUtils.equals(Build.BRAND.lowercase(), "huawei")
            || TextUtils.equals(
                Build.BRAND.lowercase(),
                "honor"
            )
        ) {
            gotoHuaweiPermission()
        } else {
            startActivityForResult(getAppDetailSettingIntent(), GPS_CHOOSER_RESULT_CODE)
        }
    }

    /**
     * 跳转到miui的权限管理页面
     */
    private fun gotoMiuiPermission() {
        // startActivityForResult throws when no activity matches, and that exception drives the
        // fallbacks: first one editor class, then an alternate class, then the app details page.
        try {
            val localIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
            localIntent.setClassName(
                "com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity"
            )
            localIntent.putExtra("extra_pkgname", packageName)
            startActivityForResult(localIntent, GPS_CHOOSER_RESULT_CODE)
        } catch (e: Exception) {
            try {
                val localIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
                localIntent.setClassName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
                )
                localIntent.putExtra("extra_pkgname", packageName)
                startActivityForResult(localIntent, GPS_CHOOSER_RESULT_CODE)
            } catch (e1: Exception) { // 否则跳转到应用详情
                startActivityForResult(getAppDetailSettingIntent(), GPS_CHOOSER_RESULT_CODE)
            }
        }
    }

    /**
     * 跳转到魅族的权限管理系统
     */
    private fun gotoMeizuPermission() {
        try {
            val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.putExtra("packageName", "com.weldeto.namkwong")
            startActivityForResult(intent, GPS_CHOOSER_RESULT_CODE)
        } catch (e: Exception) {
            e.printStackTrace()
            startActivityForResult(getAppDetailSettingIntent(), GPS_CHOOSER_RESULT_CODE)
        }
    }

    /**
     * 华为的权限管理页面
     */
    private fun gotoHuaweiPermission() {
        try {
            val intent = Intent()
            val comp = ComponentName(
                "com.huawei.systemmanager",
                "com.huawei.permissionmanager.ui.HomeActivity"
            ) //华为权限管理
            intent.component = comp
            startActivityForResult(intent, GPS_CHOOSER_RESULT_CODE)
        } catch (e: Exception) {
            e.printStackTrace()
            startActivityForResult(getAppDetailSettingIntent(), GPS_CHOOSER_RESULT_CODE)
        }
    }

    /**
     * 获取应用详情页面intent
     */
    private fun getAppDetailSettingIntent(): Intent {
        // Builds the standard application details settings intent for this package, using a
        // package: Uri.
        val localIntent = Intent()
        localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        localIntent.data = Uri.fromParts("package", packageName, null)
        return localIntent
    }

    /**
     * Both this handler and onHomeFinish subscribe to MessageWrap, so each message reaches both.
     * For load-finished, this one schedules location() once, 2500 ms later. The four payment
     * messages report to the page through payBack.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(message: MessageWrap) {
        Log.e("HomeActivity", "onGetMessage: " + message.message)
        when (message.message) {
            "com.weldeto.nkwong.EVENT_CLIENT_LOAD_FINISH" -> {
                if (mInitLocal) {
                    return
                }
                mInitLocal = true
                GlobalScope.launch(Dispatchers.IO) {
                    delay(2500)
                    launch(Dispatchers.Main) { location() }
                }
            }
            "com.weldeto.nkwong.Event_SBOC", "paySuccess", "payFail", "com.weldeto.nkwong.TFB_PAY_RES" -> {
                X5WebViewJsUtils.payBack(mWebView)
            }
            else -> {
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeFinish(message: MessageWrap) {
        if ("EVENT_FINISH_HOME" == message.message) {
            finish()
        }
        if ("com.weldeto.nkwong.EVENT_CLIENT_LOAD_FINISH" == message.message) {
            val url = message.arg
            KLog.i("pageSkip", "pageSkip url:$url mParser:$mParser")
            mWebViewLoadCompile.tryEmit(true)
            if (mParser == null) {
                return
            }
            val argMap = mParser?.argMap ?: mutableMapOf()
            val businessId = argMap["businessId"] as? String
            val path = argMap["path"] as? String
            KLog.i("pageSkip", "pageSkip argMap:" + GsonUtils.beanToJsonFromat(argMap))
            KLog.i("pageSkip", "pageSkip path:$path")
            if ("file:///android_asset/web/index.html#" + path == url) {
                val js = JSMethodInterface.pageSkip(businessId, 2)
                mWebView?.evaluateJavascript(js, null)
                KLog.i("pageSkip", "js = $js")
            }
        }
    }

    /**
     * Runs only after an onStop that found the app in the background. A saved time of 0 means none
     * is recorded. If the app was away for at least 10800000 ms, which is three hours (for example
     * four hours, 14400000 ms, qualifies), and no ad is showing, it requests the opening ad and
     * stores the current time.
     */
    override fun onStart() {
        super.onStart()
        initMainView {
            Log.e("HomeActivity", "onStart: $mNeedShowAd")
            KLog.i("ActivityLifecycle", "HomeActivity onStart appBg:=" + CustomApplication.sIsAppBackground + " mNeedShowAd:=" + mNeedShowAd)
            if (mNeedShowAd) {
                val entersBackgroundTime =
                    SharedPrefHelper.getInstance()
                        .enterBackgroundTime
                Log.e("HomeActivity", "onStart: ** $entersBackgroundTime")
                if (entersBackgroundTime == 0L) return@initMainView
                val spaceTime =
                    System.currentTimeMillis() - entersBackgroundTime
                Log.e("HomeActivity", "onStart: ****** $spaceTime;10800000")
                KLog.i("ActivityLifecycle", "进入后台运行时间:" + spaceTime / (60 * 1000) + "分")
                if (spaceTime >= 10800000L) {
                    if (mIsPayingAd) {
                        KLog.i("ActivityLifecycle", "正在展示广告")
                    } else {
                        KLog.i("ActivityLifecycle", "展示广告")
                        //首页-开屏广告
                        HttpManager.requestFindOpeningAd(OpenAdRequest(this))
                        val value = System.currentTimeMillis()
                        SharedPrefHelper.getInstance()
                            .saveEntersBackgroundTime(value)
                    }
                }
            }
        }
    }

    /**
     * Cancels the location pollers and any pending mTaskList blocks. It sets mNeedShowAd when the
     * app went to the background, and closes any ad, which also runs the queued TASK_* actions.
     */
    override fun onStop() {
        super.onStop()
        mRequestLocalTask?.cancel()
        mLocalTask?.cancel()
        mTaskList.forEach {
            it.cancel()
        }
        mTaskList.clear()
        if (CustomApplication.sIsAppBackground) {
            mNeedShowAd = true
        }
        closeAd()
        KLog.i("ActivityLifecycle", "HomeActivity onStop appBg:=" + CustomApplication.sIsAppBackground + " mNeedShowAd:=" + mNeedShowAd)
    }

    /**
     * The web view's container is emptied before super.onDestroy. The location client, the
     * permission collector and all pending deferred jobs are stopped, then the EventBus
     * subscription and the network receiver are removed.
     */
    override fun onDestroy() {
        if (mWebView != null) {
            findViewById<ConstraintLayout>(R.id.home_content_view).removeAllViews()
        }
        lifecycle.removeObserver(mViewModel)
        mLocationClient?.stopAssistantLocation()
        mLocationClient?.onDestroy()
        mPermissionResultTask?.cancel()
        mCreateTaskList.forEach { it.cancel() }
        mTaskList.forEach {
            it.cancel()
        }
        mTaskList.clear()
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mConnectivityReceiver?.let {
            unregisterReceiver(it)
        }
    }

    /**
     * For the ad button, no openBean closes the ad, while a blank url leaves the ad showing.
     * urlType 1 closes it, records the click and opens the external page. Any other urlType closes
     * it and either calls the page now, if the page has already asked, or marks the click for
     * openInnerAd.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.advertise_bt -> {
                val openBean = HttpManager.openBean
                Log.e("HomeActivity", "onClick: $openBean")
                if (openBean == null) {
                    closeAd();
                    return
                }
                Log.e("HomeActivity", "onClick: type=" + openBean.urlType)
                if (openBean.url.isNullOrBlank()) {
                    return
                }
                if (openBean.urlType == 1) { //webView
                    closeAd()
                    clickAdAddData(openBean)
                    ExternalWebActivity.intoActivity(this, openBean.url, "", "")
                } else { //native
                    closeAd()
                    if (mWebCallInnerAd) {
                        callOpenInnerJS()
                        KLog.i("K_HomeActivity", "mWebCallInnerAd:=")
                    } else {
                        mInnerAdClicked = true
                        KLog.i("K_HomeActivity", "mInnerAdClicked:=")
                    }
                }
            }
            R.id.ll_skip -> {
                closeAd()
            }
        }
    }

    /**
     * Set when the native click comes before the page's openInnerAd call; it is cleared once the
     * page has been called.
     */
    private var mInnerAdClicked = false

    //防止native先call web，web后call native
    private var mWebCallInnerAd = false

    /**
     * js 调用
     */
    fun openInnerAd() {
        KLog.i("K_HomeActivity", "openInnerAd:=")
        if (!mInnerAdClicked) {
            mWebCallInnerAd = true
        }
        if (mInnerAdClicked) {
            callOpenInnerJS()
            mInnerAdClicked = false
        }
    }

    /**
     * Acts only for urlType 0. The skip parameters are serialised with Gson and passed to the
     * page's ad-open script through loadUrl.
     */
    private fun callOpenInnerJS() {
        val openBean = HttpManager.openBean
        if (openBean != null && openBean.urlType == 0) {
            val skipParam = Gson().toJson(openBean.skipParam)
            KLog.i("K_HomeActivity", "SkipParam:=$skipParam")
            mWebView?.loadUrl(JSMethodInterface.onADOpen(skipParam))
        }
    }

    /**
     * Results go to the base class, then the view model, then PermissionManager, in that order.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mViewModel.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * 等待主界面可用后，在主线程添加 WebView 并执行 call
     */
    private fun initMainView(tasks: MutableList<Job> = mTaskList, call: () -> Unit) {
        // addView makes the container visible on every call, but inflates and attaches the web
        // view only while mWebView is null, so it is created once.
        val addView = {
            findViewById<ConstraintLayout>(R.id.home_content_view).visibility = View.VISIBLE
            if (mWebView == null) {
                val view = LayoutInflater.from(this).inflate(R.layout.view_home, null)
                findViewById<ConstraintLayout>(R.id.home_content_view)
                    .addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                mWebView = view.findViewById<X5WebViewSample>(R.id.home_view)
                mWebView?.setDownloadListener { url, _, _, _, _ ->
                    downloadByBrowser(url)
                }
            }
        }
        // The first phase polls every 50 ms until mHashUi is set or the home view is hidden. If
        // the view is hidden, the block runs at once; otherwise a second phase polls every 100 ms
        // until it is hidden. Cancellation or DESTROYED ends the poller without running the block.
        // The main-thread launch is a child job, so cancelling this job also drops a block that
        // has not started.
        val job = GlobalScope.launch {
            while (mHomeViewModel.isShow()) {
                if (!isActive) {
                    return@launch
                }
                if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                    return@launch
                }
                if (mHashUi) {
                    break
                }
                delay(50)
            }
            if (!mHomeViewModel.isShow()) {
                launch(Dispatchers.Main) {
                    addView()
                    call()
                }
                return@launch
            }
            while (mHomeViewModel.isShow()) {
                if (!isActive) {
                    return@launch
                }
                if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                    return@launch
                }
                delay(100)
            }
            launch(Dispatchers.Main) {
                addView()
                call()
            }
        }
        tasks.add(job)
    }

    /**
     * Builds a click record for the opened ad and signs it with the uppercased MD5 of the sorted
     * parameter string plus the key suffix. sign is added after signing, so it is not part of the
     * signed string. The request is sent on an IO thread, and its response is ignored; errors are
     * only printed.
     */
    private fun clickAdAddData(openBean: OpenBean) {
        val data = mapOf(
            "fromPage" to "",
            "node" to "kp",
            "currPage" to "",
            "toPage" to openBean.url,
            "params" to GsonUtils.beanToJsonFromat(mapOf("id" to openBean.id)),
            "userId" to CustomApplication.getLoginId(this)
        )
        var hashMap = hashMapOf(
            "appId" to "YOUR_APP_ID",
            "data" to GsonUtils.beanToJsonFromat(data),
            "timestamp" to System.currentTimeMillis().toString(),
            "ver" to "2.0"
        )
        var sign = MD5.encryption(buildSignString(hashMap) + "&key=YOUR_SIGN_KEY")
        sign = sign.uppercase(Locale.getDefault())
        hashMap["sign"] = sign
        val collectApi: MutableMap<String, String> = mutableMapOf()
        collectApi["appVer"] = ExampleUtil.GetVersion(this)
        collectApi["client"] = "app"
        collectApi["system"] = "android"
        RetrofitClient.getInstance().create(RemoteApi::class.java).addData(hashMap, collectApi).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ bean ->
            }, { t ->
                t?.printStackTrace()
            }) {}
    }

    override fun hashInitWebView(): Boolean = false

    override fun hashSetbackgroundNull(): Boolean = true
}
