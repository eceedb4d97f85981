/*
 * Opens the system content picker for any MIME type with multiple selection; the picked uris come
 * back to the activity's onActivityResult under HomeActivity.FILE_CHOOSER_RESULT_CODE.
 */
package com.weldeto.namkwong.x5;

import android.app.Activity;
import android.content.Intent;

import com.weldeto.namkwong.HomeActivity;

public class X5Utils {

    /**
     * 打开系统文件选择 (任意类型, 可多选), 结果回到 HomeActivity.FILE_CHOOSER_RESULT_CODE
     */
    public static void openFileChooseProcess(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, HomeActivity.FILE_CHOOSER_RESULT_CODE);
    }
}
