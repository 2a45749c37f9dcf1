package com.syvatia.xueliang.model.response;

import com.syvatia.xueliang.model.vo.NewsVO;

import java.util.List;

/**
 * Reply whose result holds one page of information items.
 */
public class NewsResponse extends BaseResponse {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private List<NewsVO> list;

        public List<NewsVO> getList() {
            return list;
        }
    }
}
