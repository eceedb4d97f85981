// Stand-in for the app maker's signing module (com.weldeto.securitysign.RSASecurity): it would give
// the certificate store password; this one gives no key.
package com.weldeto.securitysign;

public class RSASecurity {
    public static String pKey() {
        return null;
    }
}
