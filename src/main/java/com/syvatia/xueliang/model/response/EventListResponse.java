package com.syvatia.xueliang.model.response;

import com.syvatia.xueliang.model.vo.EventListVO;

import java.util.List;

/**
 * Reply that carries one page of reported events and their total alongside the base status fields.
 */
public class EventListResponse extends BaseResponse {
    private int total;
    private List<EventListVO> list;

    public int getTotal() {
        return total;
    }

    public List<EventListVO> getList() {
        return list;
    }
}
