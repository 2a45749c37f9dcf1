package com.syvatia.xueliang.model.response;

import com.syvatia.xueliang.model.vo.VoteVO;

import java.util.List;

/**
 * Reply that carries one page of votes and their total alongside the base status fields.
 */
public class VoteResponse extends BaseResponse {
    private int total;
    private List<VoteVO> list;

    public int getTotal() {
        return total;
    }

    public List<VoteVO> getList() {
        return list;
    }
}
