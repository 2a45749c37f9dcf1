package com.syvatia.xueliang.model.vo;

import java.io.Serializable;

/**
 * One poll; the time is a boxed Long that may be absent, top 1 marks a pinned poll.
 */
public class PollVO implements Serializable {
    private String problempaperId;
    private String problempaperName;
    private Long problempaperTime;
    private int problempaperTop;

    public String getProblempaperId() {
        return problempaperId;
    }

    public String getProblempaperName() {
        return problempaperName;
    }

    public Long getProblempaperTime() {
        return problempaperTime;
    }

    public int getProblempaperTop() {
        return problempaperTop;
    }
}
