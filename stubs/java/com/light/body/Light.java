/*
 * Stand-in for Light (com.noober.light), an image compressor that no reachable registry serves.
 * compress(Uri, outPath) decodes the image, scaled down by powers of two while it stays at least
 * the screen's size, turns it upright by its EXIF orientation when the config says so, and writes
 * it as a JPEG of quality 85.
 */
package com.light.body;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Light {
    private static final int QUALITY = 85;
    private static Light instance;
    private final Context context;
    private LightConfig config = new LightConfig();

    private Light(Context context) {
        this.context = context;
    }

    public static synchronized Light getInstance() {
        if (instance == null) {
            try {
                // the library finds the application itself: nothing hands it a Context
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                instance = new Light((Context) app);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setConfig(LightConfig config) {
        this.config = config == null ? new LightConfig() : config;
    }

    public boolean compress(Uri uri, String outPath) {
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            DisplayMetrics screen = context.getResources().getDisplayMetrics();
            options.inSampleSize = 1;
            while (options.outWidth / (2 * options.inSampleSize) >= screen.widthPixels
                    && options.outHeight / (2 * options.inSampleSize) >= screen.heightPixels) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            try (InputStream in = resolver.openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) return false;
            if (config.isAutoRotation() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int degrees;
                try (InputStream in = resolver.openInputStream(uri)) {
                    int o = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    degrees = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                            : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                            : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
                }
                if (degrees != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(degrees);
                    Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    if (config.isAutoRecycle()) bitmap.recycle();
                    bitmap = upright;
                }
            }
            try (OutputStream out = new FileOutputStream(outPath)) {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            } finally {
                if (config.isAutoRecycle()) bitmap.recycle();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
