/*
 * Stores a few app values under the name "login" through one lazily built, process-wide instance.
 * The background-entry time and the permission flags go through the SecuritySharedPreference
 * wrapper and its single shared editor. Each put commits at once. The two drawable methods skip
 * the wrapper and open the platform SharedPreferences named "login" directly. They store an image
 * as Base64 JPEG text under "AdDrawable" and read it back.
 */
package com.weldeto.namkwong.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;

import com.weldeto.namkwong.mainapp.CustomApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class SharedPrefHelper {

    private SecuritySharedPreference mPreferences;
    /**
     * Created once in the constructor and reused by every wrapper write, so all writes share one
     * editor.
     */
    private final SecuritySharedPreference.SecurityEditor mEdit;

    /**
     * Double-checked locking: the outer check avoids taking the lock once built, and the inner one
     * stops two racing threads from each creating an instance.
     */
    public static SharedPrefHelper getInstance() {
        if (sInstance == null) {
            synchronized (SharedPrefHelper.class) {
                if (sInstance == null) {
                    sInstance = new SharedPrefHelper(CustomApplication.getContext());
                }
            }
        }
        return sInstance;
    }
    private static SharedPrefHelper sInstance = null;

    private SharedPrefHelper(Context applicationContext) {
        // Taking the application context keeps the long-lived singleton from holding on to an
        // Activity.
        mPreferences = new SecuritySharedPreference(applicationContext.getApplicationContext(), "login", Context.MODE_PRIVATE);
        mEdit = mPreferences.edit();
    }

    /**
     * 保存进入后台的时间
     */
    public void saveEntersBackgroundTime(long timeMillis) {
        // commit writes synchronously before returning.
        mEdit.putLong("saveEntersBackgroundTime", timeMillis).commit();
    }

    /**
     * 获取进入后台的时间
     */
    public long getEnterBackgroundTime() {
        // Returns 0 when no time was ever saved.
        return mPreferences.getLong("saveEntersBackgroundTime", 0);
    }


    public void savePermissionKey(String key, boolean value) {
        mEdit.putBoolean(key, value).commit();
    }

    public boolean getPermissionKey(String key) {
        // Keys never saved read as false.
        return mPreferences.getBoolean(key, false);
    }

    /**
     * 将图片压缩为 JPEG 并以 Base64 保存
     */
    public boolean putDrawable(Drawable defalut) {
        SharedPreferences sp = CustomApplication.getContext().getSharedPreferences("login", Context
                .MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 压缩bitmap到输出流中
        Bitmap bitmap = ((BitmapDrawable) defalut).getBitmap();
        // Quality 50 on the 0 to 100 JPEG scale.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        String img = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("AdDrawable", img);
        return editor.commit();
    }

    /**
     * 读取保存的图片，没有或无法解析时返回默认值
     */
    public Drawable getDrawable(Drawable defalut) {
        SharedPreferences sp = CustomApplication.getContext().getSharedPreferences("login", Context.MODE_PRIVATE);
        Drawable pic = defalut;
        // An empty string means nothing is saved, so decoding is skipped and the default is
        // returned.
        String savePic = sp.getString("AdDrawable", "");
        if (!TextUtils.isEmpty(savePic)) {
            byte[] picDatas = Base64.decode(savePic.getBytes(), Base64.DEFAULT);
            // createFromStream yields null for bytes that are not a decodable image, and the next
            // line then keeps the default.
            Drawable tempDrawable = Drawable.createFromStream(new ByteArrayInputStream(picDatas), "");
            pic = tempDrawable != null ? tempDrawable : pic;
        }
        return pic;
    }

}
