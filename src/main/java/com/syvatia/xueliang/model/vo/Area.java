package com.syvatia.xueliang.model.vo;

import java.io.Serializable;

/**
 * An area of the user or of an evaluation, known by its code.
 */
public class Area implements Serializable {
    private String code;

    public String getCode() {
        return code;
    }
}
