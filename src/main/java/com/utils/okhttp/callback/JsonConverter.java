package com.utils.okhttp.callback;

/**
 * Turns a reply body into an object of the given class.
 */
public interface JsonConverter {
    <T> T fromJson(String json, Class<T> clazz);
}
