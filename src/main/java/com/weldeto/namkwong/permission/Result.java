package com.weldeto.namkwong.permission;

/**
 *  权限说明
 */
public enum  Result {
    /**
     *  授权通过；拒绝加再次提示；拒绝不再提示
     */
    Grant,Deny,Rationale;
}
