package com.syvatia.xueliang.model.response;

/**
 * Status and message that every reply of the back end carries; status 1 is success.
 */
public class BaseResponse {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
