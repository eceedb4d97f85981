/*
 * Declares the app's HTTP endpoints as a Retrofit interface, so each method describes one request
 * and Retrofit builds the call. Methods returning Observable are meant for RxJava chains, while
 * those returning Call are run by the caller with execute or enqueue. sendSms, loginOrRegist and
 * otherLogin each have both forms on the same path. Form-encoded methods send their @Field values
 * in the request body. Most responses arrive wrapped in BaseResponse, but several synchronous
 * calls, the download and the access-token call use their own types.
 */
package com.weldeto.namkwong.api;

import com.weldeto.namkwong.bean.LoginResponse;
import com.weldeto.namkwong.bean.OpenBean;
import com.weldeto.namkwong.bean.OtherLoginResponse;
import com.weldeto.namkwong.bean.QueryAccountIsCancelResponse;
import com.weldeto.namkwong.bean.SVersionUpdate;
import com.weldeto.namkwong.bean.TokenBean;
import com.weldeto.namkwong.bean.UUser;
import com.weldeto.namkwong.http.BaseResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Paths starting with '/' resolve from the host root of the Retrofit base URL. Paths without it,
 * as in the two otherLogin methods, resolve relative to the base URL's path. The access-token
 * method's absolute URL bypasses the base URL entirely and carries its fixed grant_type query
 * alongside the form fields.
 */
public interface RemoteApi {

    /**
     * Sends appToken as a query parameter on a GET and yields a TokenBean inside BaseResponse.
     */
    @GET("/gasstation_app/pay/queryIcbcToken")
    Observable<BaseResponse<TokenBean>> queryIcbcToken(@Query("appToken") String appToken);


    /**
     * 绑定用户
     *
     * @param areaCode 区号
     * @param phone    手机号
     * @param smsCode  验证码
     * @param account  第三方登录账号
     * @param type     第三方登录类型
     */
    @FormUrlEncoded
    @POST("/gasstation_app/login/loginBind")
    Observable<BaseResponse<Map<String, String>>> loginBind(@Field("areaCode") String areaCode, @Field("phone") String phone,
                                                            @Field("smsCode") String smsCode, @Field("account") String account,
                                                            @Field("type") String type);

    /**
     * 注册登录
     */
    @FormUrlEncoded
    @POST("/gasstation_app/login/loginOrRegist")
    Observable<BaseResponse<Map<String, Object>>> loginOrRegist(@Field("areaCode") String areaCode, @Field("phone") String phone,
                                                                @Field("smsCode") String smsCode);

    /**
     * 第三方登录
     *
     * @param type    第三方登录类型
     * @param account 第三方登录账号
     */
    @FormUrlEncoded
    @POST("gasstation_app/login/otherLogin")
    Observable<BaseResponse<Map<String, Object>>> otherLogin(@Field("type") String type, @Field("account") String account);


    /**
     * 微信获取access_token
     *
     * @param appid  应用标识
     * @param secret 应用密钥
     * @param code   授权code
     */
    @FormUrlEncoded
    @POST("https://api.weixin.qq.com/sns/oauth2/access_token?grant_type=authorization_code")
    Observable<Map<String, String>> access_token(@Field("appid") String appid, @Field("secret") String secret,
                                                 @Field("code") String code);

    /**
     * 发送短信
     *
     * @param areaCode 区号
     * @param phone    手机号
     */
    @FormUrlEncoded
    @POST("/gasstation_app/login/sendSms")
    Observable<BaseResponse> sendSms(@Field("areaCode") String areaCode, @Field("phone") String phone);


    /**
     * Posts the given string as the form field device to the addDevice path, whatever the method's
     * name suggests.
     */
    @FormUrlEncoded
    @POST("/gasstation_app/login/addDevice")
    Observable<BaseResponse<Object>> putRegistrationID(@Field("device") String device);

    /**
     * Both arguments go in the query string, with type as a decimal int, for example
     * type=1&version=2.0.1.
     */
    @GET("/gasstation_app/version/2.0/queryIsHasNewVersion")
    Observable<BaseResponse<SVersionUpdate>> queryIsHasNewVersion(@Query("type") int type, @Query("version") String version);

    @Streaming
    @GET
    Call<ResponseBody> downloadApk(@Url String url);


    @POST("/dataAnalysis/dataStorage/addData")
    Observable<BaseResponse<Object>> addData(@QueryMap Map<String, String> options, @HeaderMap Map<String, String> header);

    /**
     * 查询用户是否注销
     *
     * @param areaCode 区号
     * @param phone    手机号
     * @param appToken 登录凭证
     * @param appVer   版本
     */
    @FormUrlEncoded
    @POST("/gasstation_app/login/queryAccountIsCancel")
    Call<QueryAccountIsCancelResponse> queryAccountIsCancel(@Field("areaCode") String areaCode, @Field("phone") String phone, @Field("appToken") String appToken, @Field("appVer") String appVer);

    /**
     * 发送短信（同步）
     *
     * @param areaCode 区号
     * @param phone    手机号
     */
    @FormUrlEncoded
    @POST("/gasstation_app/login/sendSms")
    Call<BaseResponse> sendSmsSynchronized(@Field("areaCode") String areaCode, @Field("phone") String phone);

    /**
     * 注册登录
     */
    @FormUrlEncoded
    @POST("/gasstation_app/login/loginOrRegist")
    Call<LoginResponse> loginOrRegistSync(@Field("areaCode") String areaCode, @Field("phone") String phone,
                                          @Field("smsCode") String smsCode);

    /**
     * 第三方登录
     *
     * @param type    第三方登录类型
     * @param account 第三方登录账号
     */
    @FormUrlEncoded
    @POST("gasstation_app/login/otherLogin")
    Call<OtherLoginResponse> otherLoginSynchronized(@Field("type") String type, @Field("account") String account);

    /**
     * 获取广告
     */
    @GET("/gasstation_app/aBanner/findOpeningAd")
    Observable<BaseResponse<List<OpenBean>>> findOpeningAd();


    /**
     * 添加邀请码
     */
    @POST("/gasstation_app/uUser/addInviteUser")
    Observable<BaseResponse<UUser>> addInviteUser(@Query("appToken") String appToken, @Body RequestBody requestBody);


    /**
     * 检查邀请码是否正确
     */
    @FormUrlEncoded
    @POST("/gasstation_app/uUser/checkInputCode")
    Observable<BaseResponse<UUser>> verifyInvitedCode(@Query("appToken") String appToken, @Field("inputCode") String inputCode);
}
