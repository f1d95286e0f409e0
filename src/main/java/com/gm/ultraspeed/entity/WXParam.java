package com.gm.ultraspeed.entity;

/**
 * WeChat payment parameters of an order (wx_param).
 */
public class WXParam {

    String nonce_str;
    String prepay_id;

    public String getNonce_str() {
        return nonce_str;
    }

    public String getPrepay_id() {
        return prepay_id;
    }
}
