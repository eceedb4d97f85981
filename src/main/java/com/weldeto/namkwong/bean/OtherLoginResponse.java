/*
 * Holds otherLogin's reply. The status is a String and is matched as text, not as a number. The
 * data block carries the area code, phone, token and id.
 */
package com.weldeto.namkwong.bean;

/**
 * Reply of otherLogin: code "200" is a login, "301" means a phone number must be bound first.
 */
public class OtherLoginResponse {

    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Any field the reply omits stays null; the getters give no fallback.
     */
    public static class DataBean {
        private String areaCode;
        private String phone;
        private String token;
        private String id;

        public String getAreaCode() {
            return areaCode;
        }

        public String getPhone() {
            return phone;
        }

        public String getToken() {
            return token;
        }

        public String getId() {
            return id;
        }
    }
}
