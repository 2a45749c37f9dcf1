/*
 * Read-only data holder for one law video, with getters only, so every field comes from the
 * converter that reads the reply.
 */
package com.syvatia.xueliang.model.vo;

import java.io.Serializable;

/**
 * One law video; videoTime is in epoch milliseconds.
 */
public class FazhiVideoVO implements Serializable {
    private String videoId;
    private String videoName;
    /**
     * Pass it straight to DateUtils.format(long, pattern), which reads a long as epoch
     * milliseconds.
     */
    private long videoTime;
    private String videoPath;
    private String videoRemark;
    /**
     * Kept as text, so show it as it comes; treating it as a number would need a parse and a check
     * first.
     */
    private String videoViewCount;

    public String getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public long getVideoTime() {
        return videoTime;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoRemark() {
        return videoRemark;
    }

    public String getVideoViewCount() {
        return videoViewCount;
    }
}
