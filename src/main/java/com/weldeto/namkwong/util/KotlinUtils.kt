/*
 * Top-level helpers for UI text, logging, request signing and device state checks. Most obtain the
 * application context from static accessors on BaseApp or CustomApplication instead of taking a
 * Context, so they rely on the application already being created. The functions are mostly
 * independent: the stack printer routes its output through the chunked logger, and the span
 * builder converts text sizes through the dp converter.
 */
package com.weldeto.namkwong.util

import android.app.Application
import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.weldeto.namkwong.mainapp.BaseApp
import com.weldeto.namkwong.mainapp.CustomApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

fun String.showToast() {
    // Uses the application context, so callers need no Activity.
    Toast.makeText(CustomApplication.getContext(), this, Toast.LENGTH_SHORT).show()
}

@JvmName("showToastMsg")
fun showToast(msg: String) = msg.showToast()

fun AppCompatActivity.checkResumt(): Boolean {
    // True for CREATED, STARTED or RESUMED, so it is false only in INITIALIZED or DESTROYED.
    return this.lifecycle.currentState == Lifecycle.State.RESUMED
            || this.lifecycle.currentState == Lifecycle.State.CREATED
            || this.lifecycle.currentState == Lifecycle.State.STARTED
}

/**
 * 直接在IOScope里面进行收集，收集到数据后返回给回调在主线程中使用
 */
fun <T> Flow<T>.collectCancel(action: (T) -> Unit) {
    // Each emitted value is handed to a child coroutine on the main dispatcher. Once the action
    // has run there, the outer IO job is cancelled, which ends collection of the flow.
    GlobalScope.launch(Dispatchers.IO) {
        val launchTasl = this
        this@collectCancel.collect {
            this.launch(Dispatchers.Main) {
                action(it)
                launchTasl.cancel()
            }
        }
    }
}

/**
 * 检测是否安装相应的app
 */
fun Application.checkInstalled(pkgName: String): Boolean {
    // A blank name returns false without querying the package manager.
    if (pkgName.isBlank()) {
        return false
    }
    return try {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and the
        // catch below turns that into false.
        this.packageManager.getPackageInfo(pkgName, 0)
        true
    } catch (e: Exception) {
        false
    }
}

fun printStackInfo(tag: String): String {
    // A new Throwable captures the current call stack, whose first frame is this function itself.
    val ex = Throwable()
    val stackElements = ex.stackTrace
    val builder = StringBuilder()
    for (stackElement in stackElements) {
        builder.append(stackElement.className)
            .append(".")
            .append(stackElement.methodName)
            .append("(")
            .append(stackElement.fileName)
            .append(":")
            .append("${stackElement.lineNumber})")
            .append("\n")
    }
    printLongContent(tag, builder.toString())
    return builder.toString()
}

fun printLongContent(tag: String?, msg: String?) {
    if (tag.isNullOrEmpty() || msg.isNullOrEmpty()) return
    // Longer messages are logged in 3072-character pieces with the remainder last. For example,
    // 7000 characters give 3072, 3072 and 856. A message of exactly 3072 characters takes the else
    // branch as one entry.
    if (msg.isNotEmpty() && msg.length > 3072) {
        var lenghtTest: String = msg
        while (lenghtTest.isNotEmpty() && lenghtTest.length > 3072) {
            val logData = lenghtTest.substring(0, 3072)
            lenghtTest = lenghtTest.substring(3072)
            Log.d(tag, logData)
        }
        Log.d(tag, lenghtTest)
    } else {
        Log.d(tag, msg)
    }
}

/**
 * 从全部字串中查找相应的需要设置成特定颜色、字体大小或可点击的文字
 * @param allSS 全部字串
 * @param targetStr 需要设置的字串
 * @param colorId 文字内容的颜色，为0即不改变
 * @param textSpSize 文字的大小，为0即不改变
 */
