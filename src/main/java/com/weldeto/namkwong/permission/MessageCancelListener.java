package com.weldeto.namkwong.permission;

/**
 * 取消事件
 */
public interface MessageCancelListener {
    /**
     * 取消操作
     */
    void onCancel();
}
