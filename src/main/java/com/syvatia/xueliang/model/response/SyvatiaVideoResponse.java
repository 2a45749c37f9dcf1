package com.syvatia.xueliang.model.response;

/**
 * Reply of the video platform: code 1 is success, data holds the salt, the token or the stream
 * address, as the call asked.
 */
public class SyvatiaVideoResponse {
    private int code;
    private String message;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String saltValue;
        private String token;
        private String url;

        public String getSaltValue() {
            return saltValue;
        }

        public String getToken() {
            return token;
        }

        public String getUrl() {
            return url;
        }
    }
}