fun getColorText(
    allSS: SpannableString,
    targetStr: String,
    colorId: Int,
    textSpSize: Float,
    textView: TextView? = null,
    onSpanClick: (() -> Unit)? = null
): SpannableString {
    // Only the first occurrence of targetStr is styled. If it is absent, the spannable is returned
    // untouched.
    val index = allSS.toString().indexOf(targetStr)
    if (index == -1) {
        return allSS
    }
    val endIndex = index + targetStr.length
    onSpanClick?.let {
        textView?.let {
            // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod, so it
            // is set here if a view is passed.
            it.movementMethod = LinkMovementMethod.getInstance()
        }
        allSS.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (widget is TextView) {
                    // A transparent highlight hides the selection background drawn over the tapped
                    // text.
                    widget.highlightColor = Color.TRANSPARENT
                }
                it()
            }

            override fun updateDrawState(ds: TextPaint) {
                // Removes the underline that ClickableSpan draws by default.
                ds.isUnderlineText = false
            }
        }, index, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }
    // colorId is a color resource id, resolved against the application context.
    if (colorId != 0) {
        allSS.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(BaseApp.getApp(), colorId)),
            index,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    if (textSpSize != 0f) {
        allSS.setSpan(
            AbsoluteSizeSpan(dp2px(textSpSize)),
            index,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    return allSS
}

fun dp2px(dp: Float): Int {
    val density = BaseApp.getApp().resources.displayMetrics.density
    // Adding 0.5 before truncation rounds to the nearest pixel. For example, 10 dp at density 2.75
    // gives 27.5 + 0.5, which is 28.
    return (dp * density + 0.5f).toInt()
}

/**
 * 这里的规则是：
 * 将参数名按照ASCII码从小到大排序（字典序）
 * key1=value1&key2=value2&...
 */
fun buildSignString(params: Map<String, Any?>?): String {
    if (params.isNullOrEmpty()) {
        return ""
    }

    val keys = ArrayList<String>(params.size)
    val keySet = params.keys
    for (key in keySet) {
        // The sign key is excluded, as are null values and values whose string form is empty.
        if (key == "sign") {
            continue
        }
        val valueObj = params[key] ?: continue
        val value = valueObj.toString()
        if (value.isEmpty()) {
            continue
        }
        keys.add(key)
    }
    // Keys sort in natural String order. For example, {b=2, a=1, sign=x, c=""} yields "a=1&b=2".
    keys.sort()
    val finalStr = StringBuilder()
    for (index in keys.indices) {
        val key = keys[index]
        val value = params[key]?.toString() ?: ""
        // The last pair gets no trailing ampersand.
        if (index == keys.size - 1) {
            finalStr.append("$key=$value")
        } else {
            finalStr.append("$key=$value&")
        }
    }

    return finalStr.toString()
}

fun isLocationServiceEnabled(): Boolean {
    val manager =
        CustomApplication.sInstances.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    var locationMode = 0
    val locationProviders: String?
    val sdkVersion = Build.VERSION.SDK_INT

//判断定位服务是否开启
    return if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
        try {
            // If the setting is missing, locationMode stays 0, which is LOCATION_MODE_OFF, so the
            // service is reported as disabled.
            locationMode = Settings.Secure.getInt(
                CustomApplication.sInstances.getContentResolver(),
                Settings.Secure.LOCATION_MODE
            )
        } catch (e: Settings.SettingNotFoundException) {
        }


        locationMode != Settings.Secure.LOCATION_MODE_OFF
    } else {
        if (sdkVersion >= Build.VERSION_CODES.P) {
            return manager.isLocationEnabled
        }
        locationProviders = Settings.Secure.getString(
            CustomApplication.sInstances.getContentResolver(),
            Settings.Secure.LOCATION_PROVIDERS_ALLOWED
        )
        // Any non-empty list of allowed providers counts as enabled.
        !TextUtils.isEmpty(locationProviders)
    }
}

fun getFileRoot(): String {
    // Falls back to the internal files directory when external storage is not mounted or
    // getExternalFilesDir returns null.
    if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
        val external = BaseApp.getApp().getExternalFilesDir(null)
        if (external != null) {
            return external.absolutePath
        }
    }
    return BaseApp.getApp().filesDir.absolutePath
}

fun getString(resId: Int): String {
    return BaseApp.getApp().getString(resId)
}
