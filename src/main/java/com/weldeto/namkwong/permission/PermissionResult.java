/*
 * Carries the outcome of a permission request, which is a Result value plus the permissions it
 * concerns; the three static factories build each kind.
 */
package com.weldeto.namkwong.permission;

public class PermissionResult {
    public Result mResult; //权限说明
    public String[] mPermissions; //权限数组
    public int code = 0;

    public PermissionResult(Result result, String[] permissions) {
        this.mResult = result;
        this.mPermissions = permissions;
    }

    /**
     * Grant carries a null permission array, so readers must check mPermissions for null before
     * iterating.
     */
    public static PermissionResult granted(){
        return new PermissionResult(Result.Grant,null);
    }

    public static PermissionResult deny(String[] permissions){
        return new PermissionResult(Result.Deny,permissions);
    }

    public static PermissionResult rationale(String[] permissions){
        return new PermissionResult(Result.Rationale,permissions);
    }

}
