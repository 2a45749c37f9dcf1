/*
 * Read-only data holder for one information item, with getters only, so every field comes from the
 * converter that reads the reply.
 */
package com.syvatia.xueliang.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * One information item; createtime is in epoch milliseconds, photolist is set for photo works.
 */
public class NewsVO implements Serializable {
    private String informationid;
    private String title;
    private long createtime;
    /**
     * The count is text, not a number, so show it as given.
     */
    private String count;
    private String createname;
    private String image;
    /**
     * Stays null for items that are not photo works, since nothing here gives it a default; check
     * before iterating.
     */
    private List<PhotolistVO> photolist;

    public String getInformationid() {
        return informationid;
    }

    public String getTitle() {
        return title;
    }

    public long getCreatetime() {
        return createtime;
    }

    public String getCount() {
        return count;
    }

    public String getCreatename() {
        return createname;
    }

    public String getImage() {
        return image;
    }

    public List<PhotolistVO> getPhotolist() {
        return photolist;
    }
}
