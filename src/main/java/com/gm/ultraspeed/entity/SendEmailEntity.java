package com.gm.ultraspeed.entity;

/**
 * Reply of the forgot-password mail request: the account and the address the code went to.
 */
public class SendEmailEntity {

    String uid;
    String email;

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }
}
