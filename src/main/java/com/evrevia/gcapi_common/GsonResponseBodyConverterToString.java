/*
 * Reads the whole body as text and returns it parsed by Gson into the given type. When Gson throws
 * a JsonParseException, it returns the raw text instead.
 */
package com.evrevia.gcapi_common;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit2.Converter;

import okhttp3.ResponseBody;

public class GsonResponseBodyConverterToString<T> implements Converter<ResponseBody, Object> {
    public final Gson gson;
    public final Type type;

    public GsonResponseBodyConverterToString(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    public Object convert(ResponseBody value) throws IOException {
        // string() consumes the body, so it is read only once, here.
        String response = value.string();
        Object ret = response;
        try {
            ret = gson.fromJson(response, type);
        } catch (JsonParseException ignored) {
        }
        return ret;
    }
}
