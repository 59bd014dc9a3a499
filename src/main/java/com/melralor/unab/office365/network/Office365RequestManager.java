/*
 * Builds one authenticated HTTP request with OkHttp, sends it, and hands the result back on
 * Android's main thread. Callers set up a Builder with the method, URL, body, content type,
 * listener and bearer token, call build(), then call execute(). The manager is its own OkHttp
 * Callback, so the answer arrives in onResponse or onFailure on a network thread. It is then
 * posted to the main looper before it reaches the Office365NetworkResponse listener. A system
 * property read in the constructor can redirect URLs that start with the Graph server address.
 */
package com.melralor.unab.office365.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.Serializable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Office365RequestManager implements Callback {

    /**
     * System property that points the Graph requests at another server (e.g. a stand-in):
     * "https://graph.microsoft.com" at the start of a request's URL is replaced by its value.
     */
    public static final String GRAPH_SERVER_PROPERTY = "office365.graph";
    private static final String GRAPH_SERVER = "https://graph.microsoft.com";

    private String method;
    private String accessToken;
    private String requestUrl;
    private String body;
    private String contentType;
    private Office365NetworkResponse listener;

    private OkHttpClient client;

    public Office365RequestManager(Builder builder) {
        this.method = builder.method;
        this.accessToken = builder.accessToken;
        this.requestUrl = builder.requestUrl;
        if (requestUrl != null && requestUrl.startsWith(GRAPH_SERVER)) {
            requestUrl = System.getProperty(GRAPH_SERVER_PROPERTY, GRAPH_SERVER) + requestUrl.substring(GRAPH_SERVER.length());
        }
        this.body = builder.body;
        this.contentType = builder.contentType;
        this.listener = builder.listener;
        // Each manager creates its own client, so requests do not share a connection pool.
        client = new OkHttpClient();
    }

    /**
     * Sends asynchronously and returns at once; the returned Call lets the caller cancel it.
     * Calling this again builds a second Call from the same settings.
     */
    public Call execute() {
        Request request = createRequest();

        Call call = client.newCall(request);
        call.enqueue(this);

        return call;
    }

    private Request createRequest() {
        Request.Builder requestBuilder = new Request.Builder().url(requestUrl).headers(getHeaders());

        RequestBody requestBody;
        // OkHttp refuses a body on GET, so only GET is sent without one; every other method
        // string, DELETE included, carries the body with the given content type. The Builder's
        // default body is the empty string, so a POST or PATCH without setBody still sends a
        // zero-length body.
        if (!Method.GET.equals(method)) {
            requestBody = RequestBody.create(MediaType.parse(contentType), body);
        } else {
            requestBody = null;
        }

        requestBuilder.method(method, requestBody);
        return requestBuilder.build();
    }

    private Headers getHeaders() {
        Headers.Builder headers = new Headers.Builder();
        // The token is used as given: it is the value the builder held when this manager was
        // built.
        headers.add("Authorization", "Bearer " + accessToken);
        // With the Builder's default empty body this is true even for GET, which adds
        // "Content-Length: 0". The length counts bytes in Android's default charset, UTF-8, so "é"
        // counts as 2.
        if (body != null) {
            headers.add("Content-Length", String.valueOf(body.getBytes().length));
        }

        return headers.build();
    }



    @Override
    public void onFailure(Call call, final IOException e) {
        // OkHttp calls this on a worker thread; posting to the main looper lets the listener touch
        // the UI. With no listener, the failure is dropped.
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(e);
                }
            });
        }
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        if (listener != null) {
            String strResponse;
            // The body is read here on the network thread because string() does I/O and closes the
            // body. If the read fails, the listener still gets the real status code with an empty
            // string.
            try {
                strResponse = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                strResponse = "";
            }

            final String finalResponse = strResponse;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onResponse(finalResponse, response.code());
                }
            });
        } else {
            // Closing the unread body frees the connection when nobody is listening.
            response.body().close();
        }
    }

    // Builder design pattern
    public static class Builder implements Serializable {

        private static final long serialVersionUID = 4873958860480606479L;
        private String method;
        private String accessToken;
        private String requestUrl;
        private String body;
        private String contentType;
        private Office365NetworkResponse listener;

        /**
         * A new builder starts as a GET with a JSON UTF-8 content type and an empty body; the URL
         * and listener stay null until they are set.
         */
        public Builder(String accessToken) {
            this.method = Method.GET;
            this.contentType = "application/json; charset=utf-8";
            this.body = "";
            this.accessToken = accessToken;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setRequestUrl(String requestUrl) {
            this.requestUrl = requestUrl;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setListener(Office365NetworkResponse listener) {
            this.listener = listener;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public String getMethod() {
            return method;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getRequestUrl() {
            return requestUrl;
        }

        public String getContentType() {
            return contentType;
        }

        public String getBody() {
            return body;
        }

        public Office365NetworkResponse getListener() {
            return listener;
        }

        public Office365RequestManager build() {
            return new Office365RequestManager(this);
        }
    }

    /**
     * createRequest compares these with equals; any other string goes straight to OkHttp as the
     * method.
     */
    public interface Method {
        String GET = "GET";
        String DELETE = "DELETE";
        String PATCH = "PATCH";
        String POST = "POST";
    }

}
