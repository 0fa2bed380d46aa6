/*
 * A base class for calls to the remote service. A subclass constructor sets serviceName,
 * httpMethod, callback and resultClass, adds query parameters or fills its own public fields, and
 * then calls execute. execute shows an optional progress dialog and sends a GET or POST. The reply
 * comes back through onResult, which closes the dialog, uses Gson to turn the JSON into
 * resultClass, and passes it to the callback with any exception.
 */
package com.evrevia.gcapi_new;

import android.content.Context;

import com.evrevia.R;
import com.evrevia.api.GcApiClient;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.interfaces.IGCApiResult;
import com.evrevia.net.HttpRequest;
import com.evrevia.ui.LoadingDialog;
import com.evrevia.util.json.JSONException;
import com.evrevia.util.json.JsonArray;
import com.evrevia.util.json.JsonParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;

/**
 * Acts as its own HTTP callback, so each instance handles the reply to the request it sent.
 */
public abstract class GcApiRequest implements HttpRequest.Callback<JsonObject> {

    // ========== Constants ==========

    public enum HttpMethod {
        POST,
        GET
    }

    private static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * Static, so it is read once when the class loads; Gson skips static fields, so it never
     * reaches a POST body.
     */
    private static transient String serviceBaseUrl = GcApiClient.getBaseUrl();

    // ========== Fields ==========

    protected transient String serviceName = "__INVALID_SERVICE__";
    protected transient HttpMethod httpMethod = HttpMethod.GET;
    protected transient IGCApiCallback callback = null;
    protected transient Class<? extends IGCApiResult> resultClass;
    /**
     * A HashMap, so the order of the query parameters in the URL is not fixed.
     */
    private transient Map<String, String> queryParams = new HashMap<>();
    private transient LoadingDialog progressDialog;
    private transient HttpRequest.AsyncRequest<JsonObject>
            activeCall = null;

    // ========== Protected methods ==========

    protected GcApiRequest addParam(String key, String value) {
        if (value != null)
            queryParams.put(key, value);
        return this;
    }

    // ========== Public methods ==========

    @Override
    public void onResult(Exception exception, JsonObject result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        IGCApiResult resultObject = null;
        if (resultClass != null) {
            // Teaches Gson to build the app's own JsonArray type: the element is written back to
            // JSON text and parsed again by the app's JsonParser.
            Gson gson = new GsonBuilder().registerTypeAdapter(JsonArray.class, new JsonDeserializer<JsonArray>() {

                @Override
                public JsonArray deserialize(JsonElement jE, Type type, JsonDeserializationContext jC) throws JsonParseException {
                    return this.deserializeArray(jE, type, jC);
                }

                public JsonArray deserializeArray(final JsonElement json, final Type pParameterizedType, final JsonDeserializationContext pJsonDeserializationContext) throws JsonParseException {
                    JsonParser parser = new JsonParser(json.toString());
                    try {
                        JsonArray array = (JsonArray) parser.nextValue();
                        return array;
                    } catch (JSONException e) {
                        // Wraps the parser's exception so that the failure comes out of Gson as a
                        // JsonParseException.
                        throw new JsonParseException(e);
                    }
                }
            }).create();
            // When the call failed and result is null, Gson's fromJson returns null, so the
            // callback sees the exception with a null result.
            resultObject = gson.fromJson(result, resultClass);
        }
        if (callback != null) {
            callback.onCompleted(exception, resultObject);
        }
    }

    // ========== Private methods ==========

    private void sendGet() {
        // The URL is the base plus the service name, with format=json and then each added
        // parameter, e.g. ".../GetAPILimits?format=json&accessToken=...".
        HttpUrl.Builder urlBuilder = HttpUrl.get(serviceBaseUrl + serviceName).newBuilder().addQueryParameter("format", "json");
        for (String key : queryParams.keySet()) {
            urlBuilder.addQueryParameter(key, queryParams.get(key));
        }

        activeCall =
                new HttpRequest()
                        .setRequestUrl(urlBuilder.build())
                        .addHeader("Accept", "application/json")
                        .addHeader("Content-type", "application/json")
                        .newJsonRequest();

        // Sends the call asynchronously; the reply arrives later in onResult on this object.
        activeCall.enqueue(this);
    }

    private void sendPost() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(serviceBaseUrl + serviceName).newBuilder().addQueryParameter("format", "json");

        activeCall =
                new HttpRequest()
                        .setRequestUrl(urlBuilder.build())
                        .addHeader("Accept", "application/json")
                        .addHeader("Content-type", "application/json")
                        .setBody(new Gson().toJson(this))
                        .newJsonRequest();

        activeCall.enqueue(this);
    }

    // ========== Public methods ==========

    public void execute(final Context context, final String operation) {
        if (operation != null) {
            this.progressDialog = LoadingDialog.create(context, "", context.getString(R.string.X_please_wait, operation), true);
            this.progressDialog.show();
        } else {
            this.progressDialog = null;
        }

        // Anything other than POST is sent as a GET.
        if (this.httpMethod.equals(HttpMethod.POST)) {
            sendPost();
        } else {
            sendGet();
        }
    }

    /**
     * Does nothing before execute has sent a call, because activeCall is still null then.
     */
    public void cancel() {
        if (activeCall != null) {
            activeCall.cancel();
        }
    }
}
