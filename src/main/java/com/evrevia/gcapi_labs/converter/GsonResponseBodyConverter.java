/*
 * Turns a response body into the target type by reading the whole body as text and parsing it with
 * Gson, falling back to the raw text when parsing fails. GsonConverterFactory creates it only for
 * String responses.
 */
package com.evrevia.gcapi_labs.converter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() consumes the body, so the text is held here for the fallback.
        String jsonString = value.string();
        try {
            // For String, a quoted JSON string comes back unquoted.
            return gson.fromJson(jsonString, type);
        } catch (JsonParseException e){
            // a body that is not valid JSON is returned as it is
            return (T) jsonString;
        }
    }
}
