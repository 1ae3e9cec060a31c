package com.weltelor.android.network.retrofitConverter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Registered after RxJava2CallAdapterFactory, which already adapts every Observable the api
 * returns; any other return type is left unhandled here too.
 */
public class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {

    public static RxErrorHandlingCallAdapterFactory create() {
        return new RxErrorHandlingCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        return null;
    }
}
