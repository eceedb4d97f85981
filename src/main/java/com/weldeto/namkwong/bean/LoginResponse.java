package com.weldeto.namkwong.bean;

/**
 * Reply of loginOrRegist: {"ok":…,"first":…,"msg":"…","data":{"enterType":…,"id":"…","token":"…"}}.
 */
public class LoginResponse {

    private boolean ok;
    /** True when the phone number still has to be verified on a first login. */
    private boolean first;
    private String msg;
    private DataBean data;

    public boolean isOk() {
        return ok;
    }

    public boolean isFirst() {
        return first;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /** 1 (sent as 1, 1.0 or "1") leads to the invitation-code page. */
        private Object enterType;
        private String id;
        private String token;

        public Object getEnterType() {
            return enterType;
        }

        public String getId() {
            return id;
        }

        public String getToken() {
            return token;
        }
    }
}
