// Stand-in for the Bangcle packer runtime (com.bangcle.andJni.JniLib1638760002): the native bridge
// that ran the packed method bodies. It runs nothing and returns empty values.
package com.bangcle.andJni;

public class JniLib1638760002 {
    public static void cV(Object... args) {
    }

    public static int cI(Object... args) {
        return 0;
    }

    public static Object cL(Object... args) {
        return null;
    }
}
