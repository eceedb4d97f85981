/*
 * Runs a full-screen camera scanner that, when several codes are in view, lets the user tap the
 * one to return. Each continuous-scan result that carries a value has its frame decoded again in
 * multi-code mode on a background thread. These frames are counted, and only the one with the most
 * codes is kept in mBitmaps. Once the count reaches the threshold, the main thread either returns
 * a lone code at once or freezes on the kept frame, dims it, overlays pulsing arrows on each code
 * and waits for a tap. Back from that preview resets the collection state and resumes scanning,
 * and every exit reports through onScanQRCodeSuccess as an activity result.
 */
package com.weldeto.namkwong

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanFrame
import com.huawei.hms.ml.scan.HmsScanFrameOptions
import com.jaeger.library.StatusBarUtil
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HuaWeiMultiModeScanActivity : BaseNormalActivity() {

    companion object {
        /**
         * Side in pixels of the arrow icon at scale 1; getIconBitmap and getIconPointF both scale
         * it by the animation value.
         */
        private const val ARROW_ICON_SIZE = 110
        /**
         * Number of frames with at least one decoded code that are collected before a choice is
         * made. Callbacks 1 to 5 raise the counter from 0 to 5, and the sixth sees 5 and moves on
         * to the main-thread decision.
         */
        private const val SCAN_ONE_CODE_SUCCESS_THRESHOLD = 5
    }

    private var remoteView: RemoteView? = null
    /**
     * Holds at most one entry: the decoded codes of the best frame so far, keyed to that frame's
     * bitmap. Replaced entries have their bitmaps recycled first.
     */
    private var mBitmaps: HashMap<Array<HmsScan>, Bitmap> = hashMapOf()
    /**
     * Overlay holding only the arrow icons, sized like the kept frame so that each code's
     * borderRect lines up with it. getCanvas replaces it on every call.
     */
    var blankBitmap: Bitmap? = null
    var huaWeiMultiModeScanIvPreview: AppCompatImageView? = null
    var huaWeiMultiModeScanIvPreviewCover: AppCompatImageView? = null
    var huaWeiMultiModeScanFlPreview: FrameLayout? = null
    var iconBitmap: Bitmap? = null
    /**
     * True while the tap-to-choose preview is shown. It stops the preview from being built twice,
     * lets the arrow animation keep looping, and makes back close the preview rather than the
     * activity.
     */
    var isShowScanMultiMode: AtomicBoolean = AtomicBoolean(false)
    val mPaint = Paint()
    var mScreenWidth: Int = 0
    var mScreenHeight: Int = 0
    /**
     * Counted up each time the animator set starts; its parity decides whether the next pulse
     * starts at once or after a pause.
     */
    var mScaleAnimatorRunCount: Int = 0
    var mScaleAnimatorSet: AnimatorSet? = null
    var mAnimatorDelayedJob: Job? = null
    /**
     * Replaced with a fresh zero counter by onBackPressed, so collection starts over after the
     * preview is closed.
     */
    var scanResultOneCodeCount: AtomicInteger = AtomicInteger(0)
    var isBatteryScan: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the layout draw behind the status bar, which is also made transparent below, so the
        // camera view fills the whole screen.
        getWindow().decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        setContentView(R.layout.activity_hua_wei_multi_mode_scan)

        StatusBarUtil.setDarkMode(this)
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.transparent))

        huaWeiMultiModeScanIvPreview = findViewById(R.id.hua_wei_multi_mode_scan_iv_preview)
        huaWeiMultiModeScanIvPreviewCover =
            findViewById(R.id.hua_wei_multi_mode_scan_iv_preview_cover)
        iconBitmap = BitmapFactory.decodeResource(resources, R.mipmap.scan_code_skip_arrow)
        huaWeiMultiModeScanFlPreview = findViewById(R.id.hua_wei_multi_mode_scan_fl_preview)

        val metric = resources.displayMetrics
        metric.density
        mScreenWidth = metric.widthPixels;  // 屏幕宽度（像素）
        mScreenHeight = metric.heightPixels;
        // The bounding box covers the whole screen, so codes are looked for anywhere in the
        // preview.
        val rect = Rect().apply {
            left = 0
            right = mScreenWidth
            top = 0
            bottom = mScreenHeight
        }
        mPaint.style = Paint.Style.FILL
        mPaint.isAntiAlias = true
        mPaint.color = Color.BLUE
        mPaint.strokeWidth = 5f
        // enableReturnBitmap is needed because the result callback reads originalBitmap from the
        // first result to decode it again.
        remoteView = RemoteView.Builder().setContext(this).setBoundingBox(rect).enableReturnBitmap()
            .setFormat(8191).build()

        remoteView?.onCreate(savedInstanceState)
        remoteView?.setOnResultCallback {
            // Only a result whose first entry has a non-empty value triggers the frame decode
            // below; other callbacks are ignored.
            if (it != null
                && it.isNotEmpty()
                && it[0] != null // QRCode info object
                && !TextUtils.isEmpty(it[0].originalValue)
            ) {
                // Decoding runs on an IO thread to keep the UI responsive. The lock makes the
                // threshold check and the map update happen as one step per callback, but the
                // main-thread block launched below runs later, after the lock is released.
                GlobalScope.launch(Dispatchers.IO) {
                    synchronized(this@HuaWeiMultiModeScanActivity) {
                        val bitmap = it[0].originalBitmap
                        val scanFrame = HmsScanFrame(bitmap)
                        // The frame is decoded again with multi mode on, so every code in the
                        // still image is reported along with its border rectangle.
                        val options = HmsScanFrameOptions.Creator()
                            .setHmsScanTypes(8191)
                            .setPhotoMode(true)
                            .setParseResult(true)
                            .setMultiMode(true)
                            .create()
                        //decode
                        val hmsScans = ScanUtil.decode(
                            this@HuaWeiMultiModeScanActivity,
                            scanFrame,
                            options
                        ).getHmsScans()
                        Log.d(
                            "zhouLog",
                            "hmsScans.size = " + hmsScans.size + ", bitmap=" + bitmap + " | " + scanResultOneCodeCount.get()
                        )

                        if (hmsScans != null && hmsScans.isNotEmpty()) {
                            if (scanResultOneCodeCount.get() < SCAN_ONE_CODE_SUCCESS_THRESHOLD) {
                                // Each qualifying frame counts toward the threshold even when it
                                // is not kept.
                                scanResultOneCodeCount.getAndIncrement()

                                // 只保留识别出码数量最多的一帧
                                if (hmsScans.size >= (mBitmaps.entries.maxOfOrNull { it.key.size }
                                        ?: 0)
                                ) {
                                    mBitmaps.forEach { (_, bitmap) ->
                                        bitmap.recycle()
                                    }
                                    mBitmaps.clear()
                                    mBitmaps[hmsScans] = bitmap

                                }
                            } else {
                                // The choice touches views, so it runs on the main thread. Every
                                // callback after the threshold queues another such block until
                                // onBackPressed resets the counter.
                                GlobalScope.launch(Dispatchers.Main) {
                                    mBitmaps.forEach {
                                        Log.d(
                                            "zhouLog",
                                            "mBitmaps.forEach it.key.size = " + it.key.size + ", bitmap=" + it.value
                                        )
                                    }
                                    // The first collected frame is always stored, since any
                                    // size is >= 0; but onBackPressed may have cleared the map
                                    // before this queued block runs, and then it does nothing.
                                    val hmsScans =
                                        mBitmaps.entries.firstNotNullOfOrNull { it.key } ?: return@launch
                                    val bitmap =
                                        mBitmaps.entries.firstNotNullOfOrNull { it.value } ?: return@launch
                                    val hmsScansLength = hmsScans.size
                                    // More than one code leads to the choice preview. The flag
                                    // stops later queued blocks from rebuilding it while it is
                                    // shown.
                                    if (hmsScansLength > 1 && !isShowScanMultiMode.get()) {
                                        isShowScanMultiMode.set(true)
                                        mPaint.color =
                                            this@HuaWeiMultiModeScanActivity.resources.getColor(R.color.color_80000000)
                                        // This draws straight into the kept frame's bitmap, so the
                                        // dimming becomes part of the image shown in the preview.
                                        val canvas =
                                            Canvas(bitmap)
                                        canvas.drawRect(
                                            Rect(
                                                0,
                                                0,
                                                bitmap.width,
                                                bitmap.height
                                            ), mPaint

                                        )
                                        huaWeiMultiModeScanIvPreview?.setImageBitmap(bitmap)
                                        // drawBitmap uses the paint's alpha, so switching to
                                        // opaque black keeps the arrow icons from picking up the
                                        // dimming color's alpha.
                                        mPaint.color = Color.BLACK
                                        huaWeiMultiModeScanFlPreview?.visibility = View.VISIBLE

                                        // Pausing stops new frames from arriving while the user
                                        // chooses; onBackPressed resumes scanning.
                                        remoteView?.pauseContinuouslyScan()
                                        // getCanvas creates blankBitmap at the frame's size, which
                                        // is what makes the later blankBitmap!! non-null.
                                        var iconCanvas = getCanvas(bitmap)
                                        hmsScans.forEachIndexed { index, hmsScan ->
                                            drawIconBitmap(iconCanvas, 1f, hmsScan)
                                        }
                                        //开始缩放动画
                                        startScaleAnimator(blankBitmap!!, hmsScans)

                                        huaWeiMultiModeScanIvPreviewCover?.setImageBitmap(
                                            this@HuaWeiMultiModeScanActivity.blankBitmap
                                        )
                                        huaWeiMultiModeScanIvPreviewCover?.setOnTouchListener { v, e ->
                                            when (e.action) {
                                                MotionEvent.ACTION_DOWN -> {
                                                    // borderRect is in frame-bitmap pixels and the
                                                    // cover stretches the frame over the view
                                                    // (fitXY), so the touch is scaled to the frame.
                                                    val x = e.x * bitmap.width / v.width
                                                    // The touch handler then looks for the code whose
                                                    // border rectangle holds the scaled point.
                                                    val y = e.y * bitmap.height / v.height
                                                    hmsScans.forEachIndexed { index, hmsScan ->
                                                        //判断点击点在哪个码
                                                        if (hmsScan.borderRect.contains(
                                                                x.toInt(),
                                                                y.toInt()
                                                            )
                                                            && !TextUtils.isEmpty(hmsScan.originalValue)
                                                        ) {
                                                            // Any code whose rectangle holds the point returns
                                                            // its value and finishes the activity; a tap outside
                                                            // every code does nothing.
                                                            onScanQRCodeSuccess(hmsScan.originalValue)
                                                        }
                                                    }
                                                }
                                            }
                                            // Consuming every event keeps later touches from
                                            // passing through the cover to views below it.
                                            return@setOnTouchListener true
                                        }
                                    } else if (
                                        hmsScans.isNotEmpty()
                                        && !TextUtils.isEmpty(hmsScans[0].originalValue)
                                        && !isShowScanMultiMode.get()
                                    ) {
                                        // Exactly one code: its frame is no longer needed, and its
                                        // value is returned without showing a preview.
                                        bitmap.recycle()
                                        onScanQRCodeSuccess(hmsScans[0].originalValue)
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        val relativeLayout: RelativeLayout = this.findViewById(R.id.relativeLayout)
        // The camera view fills the RelativeLayout, so the controls wired below are found
        // separately by id.
        relativeLayout.addView(remoteView, params)
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        this.findViewById<TextView>(R.id.hua_wei_multi_mode_scan_tv_cancel)
            .setOnClickListener { onBackPressed() }
        val btnManualInput = this.findViewById<AppCompatButton>(R.id.btn_manual_input)
        isBatteryScan = intent.getBooleanExtra("isBatteryScan", false)
        if (isBatteryScan) {
            btnManualInput.visibility = View.VISIBLE
            btnManualInput.setOnClickListener {
                // Manual input reports an empty scan value, along with the isBatteryScan flag, so
                // the caller can tell it apart from a decoded code.
                onScanQRCodeSuccess("")
            }
        } else {
            btnManualInput.visibility = View.GONE
        }
    }

    fun getCanvas(bitmap: Bitmap): Canvas {
        // A new transparent bitmap is allocated on every call, so each redraw starts from an empty
        // overlay rather than erasing the old icons.
        blankBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        return Canvas(blankBitmap!!)
    }

    /**
     * Draws the arrow icon for one code at the given scale, centred on that code's border
     * rectangle.
     */
    fun drawIconBitmap(canvas: Canvas, scale: Float, hmsScan: HmsScan) {
        val mBitmap = getIconBitmap(scale)
        val pointF = getIconPointF(hmsScan, scale)
        canvas.drawBitmap(mBitmap, pointF.x, pointF.y, mPaint)
    }

    /**
     * The bitmap argument only supplies the overlay size. Each pulse shrinks the icons from 1 to
     * 0.8 over 300 ms and grows them back over another 300 ms. Every animation frame rebuilds the
     * overlay and pushes it to the cover view.
     */
    fun startScaleAnimator(bitmap: Bitmap, hmsScans: Array<HmsScan>) {
        mScaleAnimatorSet = AnimatorSet().apply {
            interpolator = AccelerateDecelerateInterpolator()
        }
        val scaleAnimatorOut = ValueAnimator.ofFloat(1f, 0.8f).apply {
            duration = 300
        }
        val scaleAnimatorIn = ValueAnimator.ofFloat(0.8f, 1f).apply {
            duration = 300
        }
        scaleAnimatorOut.addUpdateListener { valueAnimator ->
            val scale: Float = valueAnimator.animatedValue as Float
            val iconCanvas = getCanvas(bitmap)
            hmsScans.forEachIndexed { index, hmsScan ->
                drawIconBitmap(iconCanvas, scale, hmsScan)
            }
            huaWeiMultiModeScanIvPreviewCover?.setImageBitmap(blankBitmap
            )
        }
        scaleAnimatorIn.addUpdateListener { valueAnimator ->
            val scale: Float = valueAnimator.animatedValue as Float
            val iconCanvas = getCanvas(bitmap)
            hmsScans.forEachIndexed { index, hmsScan ->
                drawIconBitmap(iconCanvas, scale, hmsScan)
            }
            huaWeiMultiModeScanIvPreviewCover?.setImageBitmap(blankBitmap
            )
        }
        mScaleAnimatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                mScaleAnimatorRunCount++
            }

            override fun onAnimationEnd(animation: Animator?) {
                // Stops the loop once the activity is finishing or the preview has been closed.
                if (isFinishing || !isShowScanMultiMode.get()) return
                // Runs alternate between an immediate restart and a two-second pause. Run 1 is odd
                // and restarts at once, run 2 is even and waits 2000 ms, run 3 restarts at once,
                // so the arrows pulse twice and then rest.
                if (mScaleAnimatorRunCount % 2 == 0) {
                    mAnimatorDelayedJob = GlobalScope.launch(Dispatchers.Main) {
                        delay(2000)
                        if (isFinishing || !isShowScanMultiMode.get()) return@launch
                        animation?.start()
                    }
                } else {
                    animation?.start()
                }

            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }
        })

        // Sequences the two animators so that the shrink plays first and the grow follows it.
        mScaleAnimatorSet?.play(scaleAnimatorIn)?.after(scaleAnimatorOut)
        mScaleAnimatorSet?.start()
    }

    private fun getIconBitmap(scale: Float): Bitmap {
        val outWidth = (ARROW_ICON_SIZE * scale).toInt()
        val outHeight = (ARROW_ICON_SIZE * scale).toInt()
        // Filtering is off, and a new scaled copy is made on each call. For example, scale 0.8
        // gives an 88 by 88 pixel icon.
        return Bitmap.createScaledBitmap(iconBitmap!!, outWidth, outHeight, false)
    }

    private fun getIconPointF(hmsScan: HmsScan, scale: Float): PointF {
        val widthRect: Int = hmsScan.borderRect.left - hmsScan.borderRect.right
        val heightRect: Int = hmsScan.borderRect.top - hmsScan.borderRect.bottom
        val widthRectAbs = abs(widthRect).toFloat()
        val heightRectAbs = abs(heightRect).toFloat()
        val iconSize = ARROW_ICON_SIZE * scale
        // Centres the icon in the code's rectangle. abs makes the width and height positive
        // whichever way the edges are subtracted. For example, with left 100, right 300 and scale
        // 1, x is 100 + (200 - 110) / 2 = 145. A rectangle smaller than the icon gives a negative
        // offset, so the icon spills out evenly on both sides.
        val x: Float = hmsScan.borderRect.left + (widthRectAbs - iconSize) / 2
        val y: Float = hmsScan.borderRect.top + (heightRectAbs - iconSize) / 2
        return PointF(x, y)
    }

    /**
     * The cancel button also comes here. Collected frames are recycled and the counters are reset
     * before deciding whether back closes the preview or the activity.
     */
    override fun onBackPressed() {
        mBitmaps.forEach { (_, bitmap) ->
            bitmap.recycle()
        }
        mBitmaps.clear()
        mScaleAnimatorRunCount = 0
        scanResultOneCodeCount = AtomicInteger(0)
        mScaleAnimatorSet?.cancel()
        mAnimatorDelayedJob?.cancel()
        // With the preview shown, back only hides it and restarts continuous scanning, so the user
        // can scan again.
        if (isShowScanMultiMode.get()) {
            isShowScanMultiMode.set(false)
            huaWeiMultiModeScanFlPreview?.visibility = View.GONE
            remoteView?.resumeContinuouslyScan()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Every exit with a result goes through here, returning the value under "scan" and echoing the
     * isBatteryScan flag that came in with the intent.
     */
    fun onScanQRCodeSuccess(result: String) {
        val intent = Intent()
        intent.putExtra("scan", result)
        intent.putExtra("isBatteryScan", isBatteryScan)
        setResult(Activity.RESULT_OK, intent)
        this@HuaWeiMultiModeScanActivity.finish()
    }

    override fun onStart() {
        super.onStart()
        // Each lifecycle callback is forwarded to the camera view, which cannot manage the camera
        // otherwise.
        remoteView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        remoteView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        remoteView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the animator set and the pause job keeps them from redrawing or restarting
        // after the activity is gone.
        mScaleAnimatorSet?.cancel()
        mAnimatorDelayedJob?.cancel()
        remoteView?.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        remoteView?.onStop()
    }


    /**
     * Toggle the flash.
     *
     * @param view view
     */
    fun switchLight(view: View) {
        remoteView?.switchLight()
        // The status is read back after the toggle. When the light is on, the label offers to
        // close it, and the reverse when it is off.
        if (remoteView?.lightStatus == true) {
            findViewById<AppCompatImageView>(R.id.iv_open_light).setImageResource(R.mipmap.ic_open_light)
            findViewById<AppCompatTextView>(R.id.tv_open_light).text =
                getString(R.string.close_light)
        } else {
            findViewById<AppCompatImageView>(R.id.iv_open_light).setImageResource(R.mipmap.ic_close_light)
            findViewById<AppCompatTextView>(R.id.tv_open_light).text =
                getString(R.string.open_light)
        }
    }
}
