/*
 * Bottom sheet that offers navigation to a MapLocationBean's place through four map rows. On each
 * show it passes four package identifiers to ToMapsGuideUtils.isAvailable and hides the row for
 * each one reported missing. Every row is wired to close the dialog and hand the place's name and
 * coordinates to the matching ToMapsGuideUtils call.
 */
package com.weldeto.namkwong.ui.dialog

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.support.v7.app.AppCompatActivity
import com.weldeto.namkwong.R
import com.weldeto.namkwong.bean.MapLocationBean
import com.weldeto.namkwong.util.ToMapsGuideUtils

class MapSelectDialog(activity: AppCompatActivity, val mMapLocationBean: MapLocationBean) :
    BaseDialog<MapLocationBean>(activity, mMapLocationBean, R.style.AppLogoutDialogStyle) {
    override fun onViewCreate(data: MapLocationBean) {
        // tv_cancel only closes the dialog; no listener is notified.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        val aMapAvailable = ToMapsGuideUtils.isAvailable(mActivity, "com.autonavi.minimap")

        val baiDuAvailable = ToMapsGuideUtils.isAvailable(mActivity, "com.baidu.BaiduMap")

        val tencentAvailable = ToMapsGuideUtils.isAvailable(mActivity, "com.tencent.map")

        val googleAvailable = ToMapsGuideUtils.isAvailable(mActivity, "com.google.android.apps.maps")

        if (!aMapAvailable) {
            findViewById<LinearLayout>(R.id.ll_a_map).visibility = View.GONE
        }
        if (!baiDuAvailable) {
            findViewById<LinearLayout>(R.id.ll_baidu_map).visibility = View.GONE
        }
        if (!tencentAvailable) {
            findViewById<LinearLayout>(R.id.ll_tencent_maps).visibility = View.GONE
        }
        if (!googleAvailable) {
            findViewById<LinearLayout>(R.id.ll_google_maps).visibility = View.GONE
        }
        // When the other three checks all fail, ll_a_map is shown even if its own check failed, so
        // at least one row stays. For example, with only the tencent check true, ll_a_map,
        // ll_baidu_map and ll_google_maps are hidden and this fallback does not run.
        if (!baiDuAvailable && !tencentAvailable && !googleAvailable) {
            findViewById<LinearLayout>(R.id.ll_a_map).visibility = View.VISIBLE
        }

        // Listeners are set on hidden rows too; GONE rows cannot be tapped, so only visible ones
        // act.
        findViewById<LinearLayout>(R.id.ll_tencent_maps).setOnClickListener {
            dismiss()
            ToMapsGuideUtils.goToTencentMap(mActivity, mMapLocationBean.name, mMapLocationBean.longitude, mMapLocationBean.latitude)
        }
        findViewById<LinearLayout>(R.id.ll_a_map).setOnClickListener {
            dismiss()
            ToMapsGuideUtils.goToGaoDeMap(mActivity, mMapLocationBean.name, mMapLocationBean.longitude, mMapLocationBean.latitude)
        }
        findViewById<LinearLayout>(R.id.ll_baidu_map).setOnClickListener {
            dismiss()
            ToMapsGuideUtils.goToBaiduActivity(mActivity, mMapLocationBean.name, mMapLocationBean.longitude, mMapLocationBean.latitude)
        }
        findViewById<LinearLayout>(R.id.ll_google_maps).setOnClickListener {
            dismiss()
            // Unlike the other three calls, this one passes no name, only longitude and latitude.
            ToMapsGuideUtils.goToGoogleMap(mActivity, mMapLocationBean.longitude, mMapLocationBean.latitude)
        }
    }

    override fun createDialogBuild(): DialogBuild {
        return DialogBuild().apply {
            gravity = Gravity.BOTTOM
            isCancel = true
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_map_select
}
