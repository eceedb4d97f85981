package com.weldeto.namkwong.bean;

/**
 * Reply of queryAccountIsCancel: data is true when the account has been cancelled.
 */
public class QueryAccountIsCancelResponse {

    private Boolean data;
    private String msg;

    public Boolean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "QueryAccountIsCancelResponse{data=" + data + ", msg='" + msg + "'}";
    }
}
