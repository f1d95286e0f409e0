package com.gm.ultraspeed.entity;

/**
 * Holds a user's profile, namely uid, username, expiry, device id and trial flag, as plain
 * strings. LoginAndRegistEntity nests it as user_info. It has only getters and setters and does no
 * parsing or validation.
 */
public class UserInfoEntity {

    String uid;
    String username;
    String expire_in;
    String device_id;
    String trial;

    public String getDevice_id() {
        return device_id;
    }

    public String getExpire_in() {
        return expire_in;
    }

    public String getTrial() {
        return trial;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setExpire_in(String expire_in) {
        this.expire_in = expire_in;
    }

    public void setTrial(String trial) {
        this.trial = trial;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
