/*
 * Sends the SDK's three server requests through one lazily built Retrofit client, and hands each
 * answer to an RxJava observer on the Android main thread. The client's base URL is read from
 * ConfigManager once, when the singleton is first created, and its Gson converter can also read a
 * body into an org.json JSONObject. init fetches a full URL with GET, while login and sendServer
 * post form fields to the "sdk" path under the base URL. Callers pass either their own Observer,
 * which sees the raw ResultContent, or an ICallBack, which ResultObserver adapts by checking the
 * response head.
 */
package com.belvenor.jqgamesdk.utils;

import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultFusionLoginBody;
import com.belvenor.jqgamesdk.bean.result.ResultInitBody;
import com.belvenor.jqgamesdk.result.ICallBack;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the SDK server; each answer is delivered on the main thread.
 */
public class RetrofitUtils {

    /**
     * Assigned only in getInstance and never reset, so a server URL changed in ConfigManager after
     * the first call does not reach the client.
     */
    private static RetrofitUtils instance;

    private final SdkService service;

    /**
     * Retrofit builds the implementation from these annotations; each method returns a cold
     * Observable, so no request is sent until it is subscribed.
     */
    interface SdkService {
        @GET
        Observable<ResultContent<ResultInitBody>> init(@Url String url);

        /**
         * Form-encoded POST to "sdk" relative to the base URL; every map entry becomes one form
         * field.
         */
        @FormUrlEncoded
        @POST("sdk")
        Observable<ResultContent<ResultFusionLoginBody>> login(@FieldMap Map<String, String> params);

        /**
         * Same endpoint and encoding as login, but the body is read as a JSONObject through the
         * adapter registered in the constructor.
         */
        @FormUrlEncoded
        @POST("sdk")
        Observable<ResultContent<JSONObject>> sendServer(@FieldMap Map<String, String> params);
    }

    private RetrofitUtils() {
        // Gson cannot build an org.json JSONObject itself, so the body is parsed from its text.
        Gson gson = new GsonBuilder().registerTypeAdapter(JSONObject.class, new JsonDeserializer<JSONObject>() {
            @Override
            public JSONObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                try {
                    return new JSONObject(json.toString());
                } catch (JSONException e) {
                    // Wrapping the error as JsonParseException makes the conversion fail inside
                    // Gson, so the Observable ends in onError instead of emitting.
                    throw new JsonParseException(e);
                }
            }
        }).create();
        // Retrofit's build() throws when a base URL with a path does not end in "/", and the "sdk"
        // paths are resolved against that URL.
        service = new Retrofit.Builder()
                .baseUrl(ConfigManager.getInstance().getServerUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(SdkService.class);
    }

    /**
     * synchronized keeps two threads from each building a client on the first call.
     */
    public static synchronized RetrofitUtils getInstance() {
        if (instance == null) {
            instance = new RetrofitUtils();
        }
        return instance;
    }

    /**
     * The observer gets the raw ResultContent with its head code unchecked, and gets the
     * Disposable in onSubscribe.
     */
    public void init(String url, Observer<ResultContent<ResultInitBody>> observer) {
        onMainThread(service.init(url)).subscribe(observer);
    }

    /**
     * ResultObserver turns the response head into either onSuccess or onFail on the callback.
     */
    public void login(Map<String, String> params, ICallBack<ResultFusionLoginBody> callBack) {
        onMainThread(service.login(params)).subscribe(new ResultObserver<>(callBack));
    }

    public void sendServer(Map<String, String> params, Observer<ResultContent<JSONObject>> observer) {
        onMainThread(service.sendServer(params)).subscribe(observer);
    }

    /**
     * Wraps the callback so it goes through the Observer overload and gets the same scheduling.
     */
    public void sendServer(Map<String, String> params, ICallBack<JSONObject> callBack) {
        sendServer(params, new ResultObserver<>(callBack));
    }

    /**
     * Hands the body of a "00000" answer on; any other answer gives its message, a failed request
     * the "network_error" string.
     */
    private static class ResultObserver<T> implements Observer<ResultContent<T>> {

        private final ICallBack<T> callBack;

        ResultObserver(ICallBack<T> callBack) {
            this.callBack = callBack;
        }

        /**
         * The Disposable is not kept, so once subscribed these requests run to their end.
         */
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(ResultContent<T> resultContent) {
            // Comparing from the constant sends a null code to onFail instead of throwing; a head
            // with code "00001" and message "x", for example, calls onFail("x").
            if ("00000".equals(resultContent.getHead().getResponseCode())) {
                callBack.onSuccess(resultContent.getBody());
            } else {
                callBack.onFail(resultContent.getHead().getResponseMsg());
            }
        }

        /**
         * Reached on a transport failure, a non-2xx HTTP status or a body Gson cannot convert, and
         * all of them give the same localized message, looked up by name at the time of failure.
         */
        @Override
        public void onError(Throwable e) {
            callBack.onFail(AppUtils.getString(AppUtils.getResourceId("network_error", "string")));
        }

        /**
         * A Retrofit call emits one value and then completes, so there is nothing left to do here.
         */
        @Override
        public void onComplete() {

        }
    }

    /**
     * The request runs on the io pool and the observer is called on the main thread, so callbacks
     * may touch views.
     */
    private <T> Observable<T> onMainThread(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
