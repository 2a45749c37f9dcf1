package com.syvatia.xueliang.model;

import java.io.Serializable;

/**
 * A file of a report: its local path, its type (1 photo, 2 video, 3 audio) and, once uploaded,
 * the address the server gave it.
 */
public class Media implements Serializable {
    private String path;
    private int type;
    private String url;

    public Media(String path, int type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
