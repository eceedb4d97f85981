package com.weldeto.namkwong.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Push helpers.
 */
public class ExampleUtil {

    /** The manifest's versionName. */
    private static final String DEFAULT_VERSION = "2.9.10";

    /**
     * The app's versionName, or 2.9.10 when the package gives none.
     */
    public static String GetVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return TextUtils.isEmpty(version) ? DEFAULT_VERSION : version;
        } catch (PackageManager.NameNotFoundException e) {
            return DEFAULT_VERSION;
        }
    }
}
