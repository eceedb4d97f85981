package com.weldeto.namkwong.bean;

/**
 * A user as the invitation-code endpoints return it.
 */
public class UUser {

    private String id;
    private String phone;
    private String inviteCode;

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getInviteCode() {
        return inviteCode;
    }
}
