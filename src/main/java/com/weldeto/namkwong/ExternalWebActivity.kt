/*
 * Shows a web page in an embedded WebView under a custom title bar, with share and back actions,
 * and answers the page's file-upload requests from the camera or the gallery. Callers open it
 * through intoActivity with URL, TITLE and CONTENT extras. start() loads the URL, exposes a
 * JavaScript bridge and stores the file-chooser callback in uploadMessageAboveL. Later, an
 * EventBus message runs openChooseFile, which asks for a permission and then starts the camera
 * (answered in onActivityResult) or the view model's photo picker. Each of these paths answers the
 * stored callback and clears it. isOnPause keeps these launches from starting while the activity
 * is paused.
 */
package com.weldeto.namkwong

import android.app.AlertDialog
import android.app.Application
import android.arch.lifecycle.ViewModelProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.widget.LinearLayout
import android.widget.TextView
import com.weldeto.namkwong.api.MessageWrap
import com.weldeto.namkwong.mainapp.CustomApplication
import com.weldeto.namkwong.permission.PermissionManager
import com.weldeto.namkwong.ui.viewmodel.MainViewModel
import com.weldeto.namkwong.ui.window.SelectPopupWindow
import com.weldeto.namkwong.ui.window.SharePopupWindow
import com.weldeto.namkwong.util.KLog
import com.weldeto.namkwong.util.PermissionUtil
import com.weldeto.namkwong.util.printLongContent
import com.weldeto.namkwong.x5.BaseX5WebActivity
import com.weldeto.namkwong.x5.ExternalJS
import com.weldeto.namkwong.x5.X5WebViewSample
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * 外部网页浏览页面
 */
class ExternalWebActivity : BaseX5WebActivity(), View.OnClickListener {
    private val TAG = "ExternalWebActivity"

    /**
     * Filled from the "URL" extra in start(). outerWebShare returns early while it is null or
     * empty.
     */
    private var mUrl: String? = null
    /**
     * Filled from the "TITLE" extra. When it is empty, the title bar shows the app name and
     * sharing uses the page's own title instead.
     */
    private var mTitle: String? = null
    private var mContent: String? = null

    private var mTv_title: TextView? = null
    /**
     * Placeholder view sized to the status bar height in initFakeBar, so content drawn under the
     * status bar does not sit beneath it.
     */
    private var mFake_bar: View? = null

