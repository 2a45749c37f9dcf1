package com.utils.okhttp.callback;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Parses the reply body into T, the type argument the subclass gives: a String callback gets the
 * raw body, any other type goes through the converter.
 */
public abstract class ParsedCallback<T> extends Callback<T> {
    private final JsonConverter converter;

    public ParsedCallback(JsonConverter converter) {
        this.converter = converter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T parseNetworkResponse(Response response, int id) throws IOException {
        String body = response.body().string();
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (type == String.class) {
            return (T) body;
        }
        return converter.fromJson(body, (Class<T>) type);
    }
}
