/*
 * Registered with Retrofit, it answers every response-body request, whatever the declared type or
 * annotations, with the one shared NetMessageConverter instance.
 */
package com.weltelor.android.network.retrofitConverter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class NetMessageConverterFactory extends Converter.Factory {

    public static NetMessageConverterFactory create() {
        return new NetMessageConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return NetMessageConverter.INSTANCE;
    }
}