    //------------------选择文件--------------
    internal var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * Absolute path of the camera output file. goCamera sets it before launching the camera, and
     * onActivityResult reads it to check that a photo was written. It is empty until the first
     * camera launch.
     */
    private var PATH_PHOTO: String = ""
    /**
     * Uri given to the camera as EXTRA_OUTPUT. The same Uri is returned to the page when the photo
     * file has content.
     */
    var mImageUri: Uri? = null
    /**
     * True from onPause until onResume. The EventBus handler and goCamera return early while it is
     * set, so no picker or camera is started from the background.
     */
    private var isOnPause: Boolean = false
    /**
     * Created lazily on first use through an AndroidViewModelFactory built on the application
     * instance. The result is scoped to this activity's ViewModelStore and is reused across later
     * calls.
     */
    private val mViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(CustomApplication.sInstances as Application)
        )
            .get(MainViewModel::class.java)
    }

    /**
     * Builds a new intent on each read that opens the system app-details settings page for this
     * package. goSetUp and every brand-specific helper use it as the final fallback.
     */
    private val appDetailSettingIntent: Intent
        get() {
            val localIntent = Intent()
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            localIntent.data = Uri.fromParts("package", packageName, null)
            return localIntent
        }

    /**
     * Registers with EventBus first so openChooseFile can receive messages. The layout-fullscreen
     * and light-status-bar flags let content draw under the status bar with dark icons, which is
     * why the fake bar is sized right after the layout is set.
     */
    override fun initView() {
        EventBus.getDefault().register(this)
        val window = window
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility = option
        setContentView(R.layout.activity_external_web)
        initFakeBar()

        findViewById<View>(R.id.iv_shared).setOnClickListener(this)
        findViewById<View>(R.id.iv_back).setOnClickListener(this)
        mTv_title = findViewById(R.id.tv_title)
    }

    /**
     * Looks up the platform dimen "status_bar_height" and copies its pixel size into fake_bar's
     * height. The cast requires fake_bar's parent to be a LinearLayout, or it throws
     * ClassCastException. If the identifier lookup returns 0, getDimensionPixelSize throws
     * Resources.NotFoundException.
     */
    private fun initFakeBar() {
        //获取status_bar_height资源的ID
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        //根据资源ID获取响应的尺寸值
        val height = resources.getDimensionPixelSize(resourceId)
        KLog.i("StatusBatHeight", "StatusBatHeight:$height")
        //获取fake_bar的LayoutParams
        mFake_bar = findViewById(R.id.fake_bar)
        val statusBarLayout = mFake_bar!!.layoutParams
        //把状态栏占位的高度设为状态栏高度
        val ll = statusBarLayout as LinearLayout.LayoutParams
        ll.height = height
        // Setting layoutParams again requests a new layout, so the changed height takes effect.
        findViewById<View>(R.id.fake_bar).layoutParams = ll
    }

    /**
     * Supplies the WebView from this activity's layout. It only finds the view after
     * setContentView has run.
     */
    override fun getmX5WebView(): X5WebViewSample {
        return findViewById(R.id.web_view)
    }

    /**
     * Reads the launch extras and loads the page. mUrl!! throws when the "URL" extra is missing.
     */
    override fun start() {
        mUrl = intent.getStringExtra("URL")
        mTitle = intent.getStringExtra("TITLE")
        mContent = intent.getStringExtra("CONTENT")
        if (TextUtils.isEmpty(mTitle)) {
            if (mTv_title != null) {
                mTv_title!!.text = getString(R.string.app_name)
            }

        } else {
            if (mTv_title != null) {
                mTv_title!!.text = mTitle
            }
        }
        KLog.i("PayActivityUrl:", mUrl)
        mWebView!!.loadUrl(mUrl!!)

        //注册JS接口
        val externalJS = ExternalJS(mWebView, this)
        // Exposes ExternalJS to page scripts under the name that x5JSName returns.
        mWebView!!.addJavascriptInterface(externalJS, mWebView!!.x5JSName)

        //选择文件的监听
        val webChromeClient = mWebView?.webChromeClient
        if (webChromeClient != null) {
            // Only stores the callback; no picker opens here. The callback stays pending until a
            // later chooser path answers it or cancels it with null.
            webChromeClient.setFileChooseListener { valueCallback ->
                uploadMessageAboveL = valueCallback
            }
        }
    }

    /**
     * Shares the current URL. A title passed by the caller wins over the page's title. For
     * example, with an empty TITLE extra and a page titled "News", both the share title and the
     * message text use "News".
     */
    fun outerWebShare() {
        if (TextUtils.isEmpty(mUrl)) return
        val sharePopupWindow = SharePopupWindow(this)
        sharePopupWindow.setUrl(mUrl)
        val webTitle = mWebView!!.title
        if (TextUtils.isEmpty(mTitle)) { // 其他客户端传过来没有标题的情况
            sharePopupWindow.setTitle(webTitle)
            sharePopupWindow.setContent("我在樂享APP上分享了" + webTitle + "給你，點擊查看>>")
        } else { // 其他客户端传过来有标题的情况
            sharePopupWindow.setTitle(mTitle)
            sharePopupWindow.setContent("我在樂享APP上分享了" + mTitle + "給你，點擊查看>>")
        }
        // The app icon is decoded and sent as the share image.
        var bitmap = BitmapFactory.decodeResource(resources, R.mipmap.icon)
        sharePopupWindow.setImgData(bitmap)
        sharePopupWindow.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
    }

    /**
     * The title-bar back button finishes the activity when there is no history, no original URL,
     * or the original URL contains "/resources/download". Otherwise it goes back one page.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.iv_back) {
            if (mWebView!!.canGoBack()) { //判断webView是否能回退
                val originalUrl = mWebView!!.originalUrl
                if (TextUtils.isEmpty(originalUrl)) {
                    finish()
                } else {
                    if (originalUrl!!.contains("/resources/download")) { //当前是否文件download页面
                        finish()
                    } else {
                        mWebView!!.goBack()//返回上一个页面
                    }
                }
            } else {
                finish()
            }
        }
        if (v.id == R.id.iv_shared) {
            //分享
            outerWebShare()
        }
    }

    /**
     * Makes the same decision as the title-bar button, but checks the URL before checking history.
     * Returning true consumes the back press, so the default handling does not also finish the
     * activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode ==  KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {//表示按返回键 时的操作
            val originalUrl = mWebView!!.originalUrl
            if (TextUtils.isEmpty(originalUrl)) {
                finish()
            } else {
                if (originalUrl!!.contains("/resources/download")) { //当前是否文件download页面
                    finish()
                } else {
                    if (mWebView!!.canGoBack()) { //判断webView是否能回退
                        mWebView!!.goBack() //返回上一个页面
                    } else {
                        finish()
                    }
                }
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Switches only between VISIBLE and GONE. A view that is INVISIBLE is left as it is.
     */
    fun showFakeBar(isShow: Boolean) {
        if (isShow) {
            if (mFake_bar!!.visibility == View.GONE)
                mFake_bar!!.visibility = View.VISIBLE
        } else {
            if (mFake_bar!!.visibility == View.VISIBLE)
                mFake_bar!!.visibility = View.GONE
        }
    }


    override fun onStop() {
        super.onStop()
        KLog.i("onStop:")
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops further event delivery to an activity that is
        // being torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        KLog.i("onDestroy:")
    }

    override fun onResume() {
        isOnPause = false
        super.onResume()
    }

    override fun onPause() {
        isOnPause = true
        super.onPause()
    }

    /**
     * Reacts only to the chooser action string. argInt 1 opens the camera directly; any other
     * value shows the selection popup with gallery mode off and an empty type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openChooseFile(message: MessageWrap) {
        if ("com.weldeto.nkwong.WEB_CHOOSE_FILE" == message.message) {
            Log.e(TAG, "openChooseFile: ")
            if (isOnPause){
                return
            }
            openChooseFile(message.argInt == 1, false, "")
        }
    }

    /**
     * @param hashCamera  是否需要调用相机
     * @param hashAllPhone  是否需要调用手机相册
     */
    fun openChooseFile(hashCamera: Boolean, hashAllPhone: Boolean, type: String) {
        Log.e(TAG, "openChooseFile: $hashAllPhone,$hashAllPhone,$type")
        if (hashCamera) {
            val callback: (Boolean) -> Unit = { hasPermission ->
                if (hasPermission) {
                    goCamera(HomeActivity.CAMERAFILE_CHOOSER_RESULT_CODE)
                } else {
                    uploadMessageAboveL?.onReceiveValue(null)
                    uploadMessageAboveL = null
                }
            }
            PermissionUtil.requestPermission(
                this,
                PermissionUtil.PermissionInfo.CAMERA,
                callback
            )
        } else {
            // Gallery path: needs external-storage permission before startPhoto runs.
            val photos = { // 我的相册
                val callback: (Boolean) -> Unit = { hasPermission ->
                    if (hasPermission) { // 去相册:已经授权
                        startPhoto(type, hashAllPhone)
                    } else {
                        uploadMessageAboveL?.onReceiveValue(null)
                        uploadMessageAboveL = null
                    }
                }
                PermissionUtil.requestPermission(
                    this,
                    PermissionUtil.PermissionInfo.EXTERNAL_STORAGE,
                    callback
                )
            }
            // Camera path from the popup: needs camera permission, then launches the camera with
            // the same request code as the direct branch.
            val takePhotos = {
                val callback: (Boolean) -> Unit = { hasPermission ->
                    if (hasPermission) { // 去拍照
                        goCamera(HomeActivity.CAMERAFILE_CHOOSER_RESULT_CODE)
                    } else {
                        uploadMessageAboveL?.onReceiveValue(null)
                        uploadMessageAboveL = null
                    }
                }
                PermissionUtil.requestPermission(
                    this,
                    PermissionUtil.PermissionInfo.CAMERA,
                    callback
                )
            }
            // Dismissing through cancel tells the page that no file was chosen.
            val cancel = { // 取消
                uploadMessageAboveL?.onReceiveValue(null)
                uploadMessageAboveL = null
            }
            val window = SelectPopupWindow(this, photos, takePhotos, cancel)
            window.showAtLocation(this.window.decorView, Gravity.BOTTOM, 0, 0)
        }
    }

    /**
     * Forwards each permission result to the view model and to PermissionManager, so whichever one
     * issued the request receives its answer.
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
     * Both buttons save a location value through CustomApplication when isUpdata is true. Only the
     * positive button goes on to open permission settings.
     */
    private fun showWaringDialog(content: String, isUpdata: Boolean) {
        AlertDialog.Builder(this)
            .setTitle("权限申请")
            .setMessage(content)
            .setPositiveButton(
                "前往設定"
            ) { dialog, which ->
                if (isUpdata) {
                    CustomApplication.saveLocation(
                        CustomApplication.getContext(),
                        "2.9.10"
                    )
                }
                goSetUp()
            }
            .setNegativeButton(
                "取消"
            ) { dialog, which ->
                if (isUpdata) {
                    CustomApplication.saveLocation(
                        CustomApplication.getContext(),
                        "2.9.10"
                    )
                }
            }
            .show()
    }

    /**
     * Compares Build.BRAND in lowercase. For example, "Redmi" becomes "redmi" and takes the first
     * branch. Every branch starts its screen with GPS_CHOOSER_RESULT_CODE, so returning from
     * settings finishes this activity.
     */
    private fun goSetUp() {
        val manufacturer = Build.BRAND
        if (TextUtils.equals(manufacturer.lowercase(), "redmi")
            || TextUtils.equals(manufacturer.lowercase(), "xiaomi")) { //小米
            gotoMiuiPermission()
        } else if (TextUtils.equals(manufacturer.lowercase(), "meizu")) { //魅族
            gotoMeizuPermission()
        } else if (TextUtils.equals(manufacturer.lowercase(), "huawei")
            || TextUtils.equals(manufacturer.lowercase(), "honor")) { //华为
            gotoHuaweiPermission()
        } else {//other
            startActivityForResult(appDetailSettingIntent, HomeActivity.GPS_CHOOSER_RESULT_CODE)
        }
    }

    /**
     * Tries the primary permission editor, then an alternate editor class, then app details.
     * startActivityForResult throws ActivityNotFoundException when no component matches, and that
     * exception is what moves the code to the next attempt.
     */
    private fun gotoMiuiPermission() {
        try {
            val localIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
            localIntent.setClassName(
                "com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity"
            )
            localIntent.putExtra("extra_pkgname", packageName)
            startActivityForResult(localIntent, HomeActivity.GPS_CHOOSER_RESULT_CODE)
        } catch (e: Exception) {
            try {
                val localIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
                localIntent.setClassName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
                )
                localIntent.putExtra("extra_pkgname", packageName)
                startActivityForResult(localIntent, HomeActivity.GPS_CHOOSER_RESULT_CODE)
            } catch (f: Exception) { // 否则跳转到应用详情
                startActivityForResult(appDetailSettingIntent, HomeActivity.GPS_CHOOSER_RESULT_CODE)
            }
        }
    }

    /**
     * 魅族手机
     */
    private fun gotoMeizuPermission() {
        // Opens the brand's security screen by action. If nothing handles it, the system
        // app-details page opens instead.
        try {
            val intent1 = Intent("com.meizu.safe.security.SHOW_APPSEC")
            intent1.addCategory(Intent.CATEGORY_DEFAULT)
            intent1.putExtra("packageName", "com.weldeto.namkwong")
            startActivityForResult(intent1, HomeActivity.GPS_CHOOSER_RESULT_CODE)
        } catch (e: Exception) {
            e.printStackTrace()
            startActivityForResult(appDetailSettingIntent, HomeActivity.GPS_CHOOSER_RESULT_CODE)
        }

    }

    /**
     * 华为手机
     */
    private fun gotoHuaweiPermission() {
        // Targets the brand's permission manager by explicit component. It falls back to app
        // details when launching fails.
        try {
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val comp = ComponentName(
                "com.huawei.systemmanager",
                "com.huawei.permissionmanager.ui.HomeActivity"
            )//华为权限管理
            intent.component = comp
            startActivityForResult(intent, HomeActivity.GPS_CHOOSER_RESULT_CODE)
        } catch (e: Exception) {
            e.printStackTrace()
            startActivityForResult(appDetailSettingIntent, HomeActivity.GPS_CHOOSER_RESULT_CODE)
        }

    }

    //------------------------------------------------------------------------------------
    //-----------------------------------file choose - start------------------------------
    /**
     * @param type 文件类型
     * @param hashAllPhone 是否具有调用所有手机的权限
     */
    internal fun startPhoto(type: String, hashAllPhone: Boolean) {
        // Delegates picking to the view model. Whatever it returns, including null, is passed to
        // the page once, and then the callback is cleared.
        mViewModel.startPhoto(this, hashAllPhone) {
            uploadMessageAboveL?.onReceiveValue(it)
            uploadMessageAboveL = null
        }
    }

    /**
     * 拍照获取图片
     */
    fun goCamera(code : Int) {
        // Returns without answering the page callback while paused.
        if (isOnPause){
            return
        }
        val openCameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        //创建拍照存储的图片文件
        val paths = getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.path ?: Environment.getExternalStorageDirectory().path
        PATH_PHOTO = "$paths/temp.png"
        val file = File(PATH_PHOTO)
        if (file.parentFile?.exists() != true) {
            file.parentFile?.mkdirs()
        }
        // Deletes any earlier temp.png, so a leftover photo cannot pass the size check in
        // onActivityResult after a cancelled capture.
        if (file.exists()) {
            file.delete()
        }
        // 判断版本 如果在Android7.0以上,使用FileProvider获取Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            mImageUri = FileProvider.getUriForFile(this, "com.weldeto.namkwong.fileProvider", file)
        } else {
            mImageUri = Uri.fromFile(file)
        }
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri)// 将拍取的照片保存到指定URI
        printLongContent("traceLog","startActivityForResult = ${this}.startActivityForResult , code=$code , ${lifecycle.currentState}")
        startActivityForResult(openCameraIntent, code)
    }

    /**
     * 处理会调方法
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        printLongContent("traceLog","mImageUri = $mImageUri")
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            HomeActivity.CAMERAFILE_CHOOSER_RESULT_CODE -> {
                val file = File(PATH_PHOTO)
                val fileSize = file.length()
                // For example, if the user backs out of the camera, no file is written, length()
                // returns 0, and the page receives null.
                if (fileSize > 0) {  //照片文件存在，且有内容时才返回
                    uploadMessageAboveL?.onReceiveValue(arrayOf<Uri>(mImageUri!!))
                } else {
                    uploadMessageAboveL?.onReceiveValue(null)
                }
                uploadMessageAboveL = null
            }
            HomeActivity.GPS_CHOOSER_RESULT_CODE -> // 由系统设置界面传递回来的处理
                finish()
        }
    }

    //-----------------------------------file choose - end------------------------------
    //------------------------------------------------------------------------------------

    companion object {
        /**
         * The extra keys must match the ones start() reads. A null url is accepted here, but
         * start() will then throw.
         */
        fun intoActivity(context: Context, url: String?, title: String?, content: String?) {
            val intent = Intent(context, ExternalWebActivity::class.java)
            intent.putExtra("URL", url)
            intent.putExtra("TITLE", title)
            intent.putExtra("CONTENT", content)
            context.startActivity(intent)
        }
    }

}
