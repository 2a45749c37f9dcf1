/*
 * Collects fields and files, then build picks the body: a URL-encoded form when no file was added,
 * multipart/form-data otherwise, and wraps a POST of it in a RequestCall. Fields keep their
 * insertion order in both bodies, and in the multipart body the files always follow the fields.
 */
package com.utils.okhttp.builder;

import com.utils.okhttp.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds a POST of form fields; with a file added it goes as multipart/form-data.
 */
public class PostFormBuilder {
    private String url;
    /**
     * Insertion-ordered; a repeated key replaces the earlier value rather than adding a second
     * field.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<MultipartBody.Part> files = new ArrayList<>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public PostFormBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        // The type comes from the file name's extension, so "a.jpg" gives image/jpeg; a name it
        // can't place falls back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(filename);
        MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
        // The body reads the file when the request is sent, not now, so the file must still exist
        // at that time.
        files.add(MultipartBody.Part.createFormData(name, filename, RequestBody.create(mediaType, file)));
        return this;
    }

    public RequestCall build() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        } else {
            // FORM sets the multipart/form-data type; without it the builder would use
            // multipart/mixed.
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                multipart.addFormDataPart(e.getKey(), e.getValue());
            }
            for (MultipartBody.Part part : files) {
                multipart.addPart(part);
            }
            body = multipart.build();
        }
        // Fields and files stay in this builder, so calling build twice gives two requests with
        // the same content.
        return new RequestCall(new Request.Builder().url(url).post(body).build());
    }
}
