package com.syvatia.xueliang.model.vo;

import java.io.Serializable;

/**
 * One event type: its name and its code.
 */
public class ReportTypeVO implements Serializable {
    private String name;
    private int type;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
