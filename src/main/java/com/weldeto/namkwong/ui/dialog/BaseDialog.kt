/*
 * Base for dialogs that inflate a layout, size and place their window from a DialogBuild, and fill
 * their views from a data value on each show. Dialog.show creates the dialog on its first call, so
 * onCreate inflates the view before show applies the window settings and calls onViewCreate. Jobs
 * registered by subclasses are cancelled by dismiss, and a replayed shared flow reports true on
 * show and false on dismiss.
 */
package com.weldeto.namkwong.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.weldeto.namkwong.listener.SubmitListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

@SuppressLint("InflateParams")
abstract class BaseDialog<T>(context: AppCompatActivity, data: T, style: Int)
    : Dialog(context, style) {
    private val mJobMap = HashMap<String, Job?>()
    protected val mJobList = ArrayList<Job>()
    /**
     * With replay 1 a new collector immediately gets the last state; DROP_OLDEST with a five-slot
     * buffer means tryEmit never fails and discards the oldest value instead.
     */
    protected val mDialogState = MutableSharedFlow<Boolean>(
        replay = 1,
        extraBufferCapacity = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    protected val contentView: View? get() = mContentView

    /**
     * Lazy, so createDialogBuild is called at most once, on first use in onCreate or show.
     */
    private val mDialogBuild by lazy { createDialogBuild() }
    private var mContentView: View? = null

    protected val mCoroutineScope by lazy { CoroutineScope(Dispatchers.IO) }
    protected val mActivity = context
    protected var mSubmitListener: SubmitListener<T>? = null
    protected var mData = data

    var data: T
        get() = mData
        set(value) {
            mData = value
        }
    val dialogState get() = mDialogState

    /**
     * 添加job，按key存放
     */
    protected fun addJob(key: String, job: Job?) {
        // Storing under an existing key replaces the entry without cancelling the job it held.
        mJobMap[key] = job
    }

    /**
     * 添加job  可用于生命周期退出时取消
     */
    protected fun addJob(job: Job?) {
        job?.let { mJobList.add(it) }
    }

    protected fun cancelJobMap() {
        mJobMap.values.forEach {
            it?.cancel()
        }
        mJobMap.clear()
    }

    protected fun cancelJob(key: String) {
        val job = mJobMap[key]
        job?.cancel()
        mJobMap.remove(key)

    }

    protected fun cancelJobAll() {
        mJobList.forEach {
            it.cancel()
        }
        mJobList.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflating with no parent drops the root's layout params; the window size comes from
        // DialogBuild in show instead.
        mContentView = LayoutInflater.from(mActivity).inflate(getLayoutId(), null)
        setContentView(mContentView!!)
        onCreateView(mContentView!!)
        setCanceledOnTouchOutside(mDialogBuild.isCancel)
        setCancelable(mDialogBuild.isCancel)
    }

    fun setSubmitListener(listener: SubmitListener<T>): BaseDialog<T> {
        mSubmitListener = listener
        return this
    }

    override fun show() {
        super.show()
        window?.let {
            val attr = it.attributes
            if (attr != null) {
                attr.apply {
                    width = mDialogBuild.width
                    height = mDialogBuild.height
                    x = mDialogBuild.left
                    y = mDialogBuild.top
                    gravity = mDialogBuild.gravity
                }
                window?.attributes = attr
            }
        }
        dialogState.tryEmit(true)
        // onViewCreate runs on every show, so subclasses look up views and set listeners again
        // each time.
        onViewCreate(mData)
    }

    override fun dismiss() {
        cancelJobAll()
        cancelJobMap()
        dialogState.tryEmit(false)
        // Jobs are cancelled and false is emitted even when the dialog is not showing; only the
        // window dismissal is skipped.
        if (!isShowing) {
            return
        }
        super.dismiss()
    }

    protected open fun createDialogBuild(): DialogBuild = DialogBuild()

    protected class DialogBuild {
        var left = 0
        var top = 0
        // Defaults give a full-size window with gravity 0 that back and outside taps cannot close,
        // unless a subclass overrides createDialogBuild.
        var width = ViewGroup.LayoutParams.MATCH_PARENT
        var height = ViewGroup.LayoutParams.MATCH_PARENT
        var gravity = 0
        var isCancel = false

    }

    protected abstract fun onViewCreate(data: T)

    open fun onCreateView(view: View) {
    }

    protected abstract fun getLayoutId(): Int
}
