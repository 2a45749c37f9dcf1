package com.syvatia.xueliang.model.vo;

import java.io.Serializable;

/**
 * One vote; the start time is a boxed Long that may be absent, the vote number is how many candidates one may choose.
 */
public class VoteVO implements Serializable {
    private String videoResearchId;
    private String videoResearchName;
    private Long videoResearchStarttime;
    private int videoResearchVoteNumber;

    public String getVideoResearchId() {
        return videoResearchId;
    }

    public String getVideoResearchName() {
        return videoResearchName;
    }

    public Long getVideoResearchStarttime() {
        return videoResearchStarttime;
    }

    public int getVideoResearchVoteNumber() {
        return videoResearchVoteNumber;
    }
}
