/*
 * The same type stands for an area and for a camera, and arealist nests further entries of this
 * type, so the tree goes as deep as the reply does.
 */
package com.syvatia.xueliang.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * An area or a camera of an area; toString gives the name, which the spinners show.
 */
public class VideoVO implements Serializable {
    private String name;
    private String code;
    private String camera_id;
    private String camera_name;
    private String count;
    private String ip_addr;
    /**
     * Child entries of this same type; null when the reply gives none, since no default is set
     * here.
     */
    private List<VideoVO> arealist;

    public String getName() {
        return name;
    }

    /**
     * The only setter, so a caller can relabel an entry; toString follows the new name, which
     * changes what a spinner shows for it.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getCamera_id() {
        return camera_id;
    }

    public String getCamera_name() {
        return camera_name;
    }

    public String getCount() {
        return count;
    }

    public String getIp_addr() {
        return ip_addr;
    }

    public List<VideoVO> getArealist() {
        return arealist;
    }

    @Override
    public String toString() {
        // Returns null while name is unset, and that null is then what a spinner gets as the
        // entry's label.
        return name;
    }
}
