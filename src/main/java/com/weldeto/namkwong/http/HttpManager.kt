/*
 * Sends requests to the remote API and hands results back through caller-supplied callbacks or
 * return values. The opening-ad request runs on an IO thread and delivers on the main thread. It
 * picks the first ad with a non-blank icon, keeps it in mOpenBean, downloads its image into the
 * main background file and calls the caller's DSL callbacks. Any failure clears the cached ad
 * state. The token query hands any response it can cast straight to the caller. The other methods
 * call execute() on the calling thread, blocking it, and turn any exception or empty body into
 * null.
 */
package com.weldeto.namkwong.http

import android.util.Log
import com.weldeto.namkwong.RetrofitClient
import com.weldeto.namkwong.api.MessageWrap
import com.weldeto.namkwong.api.RemoteApi
import com.weldeto.namkwong.bean.LoginResponse
import com.weldeto.namkwong.bean.OpenBean
import com.weldeto.namkwong.bean.OtherLoginResponse
import com.weldeto.namkwong.bean.QueryAccountIsCancelResponse
import com.weldeto.namkwong.bean.TokenBean
import com.weldeto.namkwong.mainapp.CustomApplication
import com.weldeto.namkwong.manager.FileManager
import com.weldeto.namkwong.util.logtools.logger.LogUtil
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

object HttpManager {
    /**
     * Read-only view of the ad chosen by the last requestFindOpeningAd; null until a pick
     * succeeds, and null again after any failure.
     */
    val openBean: OpenBean? get() = mOpenBean

    private val TAG = HttpManager.javaClass.simpleName

    /**
     * Written only by the success path of requestFindOpeningAd; cleared at the start of both
     * requestFindOpeningAd and queryIcbcToken.
     */
    private var mOpenBean: OpenBean? = null

    fun requestFindOpeningAd(request: HttpRequestDSL<Void, OpenBean>.() -> Unit) {
        mOpenBean = null
        // apply runs the caller's block first, so onSuccess and onFail are registered before the
        // request starts; callbacks the caller leaves unset do nothing.
        val dsl = HttpRequestDSL<Void, OpenBean>().apply(request)
        // Failure cleanup that drops the ad drawable, the saved background and adWebUrl, so no
        // stale ad stays after a failed request or download.
        val onerror = fun() {
            //请求广告报错，
            CustomApplication.advertise_drawable = null
            FileManager.cleraMainBackgound()
            FileManager.cleraMainBackgound()
            CustomApplication.sInstances.adWebUrl = null
        }
        // Builds the image URL by prefixing RetrofitClient.IMAGE_URL to the icon, records it as
        // adWebUrl and starts an asynchronous download into the main background file.
        val onsucess = fun(bean: OpenBean): Int {
            val url = RetrofitClient.IMAGE_URL + bean.icon
            Log.e(TAG, "onResult: url=$url," + bean)
            CustomApplication.sInstances.adWebUrl = url
            val mainBackgroundFile = FileManager.getMainBackgroundFile()
            val oldUrl = CustomApplication.getPhoto(CustomApplication.sInstances)
            // Compares against the URL saved after the last completed download. For example, a
            // saved ".../a.png" and a new ".../b.png" give true and force a fresh download, while
            // the same URL lets the downloader keep the file already at that path.
            val isForceReDownload = oldUrl != url
            LogUtil.e(TAG, "requestFindOpeningAd: isForceReDownload=${isForceReDownload}, oldUrl=$oldUrl, url=$url")
            return FileDownloader.getImpl().create(url)
                .setPath(mainBackgroundFile.absolutePath)
                .setForceReDownload(isForceReDownload)
                .setAutoRetryTimes(3)
                .setListener(object : FileDownloadListener() {
                    override fun warn(task: BaseDownloadTask?) {
                        Log.e(TAG, "warn: ")
                    }

                    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        Log.e(TAG, "paused: ")
                    }

                    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

                    }

                    // Reached once the download fails after its automatic retries; it runs the
                    // same cleanup as a failed request.
                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        Log.e(TAG, "error: ")
                        onerror()
                    }

                    // Saves the URL only after a complete download, so the next call compares
                    // against an image that is really on disk, then broadcasts the SHOW_AD event.
                    override fun completed(task: BaseDownloadTask?) {
                        Log.e(TAG, "completed: ")
                        CustomApplication.savePhoto(CustomApplication.sInstances, url)
                        EventBus.getDefault().post(MessageWrap.getInstance("com.weldeto.nkwong.SHOW_AD"))
                    }

                    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        Log.e(TAG, "progress: " + soFarBytes + "==" + totalBytes)
                    }

