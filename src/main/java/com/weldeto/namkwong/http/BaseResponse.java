package com.weldeto.namkwong.http;

/**
 * The back end's common reply: {"code":…,"ok":…,"first":…,"message":"…","total":…,"data":…}.
 */
public class BaseResponse<T> {

    private int code;
    private boolean ok;
    /** True when the phone number still has to be verified on a first login. */
    private boolean first;
    private String message;
    /** Total count of a paged list. */
    private int total;
    private T data;

    public int getCode() {
        return code;
    }

    public boolean isOk() {
        return ok;
    }

    public boolean isFirst() {
        return first;
    }

    public String getMessage() {
        return message;
    }

    public int getTotal() {
        return total;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BaseResponse{code=" + code + ", ok=" + ok + ", first=" + first + ", message='" + message
                + "', total=" + total + ", data=" + data + '}';
    }
}
