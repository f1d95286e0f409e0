/*
 * Holds the result of a login or registration: uid, access token, creation time, token lifetime
 * and a nested UserInfoEntity with profile details. It only stores and returns values, with no
 * parsing or checks.
 */
package com.gm.ultraspeed.entity;

public class LoginAndRegistEntity {

    private String uid;
    private String access_token;
    private String create_time;
    private String token_expires_in;
    /**
     * Nested object, so profile fields come through getUser_info and stay null if it was never
     * set.
     */
    private UserInfoEntity user_info;

    public String getAccess_token() {
        return access_token;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getToken_expires_in() {
        return token_expires_in;
    }

    public String getUid() {
        return uid;
    }

    public UserInfoEntity getUser_info() {
        return user_info;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setToken_expires_in(String token_expires_in) {
        this.token_expires_in = token_expires_in;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUser_info(UserInfoEntity user_info) {
        this.user_info = user_info;
    }

}
