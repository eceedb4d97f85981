/*
 * Application base that turns on MultiDex, saves itself in a companion so static code can reach a
 * context, and keeps a static list of AppCompatActivity instances. Activities are added and
 * removed by callers. The list is then used for logging, for finding the resumed activity, and by
 * exitApp, which finishes every listed activity before killing processes. Flags and a language
 * code are kept in one private SharedPreferences file. All of these accessors need onCreate to
 * have run first, because the application reference is lateinit and throws if it is read before
 * then.
 */
package com.weldeto.namkwong.mainapp

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.os.Process
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import android.support.v7.app.AppCompatActivity
import android.util.Log

open class BaseApp : MultiDexApplication() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        Log.e(javaClass.simpleName, "onCreate: 生成app")
        // Must be set before any companion accessor is used; before this, getApp and the
        // preference accessors throw UninitializedPropertyAccessException.
        mApplication = this
    }

    companion object {
        private lateinit var mApplication: Application
        fun getApp(): Application = mApplication
        private val mActivityList = ArrayList<AppCompatActivity>()

        /**
         * Only AppCompatActivity instances are forwarded to the typed overload; any other Activity
         * is silently ignored.
         */
        fun addActivity(activity: Activity) {
            if (activity is AppCompatActivity)
                addActivity(activity)
        }

        /**
         * An activity that is already present, judged by equals, is written back into its own slot
         * and not appended again, so the list never holds duplicates.
         */
        fun addActivity(activity: AppCompatActivity) {
            for ((i, act) in mActivityList.withIndex()) {
                if (act == activity) {
                    mActivityList[i] = activity
                    return
                }
            }
            mActivityList.add(activity)
        }

        fun logActivity() {
            for (activity in mActivityList) {
                Log.e("BaseApp", "logActivity: ${activity},${activity.lifecycle.currentState}")
            }
        }

        fun removeActivity(activity: AppCompatActivity) {
            mActivityList.remove(activity)
        }

        fun removeActivity(activity: Activity) {
            mActivityList.remove(activity)
        }

        /**
         * Stored under PrivacyPolicyV2 and reads false until something sets it.
         */
        var privacyPolicy: Boolean
            get() = mApplication.getSharedPreferences("private_config_v", MODE_PRIVATE).getBoolean("PrivacyPolicyV2", false)
            set(b) = mApplication.getSharedPreferences("private_config_v", MODE_PRIVATE).edit().putBoolean("PrivacyPolicyV2", b).apply()

        fun isShowLocation(): Boolean {
            return mApplication.getSharedPreferences("private_config_v", MODE_PRIVATE).getBoolean("ShowLocation", false)
        }

        fun setShowLocation(show: Boolean) {
            return mApplication.getSharedPreferences("private_config_v", MODE_PRIVATE).edit().putBoolean("ShowLocation", show).apply()
        }

        /**
         * Falls back to "zh-HK" when no language code has been saved.
         */
        val language: String
            get() = mApplication.getSharedPreferences("private_config_v", MODE_PRIVATE).getString("LanguageCode", null) ?: "zh-HK"

        fun setLanguage(languageCode: String) {
            return mApplication.getSharedPreferences("private_config_v", MODE_PRIVATE).edit().putString("LanguageCode", languageCode).apply()
        }

        fun getActivityList(): ArrayList<AppCompatActivity> {
            return mActivityList
        }

        /**
         * Finishes the tracked activities and clears the list first, then kills every other
         * process the ActivityManager reports, and finally kills its own process.
         */
        fun exitApp() {
            for (activity in mActivityList)
                activity.finish()
            mActivityList.clear()
            val am = mApplication.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val list = am.runningAppProcesses
            for (i in list) {
                if (i.pid != Process.myPid()) {
                    Process.killProcess(i.pid)
                }
            }
            Process.killProcess(Process.myPid())
            try {
                System.exit(0)
                throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
            } catch (ignored: Exception) {
            }
        }

        /**
         * Returns the first tracked activity whose lifecycle is RESUMED, or null if the list is
         * empty or none is resumed.
         */
        fun getTopActivity(): AppCompatActivity? {
            for (activity in mActivityList) {
                if (activity.lifecycle.currentState == Lifecycle.State.RESUMED) {
                    return activity
                }
            }
            return null
        }

    }

}
