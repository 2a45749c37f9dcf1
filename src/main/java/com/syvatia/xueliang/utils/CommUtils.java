package com.syvatia.xueliang.utils;

import android.content.Context;
import android.util.Base64;

import com.syvatia.xueliang.model.vo.LoginVO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps values (the login, cached lists, the video token, flags) in SharedPreferences: each one is
 * serialized and stored as a Base64 string under its key.
 */
public class CommUtils {
    public static final String PREFS_NAME = "xueliang_prefs";

    public static void saveObject(Context context, String file, String key, Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
                .putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
    }

    /**
     * Returns the value stored under the key, or defaultValue when there is none or it can't be
     * read back.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getObject(Context context, String file, String key, T defaultValue) {
        String stored = context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
        if (stored == null) {
            return defaultValue;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
            return (T) in.readObject();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static LoginVO getLoginVO(Context context) {
        return getObject(context, PREFS_NAME, "LOGINVO_DATA", null);
    }
}
