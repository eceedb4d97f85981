/*
 * Runs on a background thread and shows a long warning toast when the device is detected as
 * rooted.
 */
package com.weldeto.namkwong

import com.weldeto.namkwong.util.RootUtils
import com.weldeto.namkwong.util.ToastUtils

class CheckRootThread : Thread(){
    override fun run() {
        super.run()
        if(RootUtils.isRoot()){
            ToastUtils.showLongSafe(R.string.txt_root_alarm)
        }
    }
}
