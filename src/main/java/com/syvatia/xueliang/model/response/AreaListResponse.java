package com.syvatia.xueliang.model.response;

import com.syvatia.xueliang.model.vo.VideoVO;

import java.util.List;

/**
 * Reply that carries the area tree alongside the base status fields.
 */
public class AreaListResponse extends BaseResponse {
    private List<VideoVO> list;

    public List<VideoVO> getList() {
        return list;
    }
}
