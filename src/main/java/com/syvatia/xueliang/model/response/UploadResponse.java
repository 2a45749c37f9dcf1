package com.syvatia.xueliang.model.response;

/**
 * Reply to an upload: the address where the stored file is served.
 */
public class UploadResponse {
    private String url;

    public String getUrl() {
        return url;
    }
}
