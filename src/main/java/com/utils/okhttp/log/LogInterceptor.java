/*
 * An OkHttp interceptor that logs the method and URL before passing the request down the chain,
 * then logs the status code and URL once the reply returns, all at debug level under one tag.
 */
package com.utils.okhttp.log;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and its reply (with the body when it is text) under the given tag.
 */
public class LogInterceptor implements Interceptor {
    private final String tag;

    public LogInterceptor(String tag) {
        this.tag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(tag, request.method() + " " + request.url());
        Response response = chain.proceed(request);
        MediaType type = response.body() != null ? response.body().contentType() : null;
        // peekBody reads at most 64 KiB into a separate copy, so the caller can still read the
        // response body. A null body, or any type other than text or a json subtype, adds nothing
        // to the line.
        String text = type != null && ("text".equals(type.type()) || type.subtype().contains("json"))
                ? " " + response.peekBody(64 * 1024).string() : "";
        Log.d(tag, response.code() + " " + request.url() + text);
        return response;
    }
}
