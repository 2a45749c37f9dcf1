/*
 * Read-only data holder for one photo and its caption texts, reached through the photo list of a
 * NewsVO.
 */
package com.syvatia.xueliang.model.vo;

import java.io.Serializable;

/**
 * One photo of a photo work with its caption fields.
 */
public class PhotolistVO implements Serializable {
    /**
     * Address of the image to load; the other fields are only text shown with it.
     */
    private String photourl;
    private String description;
    private String author;
    private String award;
    private String works;

    public String getPhotourl() {
        return photourl;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }

    public String getAward() {
        return award;
    }

    public String getWorks() {
        return works;
    }
}
