/*
 * Sends the app's API calls through Retrofit over one OkHttp client and hands each result to a
 * MySubscriber on the Android main thread. sendRequest splits a "segment1/segment2" path and posts
 * the form data for listed paths. For a few read-only resource paths it first asks WaApiDBManager
 * for a cached answer, posting only on a miss and storing successful replies. Responses fetched
 * from the network are decoded by NetMessageConverter, while a cached answer is rebuilt with
 * ParseJsonUtils and emitted directly, so it skips that converter's code handling. The instance is
 * a replaceable singleton.
 */
package com.weltelor.android.network;

import android.support.annotation.NonNull;
import android.util.Log;

import com.weltelor.android.Constants;
import com.weltelor.android.network.retrofitConverter.NetMessageConverterFactory;
import com.weltelor.android.network.retrofitConverter.RxErrorHandlingCallAdapterFactory;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.utils.ParseJsonUtils;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public class WaApiManager {

    /**
     * Builds a fresh client and Retrofit service and makes it the instance getInstance returns;
     * callers already holding the old instance keep using the old client.
     */
    public WaApiManager regetClient(){
        INSTANCE = new WaApiManager();
        return INSTANCE;
    }

    public OkHttpClient getClient(){
        return client;
    }
    private static final String TAG = WaApiManager.class.getSimpleName();

    private static WaApiManager INSTANCE = new WaApiManager();

    /**
     * Instance field initializers run before the constructor body, so this client is built before
     * Retrofit is given it. The interceptor only logs each request URL and passes the request on
     * unchanged.
     */
    private OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {

            Request request = chain.request();

            Log.v("url= ",request.url().toString());

            return chain.proceed(request);
        }
    }).connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(100,TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS).build();

    private WawaApi wawaApi;

    /**
     * Service methods resolve their path against HttpData.HOST, and their response bodies are
     * decoded by NetMessageConverterFactory.
     */
    private WaApiManager() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HttpData.HOST)
                .client(client)
                .addConverterFactory(NetMessageConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
                .build();

        wawaApi = retrofit.create(WawaApi.class);
    }

    public static WaApiManager getInstance(){
        return INSTANCE;
    }

    /**
     * The two segments fill a relative path such as "user/login"; the multipart overload of
     * getMessage sends named parts plus one file part.
     */
    interface WawaApi{

        @Headers("Accept: application/vnd.wawa.v2+json")
        @FormUrlEncoded
        @POST("{segment1}/{segment2}")
        Observable<NetMessage> postMessage(@Path("segment1") String segment1, @Path("segment2") String segment2, @FieldMap HashMap<String, String> map);

        @GET("{segment1}/{segment2}")
        Observable<NetMessage> getMessage(@Path("segment1") String segment1, @Path("segment2") String segment2, @QueryMap Map<String, String> options);

        @Multipart
        @Headers("Accept: application/vnd.wawa.v2+json")
        @POST("{segment1}/{segment2}")
        Observable<NetMessage> getMessage(@Path("segment1") String segment1, @Path("segment2") String segment2,
                                          @PartMap Map<String, RequestBody> maps, @Part MultipartBody.Part file);
    }

    /**
     * Paths not listed in either group fall through without a request, so the subscriber is never
     * called. targetUrl must contain a "/" so that url[1] exists; every listed path has exactly
     * two segments.
     */
    public void sendRequest(String targetUrl, MySubscriber ss, HashMap<String, String> data){

        String[] url = targetUrl.split("/");
        switch (targetUrl){
            case "user/login":
            case "user/captcha":
            case "user/logout":
            case "user/info":
            case "user/check_captcha":
            case "user/change_avatar":
            case "user/modify":
            case "user/catch_log":
            case "user/account_log":
            case "user/delivery_address":
            case "user/del_delivery_address":
            case "user/add_delivery_address":
            case "user/message_log":
            case "user/invite_log":
            case "user/gettoken":
            case "user/submit_invite":
            case "catch/watch_list":
            case "catch/entry":
            case "catch/start":
            case "catch/over":
            case "catch/confirm_again":
            case "user/third_login":
            case "catch/send_barrage":
            case "toy/orders":
            case "toy/order_detail":
            case "toy/apply_delivery":
            case "toy/create_order":
            case "user/show":
            case "pay/init":
            case "pay/plans":
            case "res/banners":
            case "res/starting":
            case "catch/list":
            case "catch/quit":
            case "user/chat_token":
            case "catch/win_list":
            case "user/my_account":
            case "catch/report_error":
            // res/setting is posted here on every call, so getNetMessage's res/setting case is not
            // reached from this method.
            case "res/setting":
            case "pay/payment":
            case "catch/check":
            case "user/daily_checkin":
            case "user/check_in":
            case "pay/get_vip_card_coins":
            case "catch/act_entrance":
            case "user/welfare_code":
            case "user/welfare_log":
            case "catch/guess":
            case "user/get_chat_token":
                // The network call runs on an io thread, and results, errors included, are
                // delivered on the main thread.
                Observable<NetMessage> requestObservable = wawaApi.postMessage(url[0],url[1],data);
                requestObservable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ss);
                break;
            case "res/qna":
            case "res/areas":
            case "res/cities":
            case "res/provinces":
            case "res/share_info":
                // The cache key uses the "data" entry of the form map as its parameters.
                // "res/share_info" is not among getNetMessage's cached paths, so it always gets
                // null here and goes to the network.
                String result = WaApiDBManager.getInstance().getNetMessage(targetUrl,data.get("data"));
                if(result == null ) {
                    Log.v("getDataFromDataBase","重新从网络请求数据");
                    requestObservable = wawaApi.postMessage(url[0], url[1], data);
                    requestObservable
                            .doOnNext(new Consumer<NetMessage>() {
                                @Override
                                public void accept(NetMessage netMessage) throws Exception {
                                    // Runs on the io thread before observeOn, so the database
                                    // write happens off the main thread. The converter lets only 0
                                    // and 30003 through, and of these only 0 is stored; allData
                                    // holds the whole response JSON that the cache branch later
                                    // re-parses.
                                    if(netMessage.code == 0){
                                        WaApiDBManager.getInstance().insertMessage(targetUrl,data.get("data"),netMessage.allData.toString());
                                    }
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(ss);
                    break;
                }else{
                    Log.v("getDataFromDataBase","从数据库中取得了数据");
                    // Rebuilds the NetMessage from the stored full response; no network call is
                    // made and NetMessageConverter is not involved.
                    JsonObject jsonObject = Constants._jsonParser.parse(result).getAsJsonObject();
                    NetMessage netMessage = ParseJsonUtils.getNetMessage(jsonObject);
                    Observable<NetMessage> observable = Observable.just(netMessage);
                    observable
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(ss);
                    break;
                }
        }
    }
}