                    override fun started(task: BaseDownloadTask?) {
                        super.started(task)
                    }
                })
                .start()
        }
        // subscribeOn(io) keeps the network call off the main thread, and observeOn(mainThread)
        // makes onNext, onError and the DSL callbacks run on the main thread.
        RetrofitClient.getInstance()
            .create(RemoteApi::class.java)
            .findOpeningAd()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                override fun onComplete() {
                    Log.e(TAG, "onComplete: ")
                }

                override fun onSubscribe(d: Disposable) {
                    Log.e(TAG, "onSubscribe: ")
                }

                override fun onNext(t: Any) {
                    Log.e(TAG, "onNext: " + t)
                    // The generic arguments are erased at runtime, so this cast only checks that
                    // the object is a BaseResponse; the list elements are not checked here.
                    val responese = t as? BaseResponse<List<OpenBean>>
                    Log.e(TAG, "onNext: ${responese?.data}")
                    // A null response, null data and a list with no usable icon all take the same
                    // path: clear mOpenBean, run onerror and call onFail with an empty message.
                    if (responese == null) {
                        mOpenBean = null
                        onerror()
                        dsl._build._error("")
                        return
                    }
                    val data = responese.data
                    if (data == null) {
                        mOpenBean = null
                        onerror()
                        dsl._build._error("")
                        return
                    }
                    //取第一张icon非空的
                    val openBean = data.filter {
                        it.icon.isNullOrBlank().not()
                    }.firstOrNull()
                    if (openBean == null) {
                        mOpenBean = null
                        onerror()
                        dsl._build._error("")
                        return
                    }
                    // Set before onsucess and the DSL success callback, so onSuccess can already
                    // read openBean. The image download is still running at that point.
                    mOpenBean = openBean
                    onsucess(openBean)

                    dsl._build._sucess(openBean)
                }

                override fun onError(e: Throwable) {
                    Log.e(TAG, "onError: ")
                    mOpenBean = null
                    onerror()
                    // Passes the exception message, or an empty string when it has none.
                    dsl._build._error(e.message ?: "")
                }

            })
    }

    /**
     * 获取工行接口需要的 token
     */
    fun queryIcbcToken(request: HttpRequestDSL<Void, BaseResponse<TokenBean>>.() -> Unit) {
        mOpenBean = null
        val dsl = HttpRequestDSL<Void, BaseResponse<TokenBean>>().apply(request)
        // The stored token is sent as an argument of the ICBC token request.
        val token = CustomApplication.getToken_2(CustomApplication.getContext())
        Log.e(TAG, "queryIcbcToken: ")
        RetrofitClient.getInstance()
            .create(RemoteApi::class.java)
            .queryIcbcToken(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                override fun onComplete() {
                    Log.e(TAG, "onComplete: ")
                }

                override fun onSubscribe(d: Disposable) {
                    Log.e(TAG, "onSubscribe: ")
                }

                override fun onNext(t: Any) {
                    Log.e(TAG, "onNext: " + t)
                    val responese = t as? BaseResponse<TokenBean>
                    Log.e(TAG, "onNext: ${responese?.data}")
                    // Only a response that fails the cast counts as an error; its data and status
                    // are passed on unchecked.
                    if (responese == null) {
                        dsl._build._error("")
                        return
                    }
                    dsl._build._sucess(responese)
                }

                override fun onError(e: Throwable) {
                    Log.e(TAG, "onError: ")
                    dsl._build._error(e.message ?: "")
                }

            })
    }

    /**
     * 注销后是否可以再次账号注册
     */
    suspend fun queryAccountIsCancel(areaCode: String, phone: String): QueryAccountIsCancelResponse? {
        val token = CustomApplication.getToken_2(CustomApplication.getContext())
        // execute() blocks the current coroutine thread. A missing body and a thrown exception
        // both yield null, so callers cannot tell them apart.
        val response = try {
            RetrofitClient.getInstance()
                .create(RemoteApi::class.java)
                .queryAccountIsCancel(areaCode, phone, token, "2.9.10").execute().body()
        } catch (e: Exception) {
            null
        }

        return response
    }

    suspend fun otherLoginSynchronized(type: String, account: String): OtherLoginResponse? {
        // Same blocking pattern. Any failure returns null.
        val response = try {
            RetrofitClient.getInstance()
                .create(RemoteApi::class.java)
                .otherLoginSynchronized(type, account)
                .execute()
                .body()
        } catch (e: Exception) {
            null
        }

        return response
    }

    suspend fun sendSmsSynchronized(areaCode: String, phone: String): BaseResponse<Any>? {
        var response: BaseResponse<Any>?
        try {
            // The safe cast also turns a body of another type into null.
            response = RetrofitClient.getInstance()
                .create(RemoteApi::class.java)
                .sendSmsSynchronized(areaCode, phone)
                .execute()
                .body() as? BaseResponse<Any>
        } catch (e: Exception) {
            response = null
        }

        return response
    }

    /**
     * Not a suspend function: it blocks whichever thread calls it.
     */
    fun loginOrRegistSync(quhaoString: String, phone: String, smsCode: String): LoginResponse? {
        val response = try {
            RetrofitClient.getInstance()
                .create(RemoteApi::class.java)
                .loginOrRegistSync(quhaoString, phone, smsCode)
                .execute()
                .body()
        } catch (e: Exception) {
            null
        }
        return response
    }
}
