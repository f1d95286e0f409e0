/*
 * Holds one WeChat payment order: ids, product, price, status and timestamps as strings, plus the
 * payment parameters as a nested WXParam object. It only stores and returns values and does no
 * conversion. Callers must parse price and times themselves.
 */
package com.gm.ultraspeed.entity;

public class WXPayOrderEntity extends BasePayOrderEntity {

    String create_time;
    String order_id;
    String pay_type;
    /**
     * A structured object here, unlike the single alipay_param string in the Alipay order. It is
     * null until setWx_param is called.
     */
    WXParam wx_param;

    String uid;
    String price;
    String product;
    String status;

    String update_time;



    public String getCreate_time() {
        return create_time;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getPay_type() {
        return pay_type;
    }

    public String getPrice() {
        return price;
    }

    public String getProduct() {
        return product;
    }

    public String getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public WXParam getWx_param() {
        return wx_param;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public void setWx_param(WXParam wx_param) {
        this.wx_param = wx_param;
    }

}
