package com.syvatia.xueliang.model.response;

import com.syvatia.xueliang.model.vo.NoCreditVO;

import java.util.List;

/**
 * Reply that carries one page of records and their total alongside the base status fields.
 */
public class NoCreditResponse extends BaseResponse {
    private int total;
    private List<NoCreditVO> list;

    public int getTotal() {
        return total;
    }

    public List<NoCreditVO> getList() {
        return list;
    }
}
