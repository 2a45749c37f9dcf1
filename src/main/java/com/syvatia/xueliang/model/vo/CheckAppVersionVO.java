package com.syvatia.xueliang.model.vo;

import java.io.Serializable;

/**
 * The current app version and where to get it.
 */
public class CheckAppVersionVO implements Serializable {
    private String versionNumber;
    private String url;

    public String getVersionNumber() {
        return versionNumber;
    }

    public String getUrl() {
        return url;
    }
}
