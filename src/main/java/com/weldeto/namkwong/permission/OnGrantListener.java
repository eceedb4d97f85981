package com.weldeto.namkwong.permission;

/**
 * 同意事件
 */
public interface OnGrantListener {
    /**
     * 授权同意事件
     */
    void onGrant();
}
