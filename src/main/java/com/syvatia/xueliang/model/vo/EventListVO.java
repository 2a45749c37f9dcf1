/*
 * Plain data holder for one reported event, with getters only, so its fields and its attachment
 * list come from the converter that reads the reply, and it can be written out whole with Java
 * serialization.
 */
package com.syvatia.xueliang.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * One reported event; coordinate is "lng,lat", annex holds its attachments.
 */
public class EventListVO implements Serializable {
    private String addr;
    private String content;
    private String coordinate;
    private int type;
    /**
     * Nothing here gives it a default, so it stays null unless the reply fills it; check before
     * iterating.
     */
    private List<AnnexVO> annex;

    public String getAddr() {
        return addr;
    }

    public String getContent() {
        return content;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public int getType() {
        return type;
    }

    public List<AnnexVO> getAnnex() {
        return annex;
    }
}
