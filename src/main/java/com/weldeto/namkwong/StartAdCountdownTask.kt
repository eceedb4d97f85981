/*
 * Shows time()'s value on the skip label, if that label exists.
 */
package com.weldeto.namkwong

/**
 * 开屏广告倒计时: 在跳过按钮上显示剩余秒数
 */
internal fun startAdCountdownTask(activity: HomeActivity, time: () -> Int) {
    activity.mTv_skip?.text = time().toString()
}
