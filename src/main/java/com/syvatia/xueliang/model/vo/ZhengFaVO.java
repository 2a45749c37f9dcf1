package com.syvatia.xueliang.model.vo;

import java.io.Serializable;

/**
 * One law news item; createtime is in epoch milliseconds.
 */
public class ZhengFaVO implements Serializable {
    private String title;
    private long createtime;
    private String image;

    public String getTitle() {
        return title;
    }

    public long getCreatetime() {
        return createtime;
    }

    public String getImage() {
        return image;
    }
}
