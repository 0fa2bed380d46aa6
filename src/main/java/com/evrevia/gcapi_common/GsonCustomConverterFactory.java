package com.evrevia.gcapi_common;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import m.F;
import m.b.a.a_2;
import m.j_2;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class GsonCustomConverterFactory extends j_2.a_2 {

    public final a_2 gsonConverterFactory;
    public final Gson gson;

    public GsonCustomConverterFactory(Gson gson) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        this.gson=gson;
        this.gsonConverterFactory =new a_2(gson);
    }


    @Override
    public j_2<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                    Annotation[] methodAnnotations, F retrofit) {
        return gsonConverterFactory.requestBodyConverter(type,parameterAnnotations,methodAnnotations,retrofit);
    }

    @Override
    public j_2<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, F retrofit) {
        if (type.equals(String.class)) {
            return new GsonResponseBodyConverterToString<>(gson,type);
        }
        return gsonConverterFactory.responseBodyConverter(type,annotations,retrofit);
    }
}
