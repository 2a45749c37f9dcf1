/*
 * Collects a URL and an optional tag, then wraps the resulting GET request in a RequestCall.
 */
package com.utils.okhttp.builder;

import com.utils.okhttp.RequestCall;

import okhttp3.Request;

/**
 * Builds a GET request.
 */
public class GetBuilder {
    private String url;
    private Object tag;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RequestCall build() {
        // A null or malformed url makes Request.Builder throw here, at build time.
        return new RequestCall(new Request.Builder().url(url).tag(tag).build());
    }
}
