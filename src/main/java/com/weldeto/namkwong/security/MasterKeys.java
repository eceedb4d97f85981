package com.weldeto.namkwong.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.weldeto.namkwong.mainapp.CustomApplication;

import java.security.SecureRandom;

/**
 * Master keys of EncryptedSharedPreferences. Each is a random 256-bit secret kept under its alias in
 * an app-private preference file (this build has no Android Keystore to hold it).
 */
public final class MasterKeys {

    private static final String KEY_FILE = "namkwong_master_keys";

    public static final KeyGenParameterSpec AES256_GCM_SPEC = new KeyGenParameterSpec.Builder(
            "_namkwong_master_key_", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build();

    private MasterKeys() {
    }

    /**
     * Creates the master key of spec unless it exists, and returns its alias.
     */
    public static String getOrCreate(KeyGenParameterSpec spec) {
        secret(CustomApplication.getContext(), spec.getKeystoreAlias());
        return spec.getKeystoreAlias();
    }

    static synchronized byte[] secret(Context context, String alias) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE);
        String stored = sp.getString(alias, null);
        if (stored != null) {
            return Base64.decode(stored, Base64.NO_WRAP);
        }
        byte[] secret = new byte[32];
        new SecureRandom().nextBytes(secret);
        sp.edit().putString(alias, Base64.encodeToString(secret, Base64.NO_WRAP)).commit();
        return secret;
    }
}
