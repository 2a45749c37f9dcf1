package com.utils.okhttp;

import com.utils.okhttp.builder.GetBuilder;
import com.utils.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry point of the app's HTTP calls: holds the one OkHttpClient (set up by MyApplication) and
 * starts GET and form POST requests. Callbacks run on the main thread.
 */
public class HttpClient {
    private static OkHttpClient client;

    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
