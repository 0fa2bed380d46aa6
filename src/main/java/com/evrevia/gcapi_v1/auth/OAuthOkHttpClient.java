/*
 * Lets the Oltu OAuth client send its token requests through OkHttp: execute turns an
 * OAuthClientRequest into an OkHttp request, sends it synchronously, and hands the body, content
 * type and status code to OAuthClientResponseFactory to parse into the requested response class.
 */
package com.evrevia.gcapi_v1.auth;

import java.io.IOException;
import java.util.Map;

import org.apache.oltu.oauth2.client.HttpClient;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.client.response.OAuthClientResponse;
import org.apache.oltu.oauth2.client.response.OAuthClientResponseFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;

public class OAuthOkHttpClient implements HttpClient {

    public OkHttpClient client;

    public OAuthOkHttpClient(OkHttpClient _client) {
        client = _client;
    }

    @Override
    public <T extends OAuthClientResponse> T execute(OAuthClientRequest request, Map<String, String> headers, String requestMethod, Class<T> responseClass) throws OAuthSystemException, OAuthProblemException {

        MediaType mtype = MediaType.parse("application/json");
        Request.Builder builder = new Request.Builder().url(request.getLocationUri());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Content-Type is not sent as a header; it becomes the body's media type, which
                // defaults to application/json.
                if (header.getKey().equalsIgnoreCase("Content-Type"))
                    mtype = MediaType.parse(header.getValue());
                else
                    builder.addHeader(header.getKey(), header.getValue());
            }
        }

        // No body means a null RequestBody, which OkHttp rejects for methods that require one,
        // such as POST.
        RequestBody body = request.getBody() != null ? RequestBody.create(mtype, request.getBody()) : null;
        builder.method(requestMethod, body);

        try {
            Response response = client.newCall(builder.build()).execute();
            // string() reads the whole body and closes it.
            String responseBody = response.body().string();
            String contentType = response.body().contentType().toString();
            int responseCode = response.code();

            return OAuthClientResponseFactory.createCustomResponse(responseBody, contentType, responseCode, null, responseClass);
        } catch (IOException e) {
            // Network failures are reported to Oltu as OAuthSystemException.
            throw new OAuthSystemException(e);
        }
    }

    @Override
    public void shutdown() {
        // The OkHttpClient is shared and keeps its connections; there is nothing to release here.
    }

}
