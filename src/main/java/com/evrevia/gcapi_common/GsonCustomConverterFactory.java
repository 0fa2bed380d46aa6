/*
 * Wraps Gson's Retrofit converter factory. Request bodies pass straight through to it, and String
 * responses get a converter that parses JSON but falls back to the raw text. Every other response
 * type goes to the standard Gson converter.
 */
package com.evrevia.gcapi_common;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class GsonCustomConverterFactory extends Converter.Factory {

    public final GsonConverterFactory gsonConverterFactory;
    public final Gson gson;

    public GsonCustomConverterFactory(Gson gson) {
        // Fails at construction rather than on the first conversion when no Gson is given.
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        this.gson=gson;
        this.gsonConverterFactory =GsonConverterFactory.create(gson);
    }


    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                    Annotation[] methodAnnotations, Retrofit retrofit) {
        return gsonConverterFactory.requestBodyConverter(type,parameterAnnotations,methodAnnotations,retrofit);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Only exactly String matches; other CharSequence types use the standard converter.
        if (type.equals(String.class)) {
            return new GsonResponseBodyConverterToString<>(gson,type);
        }
        return gsonConverterFactory.responseBodyConverter(type,annotations,retrofit);
    }
}
