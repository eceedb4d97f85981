/*
 * Shows and dismisses a loading dialog through a static soft reference, so dismissDialog acts on
 * the dialog created by the latest showDialog call.
 */
package com.weldeto.namkwong.util;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.weldeto.namkwong.ui.dialog.LoadDialog;

import java.lang.ref.SoftReference;

public class DialogUtil {


    /**  保留一个对话框的软引用 **/
    private static SoftReference<LoadDialog> loadDialog = new SoftReference<>(null);


    /**  显示对话框 **/
    public static void showDialog(Context context){

        // The context must be an AppCompatActivity or this cast throws. A finishing or destroyed
        // activity gets no dialog, and the previous reference is left in place.
        AppCompatActivity activity = ((AppCompatActivity) context);
        if(activity.isFinishing())
            return;

        if(activity.isDestroyed()){
            return;
        }

        loadDialog = new SoftReference<>(new LoadDialog(context));
        if(loadDialog.get()!=null){
            loadDialog.get().show();
        }
    }



    /*** 关闭对话框 **/
    public static void dismissDialog(){

        // Does nothing if no dialog has been shown or the soft reference has been cleared.
        if(loadDialog.get()!=null){
            loadDialog.get().dismiss();
        }
    }


}
