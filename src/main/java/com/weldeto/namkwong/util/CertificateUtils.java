/*
 * Loads signing keys from files bundled in the app's assets. A PKCS12 store yields a private key
 * and the public key of the certificate for that same entry, and an X.509 certificate file yields
 * a public key. The String variants pass the key's encoded bytes through Base64.encode. Each
 * loader opens its asset again on every call and keeps no state between calls. On any exception it
 * logs and returns null instead of throwing. The value from RSASecurity.pKey() unlocks the store
 * and also serves as the password for each key entry.
 */
package com.weldeto.namkwong.util;

import android.content.Context;
import android.util.Log;

import com.weldeto.securitysign.RSASecurity;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public class CertificateUtils {


    private final static String CER_TEST   = "cert/mer_test_public_sing.cer";
    private final static String CER_PROD   = "cert/mer_prod_public_sing.cer";
    /**
     * Selects the certificate asset that getCerPubKey reads; it is set to the production path.
     */
    private final static String CER = CER_PROD;
    private final static String PFX_TEST = "cert/nkapp_test_sign.pfx";
    private final static String PFX_PROD = "cert/nkapp_prod_sign.pfx";
    /**
     * Selects the PKCS12 asset that both PFX loaders read; it is set to the production path.
     */
    private final static String PFX = PFX_PROD;
    /**
     * Computed once when the class initializes. It is used both to load the store and to unlock
     * each key entry, so the store and its entries must share this password.
     */
    private final static String KEY = RSASecurity.pKey();

    public CertificateUtils() {

    }


    public static PrivateKey getPfxPriKey(Context cxt) {
        InputStream stream;
        try {

            stream = cxt.getAssets().open(PFX);

            // key store
            KeyStore store = KeyStore.getInstance("PKCS12");

            // key store password
            char[] storePwd = KEY.toCharArray();

            // load
            store.load(stream, storePwd);

            if(stream != null)
                stream.close();

            // Aliases are walked in the store's order, and the first entry whose key is non-null
            // is returned. Entries without a key are logged and skipped.
            Enumeration aliases = store.aliases();

            try {
                // The loop ends only by returning, or by nextElement throwing
                // NoSuchElementException once the aliases run out, which leads to the null return.
                // An entry holding a non-private key throws ClassCastException, which the outer
                // handler catches.
                while(true) {
                    String alias = (String)aliases.nextElement();
                    PrivateKey prvat = (PrivateKey) store.getKey(alias, storePwd);
                    if(prvat != null) {
                        return prvat;
                    }

                    Log.i("CertificateUtils", "prikey is null");
                }
            } catch (NoSuchElementException e) {
                Log.i("CertificateUtils", "NoSuchElementException");
            }
        } catch (Exception e) {
            Log.i("CertificateUtils", "parsePfx will return null e:" + e);
        }

        return null;
    }



    /**
     * If no private key is found, getEncoded on the null key throws, the exception is caught, and
     * null is returned.
     */
    public static String getPfxPriKeyStr(Context cxt) {
        try {
            PrivateKey key = getPfxPriKey(cxt);
            byte[] encoded = key.getEncoded();
            String plainAndBase64 = Base64.encode(encoded);
            return plainAndBase64;
        } catch (Exception e) {
            Log.i("CertificateUtils", "parsePfx will return null");
        }

        return null;
    }


    /**
     * As with the private key string, a missing public key makes getEncoded throw, so this method
     * returns null.
     */
    public static String getPfxPubKeyStr(Context cxt) {
        try {
            PublicKey key = getPfxPubKey(cxt);
            byte[] encoded = key.getEncoded();
            String plainAndBase64 = Base64.encode(encoded);
            return plainAndBase64;
        } catch (Exception e) {
            Log.i("CertificateUtils", "parsePfx will return null");
        }

        return null;
    }


    /**
     * Repeats the alias search from getPfxPriKey, but only to find which alias holds the private
     * key. It then returns that alias's certificate public key, so the result pairs with the
     * private key found the same way.
     */
    public static PublicKey getPfxPubKey(Context cxt) {
        InputStream stream;
        try {
            stream = cxt.getAssets().open(PFX);
            KeyStore store = KeyStore.getInstance("PKCS12");
            char[] storePwd = KEY.toCharArray();
            String alias;

            store.load(stream, storePwd);
            if(stream != null)
                stream.close();


            Enumeration aliases = store.aliases();
            try {
                while (true) {
                    alias = (String) aliases.nextElement();
                    PrivateKey prvat = (PrivateKey) store.getKey(alias, storePwd);
                    if (prvat != null) {
                        break;
                    }
                    Log.i("CertificateUtils", "prikey is null");
                }
            } catch (NoSuchElementException e) {
                Log.i("CertificateUtils", "NoSuchElementException");
                // Returning here means the certificate lookup below runs only after the loop has
                // assigned an alias and broken out.
                return null;
            }

            // If that entry has no certificate, getCertificate gives null, and the exception that
            // follows is caught, so the method returns null.
            Certificate cert = store.getCertificate(alias);
            return cert.getPublicKey();
        } catch (Exception e) {
            Log.i("CertificateUtils", "parsePfx will return null Exception:" + e);
        }

        return null;
    }


    public static PublicKey getCerPubKey(Context cxt) {

        try {

            // Opening
            InputStream is = cxt.getAssets().open(CER);

            // Parses a single certificate from the asset stream, so the asset must hold an X.509
            // certificate that CertificateFactory accepts.
            CertificateFactory cf = CertificateFactory.getInstance("x509");
            Certificate cert = cf.generateCertificate(is);

            // Closing
            if(is != null) {
                is.close();
            }

            PublicKey pbk = cert.getPublicKey();
            return pbk;

        } catch (Exception e) {
            Log.i("CertificateUtils", "parsePfx will return null Exception:" + e);
        }
        return null;
    }


    /**
     * This method has no catch block, so a null key from getCerPubKey surfaces as an exception to
     * the caller instead of a null return.
     */
    public static String getCerPubKeyStr(Context cxt) {

        PublicKey key = getCerPubKey(cxt);
        Log.e("TAG", "getCerPubKeyStr: " + key.toString());
        byte[] encoded = key.getEncoded();
        String plainAndBase64 = Base64.encode(encoded);
        return plainAndBase64;
    }
}
