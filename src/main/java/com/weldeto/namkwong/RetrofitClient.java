package com.weldeto.namkwong;

import android.text.TextUtils;

import com.weldeto.namkwong.mainapp.CustomApplication;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the app's back end. The server is the system property "namkwong.server" when
 * set, otherwise the string resource server_url; a changed setting builds a new client.
 */
public class RetrofitClient {

    /** Base URL of the server, also the prefix of image paths such as OpenBean.icon. */
    public static String IMAGE_URL;

    private static RetrofitClient sInstance;

    private final String mBaseUrl;
    private final Retrofit mRetrofit;

    private RetrofitClient(String baseUrl) {
        mBaseUrl = baseUrl;
        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClient.Builder().build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static synchronized RetrofitClient getInstance() {
        String baseUrl = System.getProperty("namkwong.server");
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = CustomApplication.getContext().getString(R.string.server_url);
        }
        if (sInstance == null || !sInstance.mBaseUrl.equals(baseUrl)) {
            sInstance = new RetrofitClient(baseUrl);
            IMAGE_URL = baseUrl;
        }
        return sInstance;
    }

    public <T> T create(Class<T> service) {
        return mRetrofit.create(service);
    }
}
