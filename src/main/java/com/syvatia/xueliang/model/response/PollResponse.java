package com.syvatia.xueliang.model.response;

import com.syvatia.xueliang.model.vo.PollVO;

import java.util.List;

/**
 * Reply that carries one page of polls and their total alongside the base status fields.
 */
public class PollResponse extends BaseResponse {
    private int total;
    private List<PollVO> list;

    public int getTotal() {
        return total;
    }

    public List<PollVO> getList() {
        return list;
    }
}
