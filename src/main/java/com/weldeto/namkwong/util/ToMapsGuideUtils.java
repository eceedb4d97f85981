package com.weldeto.namkwong.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts route guidance to a place in an installed map app. Coordinates are GCJ-02 longitude and
 * latitude.
 */
public class ToMapsGuideUtils {

    public static boolean isAvailable(Context context, String packageName) {
        return KotlinUtilsKt.checkInstalled((Application) context.getApplicationContext(), packageName);
    }

    public static void goToTencentMap(Context context, String name, double longitude, double latitude) {
        start(context, "com.tencent.map", "qqmap://map/routeplan?type=drive&from=&fromcoord=CurrentLocation&to="
                + Uri.encode(name) + "&tocoord=" + latitude + "," + longitude + "&referer=" + context.getPackageName());
    }

    public static void goToGaoDeMap(Context context, String name, double longitude, double latitude) {
        if (!isAvailable(context, "com.autonavi.minimap")) { // the row offered when no maps app is installed
            start(context, null, "https://uri.amap.com/navigation?to=" + longitude + "," + latitude + "," + Uri.encode(name)
                    + "&mode=car&src=" + context.getPackageName());
            return;
        }
        start(context, "com.autonavi.minimap", "amapuri://route/plan/?sourceApplication=" + context.getPackageName()
                + "&dlat=" + latitude + "&dlon=" + longitude + "&dname=" + Uri.encode(name) + "&dev=0&t=0");
    }

    public static void goToBaiduActivity(Context context, String name, double longitude, double latitude) {
        start(context, "com.baidu.BaiduMap", "baidumap://map/direction?destination=latlng:" + latitude + ","
                + longitude + "|name:" + Uri.encode(name) + "&coord_type=gcj02&mode=driving&src=" + context.getPackageName());
    }

    public static void goToGoogleMap(Context context, double longitude, double latitude) {
        start(context, "com.google.android.apps.maps", "google.navigation:q=" + latitude + "," + longitude);
    }

    private static void start(Context context, String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(packageName);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
