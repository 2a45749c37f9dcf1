package com.syvatia.xueliang.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * The list part of a law news reply.
 */
public class ZhengFaResultVO implements Serializable {
    private List<ZhengFaVO> list;

    public List<ZhengFaVO> getList() {
        return list;
    }
}
