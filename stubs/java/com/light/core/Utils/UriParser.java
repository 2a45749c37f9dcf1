/*
 * Stand-in for UriParser of Light (com.noober.light), which no reachable registry serves: the file
 * path behind a content Uri, from the provider's _data column; a Uri without one gives its own path.
 */
package com.light.core.Utils;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.light.body.Light;

public class UriParser {
    public static String getPathFromContentUri(Uri uri) {
        String[] columns = {MediaStore.Images.Media.DATA};
        try (Cursor c = Light.getInstance().getContext().getContentResolver().query(uri, columns, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) return c.getString(0);
        }
        return uri.getPath();
    }
}
