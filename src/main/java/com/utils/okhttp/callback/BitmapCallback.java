/*
 * Callback whose result is a Bitmap decoded from the reply bytes on OkHttp's thread.
 */
package com.utils.okhttp.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.Response;

/**
 * Decodes the reply body as an image.
 */
public abstract class BitmapCallback extends Callback<Bitmap> {
    @Override
    public Bitmap parseNetworkResponse(Response response, int id) {
        // Returns null when the bytes are not a decodable image, and onResponse then gets null.
        return BitmapFactory.decodeStream(response.body().byteStream());
    }
}
