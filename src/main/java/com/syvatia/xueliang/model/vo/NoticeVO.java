package com.syvatia.xueliang.model.vo;

import java.io.Serializable;

/**
 * The newest notice and the id of its page.
 */
public class NoticeVO implements Serializable {
    private String notice;
    private String infoid;

    public String getNotice() {
        return notice;
    }

    public String getInfoid() {
        return infoid;
    }
}
